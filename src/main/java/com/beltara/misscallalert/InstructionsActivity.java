/*
 * Shows the instruction text in a font loaded from assets and bumps a stored counter each time
 * this screen is created. Tapping the underlined link text starts a phone call to a fixed dial
 * string that ends in an encoded "#". The button and the back key both open MainActivity and
 * finish this activity, so it does not stay on the back stack.
 */
package com.beltara.misscallalert;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beltara.misscallalert.Utils.AppPreference;

public class InstructionsActivity extends ActionBarActivity {

    Button b_instructions;
    AppPreference pref;
    Typeface typeFace;
    TextView tv_head, tv_link, tv_body1, tv_body2, tv_body3, tv_body4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        pref = new AppPreference(getApplicationContext());
        // This runs on every creation, so the count grows each time the screen opens;
        // SplashActivity sends the user here first only while getCount() returns 0.
        pref.incrementCount();
        typeFace = Typeface.createFromAsset(getAssets(), "elliptical.ttf");

        b_instructions = (Button) findViewById(R.id.button_instructions);

        tv_link = (TextView) findViewById(R.id.tv_instructions_link);
        tv_body1 = (TextView) findViewById(R.id.tv_instructions_body1);
        tv_body2 = (TextView) findViewById(R.id.tv_instructions_body2);
        tv_body3 = (TextView) findViewById(R.id.tv_instructions_body3);
        tv_body4 = (TextView) findViewById(R.id.tv_instructions_body4);
        tv_head = (TextView) findViewById(R.id.tv_instructions_head);
        tv_head.setTypeface(typeFace);
        tv_body1.setTypeface(typeFace);
        tv_body2.setTypeface(typeFace);
        tv_body3.setTypeface(typeFace);
        tv_body4.setTypeface(typeFace);
        tv_head.setTypeface(typeFace);
        tv_link.setTypeface(typeFace);
        // setPaintFlags replaces all paint flags with the underline flag alone, which marks the
        // text as a link.
        tv_link.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_link.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A "#" must be percent-encoded (to %23) in a tel: URI; left raw, Uri.parse would
                // read it as the start of a fragment and drop it from the dialed string.
                String encodedHash = Uri.encode("#");
                String uri = "tel:"+"**62*+9117010 "
                        + encodedHash;
                // ACTION_CALL dials at once, without a confirmation screen, and needs the
                // CALL_PHONE permission to be granted.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });

        b_instructions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(InstructionsActivity.this, MainActivity.class);
                InstructionsActivity.this.startActivity(myIntent);
                InstructionsActivity.this.finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity; starting MainActivity here makes
        // back lead to the list, since the splash screen finished itself before opening this one.
        super.onBackPressed();
        Intent myIntent = new Intent(this, MainActivity.class);
        InstructionsActivity.this.startActivity(myIntent);
        InstructionsActivity.this.finish();
    }

}
