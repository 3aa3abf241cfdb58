/*
 * Keeps app state in one private SharedPreferences file named "mca". It holds a first-run flag, a
 * token string, a rising notification id, a status flag, a counter and an online flag. The
 * constructor sets the key fields and opens the file, and every method reads and writes through
 * that one handle. Each write uses commit(), which blocks until it is saved. The counter methods
 * read and then write in two separate steps, so two callers running at once can both store the
 * same next value.
 */
package com.beltara.misscallalert.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppPreference {


    /**
     * The key names are assigned in the constructor. GCMREGID is the key for the int notification
     * id used by getNotfnId, and NOTIFCTN is the key for the string written by setToken.
     */
    String GCMREGID;
    String COUNT;
    String ISONLINE;
    String FIRSTTIME;
    String SETTING;
    String MCA;
    String NOTIFCTN;

    private final String APPLICATION_SHARED_PREFERENCE_CG = "mca";

    private static final String DEVICE_COUNT="";
    /** The shared preference. */
    SharedPreferences preferences;


    public AppPreference(Context context){
        GCMREGID = "gcm_regid";
        COUNT = "Count";
        MCA = "mca";
        ISONLINE = "isOnline";
        FIRSTTIME = "firsttime";
        NOTIFCTN = "notification_count";
        SETTING = "setting";
        this.preferences = context.getSharedPreferences(APPLICATION_SHARED_PREFERENCE_CG, Context.MODE_PRIVATE);
    }



    /**
     * Removes every key. Afterwards isFirstTime returns true again, and the counters fall back to
     * their defaults: 1000 for the notification id and 0 for the count.
     */
    public void clearPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Defaults to true while the key has never been written, so a fresh install reports its first
     * run until clearFirstTime is called.
     */
    public boolean isFirstTime() {
        Log.d("preferences","Current value of first time is " + preferences.getBoolean(FIRSTTIME, true));
        return preferences.getBoolean(FIRSTTIME, true);
    }

    public void clearFirstTime() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(FIRSTTIME, false);
        Log.d("preferences", "fist time cleared");
        editor.commit();
    }

    public void setToken(String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(NOTIFCTN, token);
        editor.commit();
    }

    public String getToken() {
        return preferences.getString(NOTIFCTN,"");
    }

    /**
     * Returns 1000 when the key is unset. showNotification posts with this value and then calls
     * setNotfnId to move it on.
     */
    public int getNotfnId() {
        return preferences.getInt(GCMREGID,1000);
    }

    /**
     * Stores the current value plus one, so 1000 becomes 1001. The next notification then gets its
     * own id instead of replacing the previous one.
     */
    public void setNotfnId() {
        int x = getNotfnId();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(GCMREGID,++x);
        editor.commit();
    }

    public boolean getMCAStatus() {
        return preferences.getBoolean(MCA,false);
    }
    /**
     * Writes true under the MCA key, so getMCAStatus() returns true afterwards.
     */
    public void setMCAStatus () {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(MCA,true);
        editor.commit();
    }
    public int getCount() {
        return preferences.getInt(COUNT, 0);
    }

    /**
     * Reads the count (0 if it was never set) and writes it back one higher, so the first call
     * stores 1.
     */
    public void incrementCount() {
        int x = getCount();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(COUNT, ++x);
        editor.commit();
    }

    public void setIsOnline() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ISONLINE, true);
        editor.commit();
    }

    public void clearIsOnline() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ISONLINE, false);
        editor.commit();
    }
    /**
     * Stays false until setIsOnline has been called.
     */
    public boolean isOnline() {
        return preferences.getBoolean(ISONLINE,false);
    }



}
