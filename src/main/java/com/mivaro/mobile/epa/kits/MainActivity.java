/*
 * Activity that shows the kits_activity_main layout, hands its Application to EpaKitsApplication
 * on creation, and passes each touch event to the tracker before normal dispatch.
 */
package com.mivaro.mobile.epa.kits;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kits_activity_main);
        // Repeated creations are harmless, because setContext ignores every call after the first.
        EpaKitsApplication.setContext(getApplication());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //AppLog SDK 埋点接口
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
