package com.beltara.misscallalert.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * Looks up the phone's contacts by number through ContactsContract.PhoneLookup. A number no
 * contact has, or no contacts provider at all, counts as no contact.
 */
public class ContactUtils {

    /**
     * Returns the column of the first contact with this number, or null when there is none.
     */
    static String lookup(Context context, String number, String column) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The contact's display name, or the number itself when no contact has it.
     */
    public static String getContactName(Context context, String number) {
        String name = lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
        return name == null ? number : name;
    }

    /**
     * The contact's id, or "0" when no contact has the number.
     */
    public static String getContactId(Context context, String number) {
        String id = lookup(context, number, ContactsContract.PhoneLookup._ID);
        return id == null ? "0" : id;
    }

    /**
     * The contact's photo, or null when there is no contact or it has no photo.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        String id = lookup(context, number, ContactsContract.PhoneLookup._ID);
        if (id == null) {
            return null;
        }
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
                context.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)));
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
