/*
 * Menu screen offering three advice categories. Each category view opens AdviseActivity for a
 * result, with an "AdviseType" extra of "1", "2" or "3" and the same request code. When the opened
 * screen returns, onActivityResult also closes this menu if the result code is non-zero.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;

public class AdviseTypeActivity extends RtxBaseActivity implements View.OnClickListener {
    private ImageView backIcon;
    private TextView titleName;
    private TextView improve_app;
    private TextView promote_business;
    private TextView control_safe;
    /**
     * Used both as the request code for every launch and as the result code that onActivityResult
     * treats as leaving this screen open; its value 0 equals Activity.RESULT_CANCELED.
     */
    private final int PUBLISH_ADVISE_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_advise_type);
        initView();
        adListener();
    }

    private void initView() {
        backIcon = (ImageView) findViewById(R.id.backIcon);
        titleName = (TextView) findViewById(R.id.titleName);
        improve_app = (TextView) findViewById(R.id.improve_app);
        promote_business = (TextView) findViewById(R.id.promote_business);
        control_safe = (TextView) findViewById(R.id.control_safe);
        titleName.setText(getResources().getString(R.string.gp_advise_type));
    }

    private void adListener() {
        backIcon.setOnClickListener(this);
        improve_app.setOnClickListener(this);
        promote_business.setOnClickListener(this);
        control_safe.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.backIcon) {
            finish();
        } else if (viewId == R.id.improve_app) {
            Intent intent_improve = new Intent(this, AdviseActivity.class);
            intent_improve.putExtra("AdviseType", "1");
            startActivityForResult(intent_improve, PUBLISH_ADVISE_CODE);
        } else if (viewId == R.id.promote_business) {
            Intent intent_promote = new Intent(this, AdviseActivity.class);
            intent_promote.putExtra("AdviseType", "2");
            startActivityForResult(intent_promote, PUBLISH_ADVISE_CODE);
        } else if (viewId == R.id.control_safe) {
            Intent intent_safe = new Intent(this, AdviseActivity.class);
            intent_safe.putExtra("AdviseType", "3");
            startActivityForResult(intent_safe, PUBLISH_ADVISE_CODE);
        }
    }

    /**
     * Left empty, so this screen takes no action on posted messages.
     */
    @Override
    public void processMessage(Message message) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: a return with resultCode -1 (Activity.RESULT_OK) and requestCode 0 finishes
        // this menu too. A screen closed without setResult reports 0, so the menu stays open.
        if (resultCode != PUBLISH_ADVISE_CODE && requestCode == PUBLISH_ADVISE_CODE) {
            finish();
        }
    }
}
