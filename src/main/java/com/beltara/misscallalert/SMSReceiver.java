/*
 * Handles incoming SMS broadcasts by decoding each PDU in the intent to its message body and
 * passing the body to extractDetails. That method scans the text with regular expressions from
 * AppUtils for a number, a date in one of two forms, a time and a count. Each complete match
 * becomes a Misscall, which is stored through DatabaseHandler and announced with a notification,
 * and then the broadcast is aborted. onReceive sets the db, pref and mContext fields before
 * parsing, because extractDetails reads them.
 */
package com.beltara.misscallalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.beltara.misscallalert.Utils.AppPreference;
import com.beltara.misscallalert.Utils.AppUtils;
import com.beltara.misscallalert.db.DatabaseHandler;
import com.beltara.misscallalert.model.Misscall;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver
{

    DatabaseHandler db;
    AppPreference pref;
    final SmsManager sms = SmsManager.getDefault();
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent)
    {

        db = new DatabaseHandler(context);
        pref = new AppPreference(context);
        // These fields are reassigned on each broadcast, before extractDetails uses them.
        mContext = context;
        // ---get the SMS message passed in---
        Bundle bundle = intent.getExtras();

        if (bundle != null)
        {
            // Any exception in the loop is caught and ignored, including a NullPointerException
            // when there is no "pdus" extra or a NumberFormatException from the count, so the
            // remaining parts go unprocessed.
            try
            {
                // ---retrieve the SMS message received---
                Object pdusObj[] = (Object[]) bundle.get("pdus");
                for (int i = 0; i < pdusObj.length; i++)
                {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    String message = currentMessage.getDisplayMessageBody();

                    extractDetails(message);
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    public void extractDetails(String msg) {

        /**
         * extract number from message
         */
        Pattern patternNum = Pattern.compile(AppUtils.regexNumIn);
        Matcher matcherNum = patternNum.matcher(msg);

        /**
         * extract date (dot or minus separated) from message
         */
        Pattern patternDate = Pattern.compile(AppUtils.regexDateKerala);
        Matcher matcherDateDot = patternDate.matcher(msg);
        Pattern patternDateMinus = Pattern.compile(AppUtils.regexDateKarnataka);
        Matcher matcherDateMinus = patternDateMinus.matcher(msg);

        /**
         * extract time from message
         */
        Pattern patternTime = Pattern.compile(AppUtils.regexTime);
        Matcher matcherTime = patternTime.matcher(msg);

        /**
         * extract count from message
         */
        Pattern patternCount = Pattern.compile(AppUtils.regexCount);
        Matcher matcherCount = patternCount.matcher(msg);

        // The three matchers advance in step: the first number pairs with the first time and the
        // first count, then the second with the second, and the loop stops as soon as any one runs
        // out. Because && short-circuits, a failed number find skips the time and count finds.
        while (matcherNum.find() && matcherTime.find() && matcherCount.find()) {

            String date = "";
            // The date matchers advance only inside the loop, so each pass takes the next unread
            // date; the dot form is tried first, and the minus form only when no further dot date
            // is found.
            if (matcherDateDot.find()) {
                date = matcherDateDot.group();
            } else if (matcherDateMinus.find()) {
                date = matcherDateMinus.group();
            }
            // A match with no date is skipped, but its number, time and count are still used up.
            if (!date.equals("")) {
                String num = matcherNum.group();

                // Whitespace is stripped so that a count such as " 3 " parses as 3; any other
                // non-digit makes parseInt throw, which onReceive catches.
                String count = matcherCount.group().replaceAll("\\s", "");
                Misscall misscall = new Misscall(num, date,
                        matcherTime.group(), Integer.parseInt(count));
                db.addMisscall(misscall);
                AppUtils.showNotification(misscall, mContext);
                // This is called once per stored record; for an ordered broadcast it stops
                // delivery to lower-priority receivers.
                abortBroadcast();
            }

        }

    }

}
