/*
 * Reads the "callbackresult" extra without using it and finishes at once, so no screen is shown.
 * Touches go to Tracker before normal dispatch.
 */
package cn.velnonia.workgroup;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;

public class UnreadResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getStringExtra("callbackresult");
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
