/*
 * An invisible activity that plays the chat enter animation and finishes within onCreate, without
 * showing content. Touches are reported to Tracker before normal dispatch.
 */
package cn.velnonia.webrtc;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import cn.velnonia.workgroup.R;

import com.bytedance.applog.tracker.Tracker;

public class EmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.gp_webrtcchat_enter,0);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
