/*
 * Helpers for formatting missed-call dates and times, checking connectivity and posting an alert.
 * getDate uses isDotFormat to choose between dd.MM.yyyy and yyyy-MM-dd, then replaces dates zero
 * or one day back with "Today" or "Yesterday". getTime turns HH:mm:ss into 12-hour text.
 * showNotification reads the notification id from AppPreference and then advances it, so each
 * alert is posted under its own id. After posting, it vibrates and asks MainActivity to refresh.
 * The regex and format fields are public static and not final.
 */
package com.beltara.misscallalert.Utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.beltara.misscallalert.MainActivity;
import com.beltara.misscallalert.R;
import com.beltara.misscallalert.model.Misscall;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppUtils {

	
	//================== Regex for matching the extracted number ================================
	
	public static String regexNumIn = "\\+\\d{12}";	
	public static String regexNumDubai = "\\+\\d{12}";
	
	
	
	//================== Regex for Date formats ===========================
	
	public static String regexDateKerala ="[0-3]\\d\\.[01]\\d\\.\\d{4}";
	public static String regexDateKarnataka ="\\d{4}\\-[01]\\d\\-[0-3]\\d";
	
	
	
	//================== Regex for Time formats ===========================
		
	public static  String regexTime ="([01]?[0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9]";
	
	
	//================== Regex for Missed call count formats ===========================
	
	public static  String regexCount ="\\s\\d\\s";
	
	
	
	public static String INTENT_CONTACTID="contactId";
	
	
//==================== Different Date and Time format ==============================================	
	
	public static String DATEFORMAT = "dd.MM.yyyy";
	public static String DATEFORMAT2 = "yyyy-MM-dd";
	public static String TIMEFORMATRECEIVED = "HH:mm:ss";
	public static String TIMEFORMAT = "hh:mm a";
	
//======================= Date processing Functions goes here ===========================
	
	public static  String getDate(String date)
	{
		// Falls back to the raw input whenever the date is neither today nor yesterday.
		String dateProc=date;
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		
		SimpleDateFormat sdf;
		
		// Any string that fails the dd.MM.yyyy check is treated as yyyy-MM-dd.
		if (isDotFormat(date)){
			sdf = new SimpleDateFormat(DATEFORMAT);
			System.out.println(" ... Dot formatted date");
			}
		else{
			sdf = new SimpleDateFormat(DATEFORMAT2);
			System.out.println(" --- Minus formatted date");
			}
		try {
			// If parsing fails, the trace is printed and cal keeps roughly the current time.
			// diffInDays is then 0, so unparseable input comes back as "Today".
			cal.setTime(sdf.parse(date));
			
			// Only HOUR (the 12-hour field), MINUTE and MILLISECOND are copied. AM_PM and SECOND
			// keep the parsed midnight values, so cal can sit up to about 12 hours before the same
			// clock time on that date, and the integer division below absorbs that gap.
			cal.set(Calendar.HOUR, now.get(Calendar.HOUR));
			cal.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
			cal.set(Calendar.MILLISECOND, now.get(Calendar.MILLISECOND));
			
			
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Worked example with now at 15:30. For today's date, cal becomes 03:30 that day, the gap
		// is 12 h, which gives 0 and "Today". For yesterday, the gap is 36 h, which gives 1 and
		// "Yesterday". For two days back, the gap is 60 h, which gives 2, so the raw string is
		// kept.
		final int diffInDays = (int) (( now.getTimeInMillis() - cal.getTimeInMillis() ) /   (1000L * 60 * 60 * 24));

		if (diffInDays == 0){
			dateProc = "Today";
		}
		else if (diffInDays == 1){
			dateProc = "Yesterday";
		}
		
		
		return dateProc;
	}
	
	
	/**
     * Converts a HH:mm:ss time to hh:mm aa; returns the input unchanged if it cannot be parsed.
     */
    public static  String getTime(String _24HourTime) {
        String _12HourTime=_24HourTime;
        try{
        // Example: "14:05:00" becomes "02:05 PM", using the AM/PM markers of the default locale.
        SimpleDateFormat _24HourSDF = new SimpleDateFormat(TIMEFORMATRECEIVED);
        SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm aa");
        Date _24HourDt = _24HourSDF.parse(_24HourTime);
        _12HourTime = _12HourSDF.format(_24HourDt);
        }catch(Exception e){
            e.printStackTrace();
        }
        return _12HourTime;
    }
	
	
	
	
	
	/**
     * Is the phone connected to the internet?
     * 
     * @return Whether the phone is connected to the internet
     */
    public static  boolean isConnectingToInternet(Context _context) {
        
    	// Any connected network counts
        ConnectivityManager connectivity = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            // Returns true on the first network in the CONNECTED state. A null service, a null
            // array or no connected network all yield false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();

            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
	
	
	public static  boolean isDotFormat ( String dateValue ) {
		try{
			// parse(String) needs only the start of the text to match, and the default format is
			// lenient. A yyyy-MM-dd string fails at its first '-' because dd has already consumed
			// the year digits.
			SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
			sdf.parse( dateValue ); //parse it
			return true;
		} catch (ParseException e) {
			return false;
		}
	}



    /**
     * Show a normal notification
     */
    public static void showNotification(Misscall misscall,Context context) {

        // This instance supplies the notification id and advances it once the alert is posted.
        AppPreference pref = new AppPreference(context);

        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every alert share one PendingIntent that
        // opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound =  Uri.parse("android.resource://"+ context.getPackageName() + "/" + "raw/beep");
        NotificationCompat.Builder b = new NotificationCompat.Builder(context);

        // setDefaults is called twice. The later DEFAULT_LIGHTS | DEFAULT_VIBRATE replaces
        // DEFAULT_ALL, so the default sound is dropped and the raw beep set by setSound plays
        // instead. The icon and text come from contact lookups on the caller's number, and the
        // content info shows the call count.
        b.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(ContactUtils.retrieveContactPhoto(context,misscall.getNumber()))
                .setContentTitle("Misscall Alert").
                setContentText(ContactUtils.getContactName(context, misscall.getNumber()))
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                .setContentIntent(contentIntent)
                .setSound(alarmSound).setContentInfo("" + misscall.getCount());


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the current id and then incrementing gives ids 1000, 1001 and so on, so
        // each alert stays visible as its own notification.
        notificationManager.notify(pref.getNotfnId(), b.build());
        pref.setNotfnId();

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A separate one-second vibration on top of the notification's default vibrate.
        v.vibrate(1000);


        // Any exception from the activity refresh is swallowed, so a failed UI update does not
        // disturb the alert that was already posted.
        try{

            MainActivity.getInstance().updateTheTextView();
        }catch(Exception e){

        }
    }
	
}
