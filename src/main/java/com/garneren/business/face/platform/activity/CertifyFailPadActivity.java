/*
 * Shows the certification-failure screen. onCreate inflates the shared failure layout, tints the
 * two buttons with the configured theme colour, sets the title from the CERT_TYPE extra, and shows
 * or hides the CERT_FAIL_MSG text. The retry button only closes the screen. The return button and
 * the back key both post a failure event through CertEventPoster before closing, so listeners hear
 * about the failure only when the user gives up.
 */
package com.garneren.business.face.platform.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.garneren.business.face.R;
import com.garneren.lib.base.util.StatusBarUtils;
import com.garneren.lib.userbase.UserBaseConfig;
import com.garneren.lib.userbase.base.BaseStatusBarActivity;
import com.garneren.lib.userbase.base.view.CommonTitleView;
import com.garneren.lib.userbase.user.event.CertEventPoster;

public class CertifyFailPadActivity extends BaseStatusBarActivity implements View.OnClickListener {
    public TextView tvRetry;
    public TextView tvReturn;
    /**
     * Stays -1 when the intent carries no CERT_TYPE extra; -1 matches neither title branch, so the
     * layout's own title is kept.
     */
    private int certType = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_activity_certify_fail);
        StatusBarUtils.setStatusBarColor(this, (getResources().getColor(R.color.white_ffffff)));
        StatusBarUtils.setStatusBarLightMode(this);
        tvRetry = (TextView) findViewById(R.id.user_activity_certifyFail_tvRetry);
        tvRetry.setOnClickListener(this);
        tvReturn = (TextView) findViewById(R.id.user_activity_certifyFail_tvReturn);
        tvReturn.setOnClickListener(this);

        // Color.parseColor throws IllegalArgumentException unless UserBaseConfig.themeColor is a
        // colour string it accepts, such as "#RRGGBB".
        tvRetry.setBackgroundColor(Color.parseColor(UserBaseConfig.themeColor));
        tvReturn.setTextColor(Color.parseColor(UserBaseConfig.themeColor));
        Intent intent = getIntent();
        String failMsg;
        if (intent != null) {
            failMsg = intent.getExtras().getString("CERT_FAIL_MSG");
            TextView errorMsgTextView = (TextView) findViewById(
                    R.id.user_activity_certifyFail_tvErrorMsg);
            intent.getExtras().getInt("CERT_FAIL_REMAIN_COUNT", 0);
            // 动态修改标题
            CommonTitleView titleView = (CommonTitleView) findViewById(R.id.user_ctv_title);
            certType = intent.getExtras().getInt("CERT_TYPE", -1);
            // Type 1 uses the scan-face string resource and type 3 a fixed result title; any other
            // value leaves the title untouched.
            if (certType == 1) {
                titleView.setTitleText(getString(R.string.user_scan_face_cert));
            } else if (certType == 3) {
                titleView.setTitleText("认证结果");
            }
            // The literal's equalsIgnoreCase copes with a null failMsg. Both the generic "认证失败"
            // and a null or empty message hide the text view; any other message is shown exactly
            // as passed.
            if ("认证失败".equalsIgnoreCase(failMsg) || TextUtils.isEmpty(failMsg)) {
                // INVISIBLE rather than GONE, so the view still keeps its space in the layout.
                errorMsgTextView.setVisibility(View.INVISIBLE);
            } else {
                errorMsgTextView.setVisibility(View.VISIBLE);
                errorMsgTextView.setText(failMsg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        // Retry closes without posting any event; only the return button and back key report the
        // failure.
        if (id == R.id.user_activity_certifyFail_tvRetry) { // 重新认证
            finish();
        } else if (id == R.id.user_activity_certifyFail_tvReturn) {  // 返回
            CertEventPoster.postCertFailed();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled like the return button: post the failure, then close.
        CertEventPoster.postCertFailed();
        finish();
    }

    @Override
    public int layoutResId() {
        return 0;
    }
}
