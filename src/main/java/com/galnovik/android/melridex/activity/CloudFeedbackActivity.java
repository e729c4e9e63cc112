package com.galnovik.android.melridex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.operate.setting.FeedbackOperate;

/**
 * The feedback screen of the settings: the user writes an opinion and sends it (action 64).
 */
public class CloudFeedbackActivity extends BaseHttpActivity implements View.OnClickListener {

    private FeedbackOperate feedbackOperate;
    private EditText content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = MelridexContext.application;
        setContentView(R.layout.ls_activity_feedback);
        content = (EditText) findViewById(R.id.lw_feedback_content);
        findViewById(R.id.lw_feedback_submit).setOnClickListener(this);
        findViewById(R.id.lw_btn_head_left).setOnClickListener(this);
        feedbackOperate = new FeedbackOperate(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lw_feedback_submit) {
            feedbackOperate.submit(content.getText().toString().trim());
        } else if (v.getId() == R.id.lw_btn_head_left) {
            finish();
        }
    }

    @Override
    public void initMHandler() {
    }
}
