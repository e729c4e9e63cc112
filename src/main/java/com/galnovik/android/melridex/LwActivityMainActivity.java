/*
 * Launches three app screens for manual testing. Six buttons each start the entry, photo-backup or
 * contacts activity with a fixed user id, a userType of "1" and a device id. The first three
 * buttons use one user id and the last three use another. Every click first shows the configured
 * server string in a toast, and both clicks and touches are also passed to the applog Tracker.
 */
package com.galnovik.android.melridex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.activity.ContactsActivity;
import com.galnovik.android.melridex.activity.EntryActivity;
import com.galnovik.android.melridex.activity.PhotoBackupActivity;

public class LwActivityMainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_lw_deploy_test);
        // These six ids must match the branches in onClick, since a button not registered here
        // never reaches it.
        findViewById(R.id.lw_button_test).setOnClickListener(this);
        findViewById(R.id.lw_button_test1).setOnClickListener(this);
        findViewById(R.id.lw_button_test2).setOnClickListener(this);
        findViewById(R.id.lw_button_test11).setOnClickListener(this);
        findViewById(R.id.lw_button_test12).setOnClickListener(this);
        findViewById(R.id.lw_button_test13).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the tracker before any handling, so the click is logged even if the
        // rest fails.
        Tracker.onClick(v);
        try {
            int id = v.getId();
            // Shown on every click, including for ids that match no branch, so the target server
            // is visible before the screen opens.
            String serverStr = getResources().getString(R.string.ls_app_server);
            Toast.makeText(this, "server:" + serverStr, Toast.LENGTH_LONG).show();

            // Buttons test, test1 and test2 differ only in the activity they start; their extras
            // are identical.
            if (id == R.id.lw_button_test) {
                Intent intent = new Intent(this, EntryActivity.class);
                intent.putExtra("userid", "e04ea09e-75dd-494d-bce1-eda1a6e9c760");
                intent.putExtra("userType", "1");
                intent.putExtra("deviceId", "testr-1");
                startActivity(intent);
            } else if (id == R.id.lw_button_test1) {
                Intent intent = new Intent(this, PhotoBackupActivity.class);
                intent.putExtra("userid", "e04ea09e-75dd-494d-bce1-eda1a6e9c760");
                intent.putExtra("userType", "1");
                intent.putExtra("deviceId", "testr-1");
                startActivity(intent);
            } else if (id == R.id.lw_button_test2) {
                Intent intent = new Intent(this, ContactsActivity.class);
                intent.putExtra("userid", "e04ea09e-75dd-494d-bce1-eda1a6e9c760");
                intent.putExtra("userType", "1");
                intent.putExtra("deviceId", "testr-1");
                startActivity(intent);
            } else if (id == R.id.lw_button_test11) {
                Intent intent = new Intent(this, EntryActivity.class);
                intent.putExtra("userid", "testuser12");
                intent.putExtra("userType", "1");
                intent.putExtra("deviceId", "testr-1");
                startActivity(intent);
            } else if (id == R.id.lw_button_test12) {
                Intent intent = new Intent(this, PhotoBackupActivity.class);
                intent.putExtra("userid", "testuser12");
                intent.putExtra("userType", "1");
                intent.putExtra("deviceId", "testr-1");
                startActivity(intent);
            } else if (id == R.id.lw_button_test13) {
                Intent intent = new Intent(this, ContactsActivity.class);
                intent.putExtra("userid", "testuser12");
                intent.putExtra("userType", "1");
                intent.putExtra("deviceId", "testr-1");
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(this, "异常了", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Lets the tracker see every touch before normal dispatch; the return value comes from the
        // default handling.
        Tracker.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
