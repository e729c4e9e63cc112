/*
 * A screen with no content that forwards the isVideoCall, message and isBJM extras to
 * SelectWebRtcToJoinActivity, plays an enter animation and finishes. A missing boolean extra is
 * passed on as false, and a missing message as null.
 */
package cn.velnonia.webrtc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import cn.velnonia.workgroup.R;

import com.bytedance.applog.tracker.Tracker;

public class EmptyActivityToSWA extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this,SelectWebRtcToJoinActivity.class);
        intent.putExtra("isVideoCall",getIntent().getBooleanExtra("isVideoCall",false));
        intent.putExtra("message",getIntent().getStringExtra("message"));
        intent.putExtra("isBJM",getIntent().getBooleanExtra("isBJM",false));
        startActivity(intent);
        // This is called right after startActivity so the animation applies to that transition; 0
        // leaves the exit animation off.
        overridePendingTransition(R.anim.gp_webrtc_activity_enter,0);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
