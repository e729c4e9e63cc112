/*
 * Shows the certification-success screen for the phone layout and behaves the same as the pad
 * variant. onCreate reads CERT_TYPE and CERT_BIZ_NO, picks the title and countdown prefix, and
 * starts a 3.5 second timer. Its ticks update tvContent and its finish calls finishWithResult. The
 * return button and back key cancel the timer and call finishWithResult themselves. That method
 * posts postCertSucceed with the stored type and business number and closes the activity;
 * onDestroy cancels and drops the timer.
 */
package com.garneren.business.face.platform.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.garneren.business.face.R;
import com.garneren.lib.base.util.StatusBarUtils;
import com.garneren.lib.userbase.UserBaseConfig;
import com.garneren.lib.userbase.base.BaseStatusBarActivity;
import com.garneren.lib.userbase.base.view.CommonTitleView;
import com.garneren.lib.userbase.user.event.CertEventPoster;

public class CertifySuccPhoneActivity extends BaseStatusBarActivity implements View.OnClickListener {
  private ResultCountdownTimer countDownTimer;
  private TextView tvContent;
  /**
   * Countdown prefix: the certification-success string by default, or the scan-face string for
   * types 1 and 3.
   */
  private String successTitle;
  private int certType = -1;
  /**
   * Forwarded as-is to postCertSucceed; null if the extra is absent.
   */
  private String bizNo;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.face_activity_certify_succ);
    StatusBarUtils.setStatusBarColor(this, (getResources().getColor(R.color.white_ffffff)));
    StatusBarUtils.setStatusBarLightMode(this);
    tvContent = (TextView) findViewById(R.id.user_activity_certifySucc_tvContent);
    Button btnReturn = (Button) findViewById(R.id.user_activity_certifySucc_btnReturn);
    btnReturn.setBackgroundColor(Color.parseColor(UserBaseConfig.themeColor));
    btnReturn.setOnClickListener(this);
    successTitle = getString(R.string.user_certification_success);

    Intent intent = getIntent();
    // The countdown only starts when an intent exists; otherwise closing needs the return button
    // or back key.
    if (intent != null) {
      // 动态修改标题
      CommonTitleView titleView = (CommonTitleView) findViewById(R.id.user_ctv_title);
      certType = intent.getIntExtra("CERT_TYPE", -1);
      bizNo = intent.getStringExtra("CERT_BIZ_NO");
      if (certType == 1) {
        successTitle = getString(R.string.user_scan_face_cert);
        titleView.setTitleText(successTitle);
      } else if (certType == 3) {
        // Type 3 keeps the scan-face prefix but shows a fixed title text.
        successTitle = getString(R.string.user_scan_face_cert);
        titleView.setTitleText("认证结果");
      }

      countDownTimer = new ResultCountdownTimer(this);
      countDownTimer.start();
    }
  }

  @Override
  public int layoutResId() {
    return 0;
  }

  @Override
  public void onBackPressed() {
    if (countDownTimer != null) {
      // Cancelled first so the timer's onFinish cannot post success again after this exit.
      countDownTimer.cancel();
    }
    finishWithResult();
  }

  @Override
  public void onClick(View v) {
    Tracker.onClick(v);
    int id = v.getId();
    if (id == R.id.user_activity_certifySucc_btnReturn) {
      if (countDownTimer != null) {
        countDownTimer.cancel();
      }
      finishWithResult();
    }
  }

  /**
   * Every exit path ends here, so timer, button and back key all post the same success event.
   */
  private void finishWithResult() {
    CertEventPoster.postCertSucceed(certType, bizNo);
    finish();
  }

  @Override
  public void onDestroy() {
    if (countDownTimer != null) {
      // Cancel and null the timer so nothing fires after the activity is destroyed.
      countDownTimer.cancel();
      countDownTimer = null;
    }
    super.onDestroy();
  }

  static final class ResultCountdownTimer extends CountDownTimer {
    private CertifySuccPhoneActivity activity;

    ResultCountdownTimer(CertifySuccPhoneActivity activity) {
      // Runs 3500 ms and ticks every 1000 ms.
      super(3500, 1000);
      this.activity = activity;
    }

    @Override
    public final void onFinish() {
      if (activity != null) {
        activity.finishWithResult();
      }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
      if (activity != null) {
        // Integer division truncates: 3500 becomes 3, about 1500 becomes 1, and under 1000 becomes
        // 0.
        long millisUntil = millisUntilFinished / 1000;
        // A zero count is not shown, so the last text displayed is "(1s)".
        if (millisUntil > 0) {
          String text = activity.successTitle + "已经通过(" + millisUntil + "s)";
          activity.tvContent.setText(text);
        }
      }
    }
  }
}
