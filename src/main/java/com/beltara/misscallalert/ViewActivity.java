/*
 * Shows one stored missed-call record whose id arrives as a string extra from MainActivity. The
 * record is loaded, and the matching contact id, name and photo are looked up through
 * ContactUtils; rows offer call and SMS actions. The label of b_view acts as state: it reads "Add
 * to Contact" when the lookup returns "0" and "View Contact" otherwise, and its click handler
 * branches on that text. A delete action in the action bar opens a confirmation dialog that
 * removes the record and returns to a new MainActivity, which the back key also opens.
 */
package com.beltara.misscallalert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.beltara.misscallalert.Utils.AppUtils;
import com.beltara.misscallalert.Utils.ContactUtils;
import com.beltara.misscallalert.db.DatabaseHandler;
import com.beltara.misscallalert.model.Misscall;
import com.startapp.android.publish.StartAppSDK;

public class ViewActivity extends ActionBarActivity {

    /**
     * The click handler compares the button's label by value, so the text set on b_view must match
     * these constants exactly.
     */
    static final String CREATE = "Add to Contact";

    TextView tv_date, tv_time, tv_name, tv_num, tv_count;
    ImageView iv_pic, iv_call, iv_sms;
    Button b_view;
    Context mContext;
    Misscall misscall = null;
    static final String VIEW = "View Contact";
    LinearLayout ll_call, ll_sms;
    Typeface typeFace;
    /**
     * Result of ContactUtils.getContactId; "0" is treated as no matching contact, and any other
     * value is appended to the contacts URI.
     */
    String contactId = "";
    /**
     * Database id of the shown record, parsed from the intent extra; the delete dialog uses it
     * too.
     */
    int id;
    Activity mActivity;
    AdView mAdView;
    AdRequest.Builder adRequestBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_view);
        mContext = getApplicationContext();
        mActivity = this;
        DatabaseHandler db = new DatabaseHandler(mContext);

        String mcaId = getIntent().getStringExtra(AppUtils.INTENT_CONTACTID);
        // parseInt throws if the extra is missing or not numeric, so the activity must be started
        // with AppUtils.INTENT_CONTACTID set to a numeric id, as MainActivity does.
        id = Integer.parseInt(mcaId);

        // The typeface is loaded before initUI, which applies it to the time, name and number
        // views.
        typeFace = Typeface.createFromAsset(getAssets(), "DroidSerif.ttf");

        initUI();

        // misscall is set after initUI but before updateData and any click, all of which
        // dereference it.
        misscall = db.getMisscall(id);

        contactId = ContactUtils.getContactId(mContext,
                misscall.getNumber());

        TextView tv_call = (TextView) findViewById(R.id.tv_call);
        TextView tv_sms = (TextView) findViewById(R.id.tv_sms);

        b_view.setTypeface(typeFace);
        tv_call.setTypeface(typeFace);
        tv_sms.setTypeface(typeFace);

        if (contactId.equals("0")) {
            b_view.setText(CREATE);
        } else {
            b_view.setText(VIEW);
        }

        iv_pic.setImageBitmap(ContactUtils.retrieveContactPhoto(mContext,misscall.getNumber()));

        // onStart repeats this, so the contact name is looked up again when the user returns, for
        // example from adding the contact; the button label and contactId are set only here in
        // onCreate.
        updateData();

        b_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String text = b_view.getText().toString();
                if (text.equals(CREATE)) {
                    Intent addContactIntent = new Intent(
                            Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                    addContactIntent.putExtra(
                            ContactsContract.Intents.Insert.PHONE,
                            misscall.getNumber());
                    startActivity(addContactIntent);
                } else if (text.equals(VIEW)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Appending the id to ContactsContract.Contacts.CONTENT_URI addresses that
                    // single contact for ACTION_VIEW.
                    Uri uri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_URI,
                            contactId);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });

        // Prefixing "" turns the int into text; an int passed straight to setText would be taken
        // as a string resource id.
        tv_count.setText("" + misscall.getCount());

    }

    void initUI() {
        iv_pic = (ImageView) findViewById(R.id.iv_view);
        tv_date = (TextView) findViewById(R.id.tv_view_date);
        tv_count = (TextView) findViewById(R.id.tv_view_count);
        tv_time = (TextView) findViewById(R.id.tv_view_time);
        tv_name = (TextView) findViewById(R.id.tv_view_name);
        tv_num = (TextView) findViewById(R.id.tv_view_number);
        b_view = (Button) findViewById(R.id.b_view);
        ll_call = (LinearLayout) findViewById(R.id.ll_call);
        ll_sms = (LinearLayout) findViewById(R.id.ll_sms);
        iv_call = (ImageView) findViewById(R.id.iv_call);
        iv_sms = (ImageView) findViewById(R.id.iv_sms);
        // One listener serves both rows and tells them apart by view id; as a field initialiser it
        // already exists when onCreate calls initUI.
        ll_call.setOnClickListener(myOnlyhandler);
        ll_sms.setOnClickListener(myOnlyhandler);
        tv_time.setTypeface(typeFace);
        tv_name.setTypeface(typeFace);
        tv_num.setTypeface(typeFace);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent iView = new Intent(this, MainActivity.class);
        ViewActivity.this.startActivity(iView);
        ViewActivity.this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateData();
    }

    View.OnClickListener myOnlyhandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_call:

                    // ACTION_CALL places the call at once and needs the CALL_PHONE permission.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + misscall.getNumber()));
                    startActivity(callIntent);

                    break;
                case R.id.ll_sms:

                    // The sms: URI opens a messaging app addressed to the number; nothing is sent.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"
                            + misscall.getNumber())));
                    break;

            }
        }
    };

    /**
     * Formats the stored date and time through AppUtils and shows the contact name that
     * ContactUtils finds for the number, next to the raw number.
     */
    void updateData() {

        tv_date.setText(AppUtils.getDate(misscall.getDate()));
        tv_time.setText(AppUtils.getTime(misscall.getTime()));
        tv_name.setText(ContactUtils.getContactName(mContext,
                misscall.getNumber()));
        tv_num.setText(misscall.getNumber());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Delete entry shown as a text action view in the action bar
        TextView tv = new TextView(this);
        // The TextView itself serves as the action view, so taps reach its own click listener and
        // not onOptionsItemSelected; the trailing space pads the label.
        tv.setText(this.getString(R.string.menu_delete)+" ");
        tv.setTextColor(Color.WHITE);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmDialog();

            }
        });
        tv.setPadding(5, 0, 5, 0);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(14);
        // SHOW_AS_ACTION_ALWAYS keeps the item in the bar instead of the overflow menu, where its
        // action view would not be shown.
        menu.add(0, 1, 1, R.string.action_clear)
                .setActionView(tv)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete is handled by the action view's listener, so nothing is handled here.
        return super.onOptionsItemSelected(item);
    }

    void showConfirmDialog() {

        final Dialog dialog = new Dialog(mActivity);
        // A new handler is created because the one in onCreate was a local variable and was not
        // kept.
        final DatabaseHandler db = new DatabaseHandler(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.dialog);
        dialog.setTitle("Title...");

        /**
         * on CANCEL
         */
        Button bCancel = (Button) dialog.findViewById(R.id.b_dialog_cancel);

        Button bDelete = (Button) dialog.findViewById(R.id.b_dialog_ok);

        bCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        /**
         * on DELETE
         */
        bDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Deletes by the id parsed in onCreate, then starts a new MainActivity, whose
                // onStart rebuilds the list without the record, and finishes this screen.
                db.deleteMisscall(id);
                dialog.dismiss();
                Toast.makeText(mContext, "Item Deleted", Toast.LENGTH_SHORT)
                        .show();
                Intent iView = new Intent(ViewActivity.this,
                        MainActivity.class);
                ViewActivity.this.startActivity(iView);
                ViewActivity.this.finish();

            }
        });
        dialog.show();

    }

}
