/*
 * Hosts the list of stored missed-call records: a ListView fed by a ListAdapter that is replaced
 * on every onStart and after each change, with an empty view shown when there are no rows. Tapping
 * a row reads the record id from the row's tv_id text and opens ViewActivity. A long press, or the
 * menu's delete action, goes through one confirmation dialog that deletes a single record or all
 * of them through DatabaseHandler. A static reference set in onCreate lets code outside the
 * activity reach it through getInstance() and refresh the list with updateTheTextView(), and the
 * demo action stores a sample record and posts a notification for it.
 */
package com.beltara.misscallalert;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.beltara.misscallalert.Utils.AppPreference;
import com.beltara.misscallalert.Utils.AppUtils;
import com.beltara.misscallalert.adapter.ListAdapter;
import com.beltara.misscallalert.db.DatabaseHandler;
import com.beltara.misscallalert.model.Misscall;
import com.startapp.android.publish.StartAppSDK;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainActivity extends ActionBarActivity {
    ListView listview;
    AppPreference pref;
    NotificationManager notificationManager;
    DatabaseHandler db;
    ListAdapter adapter;
    /**
     * This sentinel is passed to showConfirmDialog in place of a record id to mean "delete every
     * record", so it must not equal any real record id.
     */
    private static final int DELETEALL = -1;
    Context mContext;
    Activity mActivity;
    AdView mAdView;
    AdRequest.Builder adRequestBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_main);
        mContext = getApplicationContext();
        // Static handle returned by getInstance(); it holds the most recently created instance and
        // stays null until the first onCreate.
        ins = this;
        mActivity = this;

        pref = new AppPreference(mContext);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        /**
         * create list
         */
        View empty = findViewById(R.id.empty);
        db = new DatabaseHandler(mContext);
        listview = (ListView) findViewById(R.id.listView);
        // The list hides itself and shows this view whenever the adapter reports zero rows.
        listview.setEmptyView(empty);
        adapter = new ListAdapter(mContext);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The id comes from the row's tv_id text, so the adapter must put the database id
                // there; it travels as a string, and ViewActivity parses it back to an int.
                TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                String misscallId = tv_id.getText().toString();
                Intent iView = new Intent(MainActivity.this, ViewActivity.class);
                iView.putExtra(AppUtils.INTENT_CONTACTID, misscallId);
                startActivity(iView);
                // Because this instance finishes, back from ViewActivity cannot return to it;
                // ViewActivity's onBackPressed starts a fresh MainActivity instead.
                finish();
            }
        });
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                // parseInt throws NumberFormatException if the row's id text is empty or not
                // numeric.
                int misscallId = Integer.parseInt(tv_id.getText().toString());
                showConfirmDialog(misscallId);
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_instructions:
                Intent myIntent = new Intent(this, InstructionsActivity.class);
                MainActivity.this.startActivity(myIntent);
                // This activity finishes here to pair with InstructionsActivity, which starts a
                // new MainActivity when it is left.
                MainActivity.this.finish();
                break;
            case R.id.action_delete:
                showConfirmDialog(DELETEALL);
                break;
            case R.id.action_demo:
                showDemo();
                break;
            default:
                break;
        }

        // Every item, handled or not, falls through to the superclass, so the return value comes
        // from there.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The list is rebuilt on every start so it picks up records added while the activity was
        // hidden, for example by SMSReceiver.
        updateData();
    }

    /**
     * Refreshes by swapping in a new ListAdapter rather than notifying the existing one, so the
     * rows are whatever the new instance provides at this moment.
     */
    void updateData() {
        /**
         * create list
         */
        adapter = new ListAdapter(mContext);
        listview.setAdapter(adapter);
    }

    private static MainActivity ins;

    public static MainActivity getInstance() {

        return ins;
    }

    /**
     * updateData runs through runOnUiThread, so this method can be called from any thread: on the
     * UI thread it runs at once, and otherwise it is posted to the main thread.
     */
    public void updateTheTextView() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateData();
            }
        });

    }

    /**
     * to show a demo notification
     */
    public void showDemo() {
        Calendar cal = Calendar.getInstance();
        // These literals stay as the date and time if either formatter throws, for example on an
        // invalid pattern in AppUtils.
        String date = "date", time = "time";

        try {
            SimpleDateFormat formatterdate = new SimpleDateFormat(
                    AppUtils.DATEFORMAT);
            SimpleDateFormat formattertime = new SimpleDateFormat(
                    AppUtils.TIMEFORMATRECEIVED);
            // Both strings are formatted from the same Calendar reading, so the date and time
            // describe one instant.
            date = formatterdate.format(cal.getTime());
            time = formattertime.format(cal.getTime());

        } catch (Exception e) {
            Log.d("Exception", "");
            e.printStackTrace();
        }

        // The sample has a fixed number and a count of 2 and is written to the database like a
        // real record, so it stays in the list until deleted.
        Misscall misscall = new Misscall("+910000000000", date, time, 2);
        db.addMisscall(misscall);

        AppUtils.showNotification(misscall, mContext);

        updateData();
    }

    /**
     * itemId is either a record id from a long press or DELETEALL from the menu; both use the same
     * dialog layout and differ only in the delete branch.
     */
    void showConfirmDialog(final int itemId) {

        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the dialog layout's own background show without the
        // default frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog);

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
                if (itemId == DELETEALL) {
                    db.deleteAll();
                    dialog.dismiss();
                    Toast.makeText(mContext, "List Cleared", Toast.LENGTH_SHORT).show();
                } else {
                    db.deleteMisscall(itemId);
                    dialog.dismiss();
                    Toast.makeText(mContext, "Item Deleted", Toast.LENGTH_SHORT).show();
                }
                // This runs after either branch, so the list reflects the deletion.
                updateData();
            }
        });
        dialog.show();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back handling finishes the activity, the whole process is killed, which
        // also ends the static instance and anything else running in it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
