/*
 * End-to-end Robolectric tests that drive the app's activities, SMS receiver, database,
 * notifications and contact lookups together. Each test starts from a fresh Application and
 * DatabaseHandler, so rows and notifications stay within the test. Incoming texts go through
 * sms(), which packs the text with deliverPdu, broadcasts it and idles the main looper so the
 * receiver has run before any assertion. Calling contacts() registers the nested provider under
 * the contacts authority; without it, PhoneLookup queries find no contact and names fall back to
 * the number.
 */
package com.beltara.misscallalert;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.misscallalert.Utils.AppUtils;
import com.beltara.misscallalert.db.DatabaseHandler;
import com.beltara.misscallalert.model.Misscall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The only number the nested provider recognises. Tests that call contacts() see it as a saved
     * contact, and tests that don't see it as unknown.
     */
    static final String KNOWN = "+919876543210";

    Application app;
    DatabaseHandler db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHandler(app);
    }

    @Test
    public void startOpensInstructionsThenTheList() throws Exception {
        // Running InstructionsActivity once changes where later launches lead. The queue is
        // cleared before the second launch so launch() returns only what the splash opens.
        assertEquals(InstructionsActivity.class.getName(), launch().getComponent().getClassName());
        Robolectric.buildActivity(InstructionsActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void instructionsDialTheCodeAndOpenTheList() {
        InstructionsActivity a = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
        a.findViewById(R.id.tv_instructions_link).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The '#' in the dialled code is percent-encoded in the raw URI, while
        // getSchemeSpecificPart below returns it decoded.
        assertTrue(call.getDataString().endsWith("%23"));
        assertEquals("**62*+9117010#", call.getData().getSchemeSpecificPart().replace(" ", ""));
        a.findViewById(R.id.button_instructions).performClick();
        assertStarted(a, MainActivity.class);
        assertTrue(a.isFinishing());

        InstructionsActivity b = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
        b.onBackPressed();
        assertStarted(b, MainActivity.class);
    }

    @Test
    public void smsStoresEachEntryNotifiesAndRefreshesTheList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two entries on separate lines with different date layouts. The list returns the later
        // entry first, and each date is kept exactly as written. Notification 1000 belongs to the
        // first entry and carries its count of 2; notification 1001 belongs to the second and
        // carries 1.
        sms("Missed calls: " + KNOWN + " 2 times 14:05:30 17.12.2026\n+918888877777 1 time 09:01:02 2026-12-16 ");
        List<Misscall> calls = db.getAllMisscalls();
        assertEquals(2, calls.size());
        assertEquals("+918888877777", calls.get(0).getNumber());
        assertEquals("2026-12-16", calls.get(0).getDate());
        assertEquals("09:01:02", calls.get(0).getTime());
        assertEquals(1, calls.get(0).getCount());
        assertEquals(KNOWN, calls.get(1).getNumber());
        assertEquals("17.12.2026", calls.get(1).getDate());
        assertEquals(2, calls.get(1).getCount());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("2", info(shadowOf(nm).getNotification(1000)));
        assertEquals("1", info(shadowOf(nm).getNotification(1001)));
        assertEquals(2, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());

        // This test expects a message in this shape to leave the row count at 2.
        sms("Missed call from " + KNOWN + " 3 at 10:00:00");
        assertEquals(2, db.getMisscallsCount());
    }

    @Test
    public void listShowsNewestFirstWithNameDayAndTime() {
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());

        contacts();
        // A date one day back, in AppUtils.DATEFORMAT2, makes the row show "Yesterday". The 2020
        // date is old enough to be shown as stored.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        db.addMisscall(new Misscall("+911111111111", "02.01.2020", "08:15:00", 1));
        db.addMisscall(new Misscall(KNOWN, new SimpleDateFormat(AppUtils.DATEFORMAT2).format(cal.getTime()), "14:05:30", 3));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 0 is the call added last. Its stored time 14:05:30 is shown in 12-hour form without
        // seconds, giving "02:05 PM".
        View first = row(a, 0);
        assertEquals("Asha", text(first, R.id.tv_name));
        assertEquals("3", text(first, R.id.tv_count));
        assertEquals("Yesterday", text(first, R.id.tv_date));
        assertEquals("02:05 PM", text(first, R.id.tv_time));
        View second = row(a, 1);
        assertEquals("+911111111111", text(second, R.id.tv_name));
        assertEquals("02.01.2020", text(second, R.id.tv_date));
        assertEquals("08:15 AM", text(second, R.id.tv_time));
    }

    @Test
    public void storeKeepsTheNewestTwenty() {
        // Numbers run from +910000000010 (i = 0) to +910000000030 (i = 20). Once the 21st row is
        // added, only the first one is gone, so 30 comes first and 11 comes last.
        for (int i = 0; i < 21; i++) {
            db.addMisscall(new Misscall("+9100000000" + (10 + i), "17.12.2026", "10:00:00", 1));
        }
        List<Misscall> calls = db.getAllMisscalls();
        assertEquals(20, calls.size());
        assertEquals("+910000000030", calls.get(0).getNumber());
        assertEquals("+910000000011", calls.get(19).getNumber());
    }

    @Test
    public void detailShowsTheCallAndActsOnIt() {
        contacts();
        db.addMisscall(new Misscall(KNOWN, "17.12.2026", "14:05:30", 3));
        ViewActivity v = openDetail(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("Asha", text(v, R.id.tv_view_name));
        assertEquals(KNOWN, text(v, R.id.tv_view_number));
        assertEquals("02:05 PM", text(v, R.id.tv_view_time));
        assertEquals("3", text(v, R.id.tv_view_count));
        assertEquals("View Contact", text(v, R.id.b_view));
        v.findViewById(R.id.b_view).performClick();
        Intent view = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The id "7" comes from the provider's _ID column and is appended to the contacts content
        // URI.
        assertEquals("content://com.android.contacts/contacts/7", view.getDataString());
        v.findViewById(R.id.ll_call).performClick();
        Intent call = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + KNOWN, call.getDataString());
        v.findViewById(R.id.ll_sms).performClick();
        assertEquals("sms:" + KNOWN, shadowOf(v).getNextStartedActivity().getDataString());
        v.onBackPressed();
        assertStarted(v, MainActivity.class);
    }

    @Test
    public void detailOffersToAddAnUnknownNumber() {
        // No provider is registered here, so the lookup finds no contact. The name shows the bare
        // number, and the button offers to insert a contact.
        db.addMisscall(new Misscall(KNOWN, "17.12.2026", "14:05:30", 3));
        ViewActivity v = openDetail(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(KNOWN, text(v, R.id.tv_view_name));
        assertEquals("Add to Contact", text(v, R.id.b_view));
        v.findViewById(R.id.b_view).performClick();
        Intent insert = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(KNOWN, insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void longPressDeletesOneRowAfterConfirming() {
        db.addMisscall(new Misscall("+911111111111", "17.12.2026", "10:00:00", 1));
        db.addMisscall(new Misscall(KNOWN, "17.12.2026", "11:00:00", 2));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listView);
        // Row 0 is the KNOWN call, which was added last. Cancel leaves both rows in place, and OK
        // removes only that row.
        list.getOnItemLongClickListener().onItemLongClick(list, row(a, 0), 0, 0);
        confirm(R.id.b_dialog_cancel);
        assertEquals(2, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, row(a, 0), 0, 0);
        confirm(R.id.b_dialog_ok);
        assertEquals("Item Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("+911111111111", ((Misscall) list.getAdapter().getItem(0)).getNumber());
    }

    @Test
    public void detailDeleteRemovesTheRowAndReopensTheList() {
        db.addMisscall(new Misscall(KNOWN, "17.12.2026", "14:05:30", 3));
        ViewActivity v = openDetail(Robolectric.buildActivity(MainActivity.class).setup().get());
        RoboMenu menu = new RoboMenu(v);
        // Delete here is the action view of the first menu item, so it is clicked directly rather
        // than selected.
        v.onCreateOptionsMenu(menu);
        menu.getItem(0).getActionView().performClick();
        confirm(R.id.b_dialog_ok);
        assertEquals(0, db.getMisscallsCount());
        assertStarted(v, MainActivity.class);
    }

    @Test
    public void menuDemoDeleteAllAndInstructions() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The demo entry is dated today with a count of 2. It posts notification 1000, whose text
        // is the number.
        menu(a, R.id.action_demo);
        Misscall demo = db.getAllMisscalls().get(0);
        assertEquals("+910000000000", demo.getNumber());
        assertEquals(2, demo.getCount());
        assertEquals("Today", text(row(a, 0), R.id.tv_date));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1000);
        assertEquals("+910000000000", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        menu(a, R.id.action_delete);
        confirm(R.id.b_dialog_ok);
        assertEquals("List Cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());

        menu(a, R.id.action_instructions);
        assertStarted(a, InstructionsActivity.class);
    }

    @Test
    public void tappedNotificationOpensTheList() throws Exception {
        sms("Missed call " + KNOWN + " 1 at 14:05:30 on 17.12.2026 ");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the PendingIntent records the started activity on the application, not on any
        // activity.
        shadowOf(nm).getNotification(1000).contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromTheListEndsIt() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Starts the manifest's launcher activity and returns what it opens after its wait. */
    Intent launch() throws Exception {
        // The launcher activity is read from the manifest, so the test follows whatever screen the
        // app declares first.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        assertEquals(app.getString(R.string.app_name), text(splash, R.id.tv_splash));
        // The splash opens its next screen only after a wait. Polling 50 times with 100 ms sleeps
        // gives up after about 5 seconds.
        for (int i = 0; i < 50; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("splash opened nothing");
    }

    void sms(String text) throws Exception {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The receiver reads the raw PDUs from the "pdus" extra, one per message part. A single
        // part holds the whole text.
        intent.putExtra("pdus", new Object[]{deliverPdu("+919000000000", text)});
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU with a 7-bit text: ASCII letters, digits, space, + : . - and newline. */
    static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The leading '+' is dropped because 0x91 below already marks the number as international.
        String digits = from.substring(1);
        // A zero-length service-centre address, followed by the first octet of an SMS-DELIVER.
        out.write(0);
        out.write(0x04);
        // The address length counts digits, not octets.
        out.write(digits.length());
        out.write(0x91);
        // Digits are stored in swapped pairs, with an odd final digit padded by 0xF. For example,
        // "91" is written as 0x19.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | digits.charAt(i) - '0');
        }
        // Protocol identifier 0 and data coding scheme 0 select the GSM 7-bit default alphabet.
        // That alphabet agrees with ASCII only for the characters listed above.
        out.write(0);
        out.write(0);
        out.write(new byte[]{0x62, 0x21, 0x71, 0x32, 0x54, 0x76, 0x00}, 0, 7);
        // For 7-bit text the length counts characters (septets), not the packed bytes.
        out.write(text.length());
        // Each character's 7 bits are appended above the bits still pending in acc, and every full
        // byte is flushed low byte first. For "ab", 0x61 | 0x62 << 7 gives 0x3161, which writes
        // 0x61 and leaves 0x31 with 6 bits pending.
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= c << bits;
            bits += 7;
            for (; bits >= 8; bits -= 8, acc >>>= 8) {
                out.write(acc & 0xFF);
            }
        }
        // Leftover bits that don't fill a byte still form the last octet.
        if (bits > 0) {
            out.write(acc);
        }
        return out.toByteArray();
    }

    /**
     * The notifications carry the call count in their info text.
     */
    static String info(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString();
    }

    static View row(MainActivity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.listView);
        // Builds a fresh row view straight from the adapter, so it works whether or not the
        // ListView has laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void assertStarted(Activity from, Class<?> cls) {
        assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    static void confirm(int button) {
        // The confirmation dialog is found as the most recently shown dialog, so this must run
        // right after the action that opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
    }

    static void menu(Activity a, int id) {
        Menu menu = new RoboMenu(a);
        // The menu has to be inflated into the RoboMenu before findItem can return the item to
        // select.
        a.onCreateOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(id));
    }

    ViewActivity openDetail(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Clicking row 0 starts the detail screen and finishes the list. The recorded intent is
        // then used to build the ViewActivity.
        list.performItemClick(row(main, 0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        return Robolectric.buildActivity(ViewActivity.class, open).setup().get();
    }

    void contacts() {
        // Routes every ContentResolver query on ContactsContract.AUTHORITY to Contacts for the
        // rest of the test.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Stands in for the phone's contacts: one contact, Asha (id 7), with the number KNOWN. */
    public static class Contacts extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the projection, so ContactUtils' getString(0) reads
            // the one column it asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Uri.encode turns '+' into %2B, and getLastPathSegment decodes it again, so this
            // comparison sees the plain number. Any other number gets an empty cursor.
            if (uri.getPathSegments().get(0).equals("phone_lookup") && uri.getLastPathSegment().equals(KNOWN)) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // _ID gets "7", and every other requested column, DISPLAY_NAME included, gets
                    // the fixed name.
                    row[i] = projection[i].equals(ContactsContract.PhoneLookup._ID) ? "7" : "Asha";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
