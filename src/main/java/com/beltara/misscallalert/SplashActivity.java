/*
 * Shows the splash text in an asset font for about one second on a background thread. It then
 * opens InstructionsActivity while the stored count is 0, or MainActivity otherwise, and finishes
 * itself either way so that back never returns to it.
 */
package com.beltara.misscallalert;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.beltara.misscallalert.Utils.AppPreference;

public class SplashActivity extends Activity {

    AppPreference pref;
    Typeface typeFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new AppPreference(getApplicationContext());
        typeFace = Typeface.createFromAsset(getAssets(), "DroidSerif.ttf");
        setContentView(R.layout.activity_splash);
        TextView tv = (TextView) findViewById(R.id.tv_splash);
        tv.setTypeface(typeFace);

        Thread timer = new Thread() {
            public void run() {
                try {
                    // Sleeping on a separate thread keeps the UI thread free to draw the splash,
                    // and the finally block routes onward even if the sleep is interrupted.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // InstructionsActivity calls incrementCount() when it is created; while
                    // getCount() stays 0, the instructions come before the list.
                    if (pref.getCount() == 0) {
                        Intent myIntent = new Intent(
                                SplashActivity.this,
                                InstructionsActivity.class);
                        SplashActivity.this.startActivity(myIntent);
                        SplashActivity.this.finish();
                    } else {
                        Intent myIntent = new Intent(SplashActivity.this,
                                MainActivity.class);
                        SplashActivity.this.startActivity(myIntent);
                        SplashActivity.this.finish();
                    }
                }
            }
        };
        timer.start();
    }
}
