/*
 * Shows a group notice for an invited user, with agree and refuse buttons. onCreate inflates the
 * layout, findView binds the views and sets the title, then addListener sends clicks on four views
 * to this activity's onClick. Only the back icon reacts, by closing the screen. Every click and
 * touch is reported to Tracker first.
 */
package cn.velnonia.workgroup;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;

/**
 * 被邀请人
 */

public class Gp_ApplyToAgreeActivity extends Activity implements View.OnClickListener {

    private ImageView backIcon;
    private TextView titleName;
    private RelativeLayout userInfos;
    private TextView hasResponse;
    private Button agree;
    private Button refuse;
    private LinearLayout responseButtonGroup;
    /**
     * findView must run before addListener, because the listeners are attached to fields that
     * findView assigns; in the other order those fields would still be null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_aplly_to_agree);
        findView();
        addListener();
    }

    private void findView(){
        backIcon = (ImageView) findViewById(R.id.backIcon);
        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("群通知");
        userInfos = (RelativeLayout) findViewById(R.id.gp_user_infos);
        agree = (Button) findViewById(R.id.gp_agree);
        refuse = (Button) findViewById(R.id.gp_refuse);
        responseButtonGroup = (LinearLayout) findViewById(R.id.gp_response_apply);
        hasResponse = (TextView) findViewById(R.id.gp_has_response_apply);
    }
    private void addListener(){
        backIcon.setOnClickListener(this);
        userInfos.setOnClickListener(this);
        agree.setOnClickListener(this);
        refuse.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The user info, agree and refuse cases match but do nothing, so only backIcon has an
        // effect.
        switch (v.getId()) {
            case R.id.backIcon:
                finish();
                break;
            case R.id.gp_user_infos:
                break;
            case R.id.gp_agree:
                break;
            case R.id.gp_refuse:
                break;
        }
    }
    /**
     * Each touch goes to Tracker and then through normal dispatch, whose result is returned
     * unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

}
