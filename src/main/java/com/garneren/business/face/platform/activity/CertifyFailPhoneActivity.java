/*
 * Shows the same certification-failure screen as the pad variant, with the same layout, theme
 * tinting, title rules and button behaviour. The difference is that the error-message text view is
 * always hidden, whatever CERT_FAIL_MSG holds. Retry closes silently, while the return button and
 * the back key post a failure event through CertEventPoster first.
 */
package com.garneren.business.face.platform.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.garneren.business.face.R;
import com.garneren.lib.base.util.StatusBarUtils;
import com.garneren.lib.userbase.UserBaseConfig;
import com.garneren.lib.userbase.base.BaseStatusBarActivity;
import com.garneren.lib.userbase.base.view.CommonTitleView;
import com.garneren.lib.userbase.user.event.CertEventPoster;

public class CertifyFailPhoneActivity extends BaseStatusBarActivity implements View.OnClickListener {
  public TextView tvRetry;
  public TextView tvReturn;
  /**
   * Stays -1 without a CERT_TYPE extra, which keeps the layout's default title.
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

    // Color.parseColor throws IllegalArgumentException if UserBaseConfig.themeColor is not a
    // colour string it accepts.
    tvRetry.setBackgroundColor(Color.parseColor(UserBaseConfig.themeColor));
    tvReturn.setTextColor(Color.parseColor(UserBaseConfig.themeColor));
    Intent intent = getIntent();

    if (intent != null) {
      intent.getExtras().getString("CERT_FAIL_MSG");
      TextView errorMsgTextView = (TextView) findViewById(R.id.user_activity_certifyFail_tvErrorMsg);
      intent.getExtras().getInt("CERT_FAIL_REMAIN_COUNT", 0);
      // 动态修改标题
      CommonTitleView titleView = (CommonTitleView) findViewById(R.id.user_ctv_title);
      certType = intent.getExtras().getInt("CERT_TYPE", -1);
      // Only types 1 and 3 change the title; type 3 gets a fixed result title instead of the
      // scan-face string.
      if (certType == 1) {
        titleView.setTitleText(getString(R.string.user_scan_face_cert));
      } else if (certType == 3) {
        titleView.setTitleText("认证结果");
      }
      // Hidden on every path through here; INVISIBLE keeps the view's space in the layout.
      errorMsgTextView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onClick(View v) {
    Tracker.onClick(v);
    int id = v.getId();
    // Retry closes without posting an event.
    if (id == R.id.user_activity_certifyFail_tvRetry) { // 重新认证
      finish();
    } else if (id == R.id.user_activity_certifyFail_tvReturn) {  // 返回
      CertEventPoster.postCertFailed();
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    // Back posts the failure event just like the return button.
    CertEventPoster.postCertFailed();
    finish();
  }

  @Override
  public int layoutResId() {
    return 0;
  }
}
