/*
 * Screen where the user draws a gesture pattern twice to set or change it. The locus view reports
 * each drawing as comma-separated point indexes. step tracks whether the first or the confirming
 * drawing is expected, firstPattern holds the first one, and the three CircleView rows preview
 * which points it used. A matching confirmation is sent as encrypted request 4129, and
 * onPostHandle stores the pattern in the locus view and closes the screen on success. The "isMod"
 * and "fromLogin" extras change the texts and which exit controls are offered.
 */
package com.ixlavik.intelligenceportal.utils.gird;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.util.HashMap;

public class SetGirdPasswordActivity extends BaseActivity {
    private LocusPassWordView locusView;
    private CircleView topView, middleView, bottomView;
    private TextView titleView, tipView;
    private TextView cancelButton;
    // 是否是修改密码
    private String modFlag;
    private String firstPattern;
    private String secondPattern;
    /**
     * 0 while the first drawing is expected and 1 while the confirmation is expected. Only a tap
     * on the preview area sets it back to 0.
     */
    private int step = 0;
    /**
     * Per-row flags for the 3×3 preview, one "0" or "1" entry per column, where "1" lights that
     * circle.
     */
    private String[] topState, middleState, bottomState;
    private LinearLayout gridLayout;
    private RelativeLayout leftLayout;
    private RequestSender requestSender;
    private boolean networkConnected;

    private Toast toast;
    private String fromLogin;

    /**
     * Reuses one Toast, so quick repeated messages replace its text instead of queuing separate
     * toasts.
     */
    private void showToast(CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpassword_activity);

        // A non-empty isMod switches to the modify texts and mode. A fromLogin of "1" swaps the
        // back arrow for a cancel button.
        modFlag = this.getIntent().getStringExtra("isMod");
        fromLogin = this.getIntent().getStringExtra("fromLogin");

        requestSender = new RequestSender(this, mHandler, this);
        titleView = (TextView) findViewById(R.id.text_title);
        tipView = (TextView) findViewById(R.id.input_tip);
        gridLayout = (LinearLayout) findViewById(R.id.linear_layout);
        topView = (CircleView) findViewById(R.id.top_view);
        middleView = (CircleView) findViewById(R.id.middle_view);
        bottomView = (CircleView) findViewById(R.id.bottom_view);

        topView.setFillColor(getResources().getColor(R.color.bind_orange));
        middleView.setFillColor(getResources().getColor(R.color.bind_orange));
        bottomView.setFillColor(getResources().getColor(R.color.bind_orange));

        topView.setStrokeColor(getResources().getColor(R.color.bind_orange));
        middleView.setStrokeColor(getResources().getColor(R.color.bind_orange));
        bottomView.setStrokeColor(getResources().getColor(R.color.bind_orange));

        leftLayout = (RelativeLayout) findViewById(R.id.btn_left);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);

        // All nine preview points start unlit before the first drawing.
        topState = new String[]{"0", "0", "0"};
        middleState = new String[]{"0", "0", "0"};
        bottomState = new String[]{"0", "0", "0"};

        locusView = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);

        // 修改密码
        if (modFlag != null && !"".equals(modFlag)) {
            titleView.setText("修改手势密码");
            tipView.setText("绘制解锁图案");

            locusView.setMode(true);
        }

        locusView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
            @Override
            public void onComplete(String mPassword) {
                if (step == 0) {
                    firstPattern = mPassword;
                    step += 1;
                    // 根据手势经过的点位序号点亮预览圆点
                    String[] states = mPassword.split(",");

                    // Each token lights the cell of the first digit, checked from 0 to 8, that it
                    // contains, in row-major order: 0–2 top, 3–5 middle, 6–8 bottom. Example:
                    // "0,4,8" lights top[0], middle[1] and bottom[2], a diagonal.
                    for (int j = 0; j < states.length; j++) {
                        String state = states[j];
                        if (state.contains("0")) {
                            topState[0] = "1";
                        } else if (state.contains("1")) {
                            topState[1] = "1";
                        } else if (state.contains("2")) {
                            topState[2] = "1";
                        } else if (state.contains("3")) {
                            middleState[0] = "1";
                        } else if (state.contains("4")) {
                            middleState[1] = "1";
                        } else if (state.contains("5")) {
                            middleState[2] = "1";
                        } else if (state.contains("6")) {
                            bottomState[0] = "1";
                        } else if (state.contains("7")) {
                            bottomState[1] = "1";
                        } else if (state.contains("8")) {
                            bottomState[2] = "1";
                        }
                    }

                    topView.setComplete(topState);
                    middleView.setComplete(middleState);
                    bottomView.setComplete(bottomState);

                    // Clearing the drawing lets the user draw the confirmation on an empty board
                    // while the preview keeps showing the first pattern.
                    locusView.clearPassword();
                    showToast("请确认图案");
                    tipView.setText("再次绘制解锁图案");
                    gridLayout.setVisibility(View.VISIBLE);
                } else if (1 == step) {
                    secondPattern = mPassword;

                    // On a mismatch step stays 1, so the next drawing is compared with the same
                    // first pattern until the user taps the preview to restart.
                    if (firstPattern.equals(secondPattern)) {
                        locusView.clearPassword();

                        // Without a connection nothing is sent and step stays 1, so the user can
                        // draw the confirmation again.
                        networkConnected = NetworkUtils
                                .isNetworkConnected(SetGirdPasswordActivity.this);
                        if (networkConnected) {
                            // The progress dialog is dismissed again in onPostHandle whether the
                            // request succeeds or fails.
                            if (mPopupDialog != null && !mPopupDialog.isShowing()) {
                                mPopupDialog.show();
                            }
                            HashMap<String, String> gridpasswordMap = new HashMap<String, String>();
                            // 提交以逗号分隔的手势点位序号
                            gridpasswordMap.put("squared", mPassword);
                            // The reply comes back through mHandler to onPostHandle with command
                            // 4129.
                            requestSender.sendEncryptedRequest(4129, gridpasswordMap);
                        } else {
                            Toast.makeText(SetGirdPasswordActivity.this, "网络未连接", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        showToast("两次手势不一致");
                        locusView.clearPassword();
                    }
                }
            }
        });

        // Tapping the preview area discards the first drawing. The state arrays are replaced with
        // all-unlit ones and pushed to the circles so that nothing stays lit from the old pattern.
        gridLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                gridLayout.setVisibility(View.GONE);
                if (modFlag == null || "".equals(modFlag)) // 没有修改密码，提示信息安全
                    tipView.setText("为了您的信息安全，请绘制解锁图案");
                else
                    tipView.setText("绘制解锁图案");
                step = 0;

                topState = new String[]{"0", "0", "0"};
                middleState = new String[]{"0", "0", "0"};
                bottomState = new String[]{"0", "0", "0"};
                topView.setComplete(topState);
                middleView.setComplete(middleState);
                bottomView.setComplete(bottomState);
            }
        });

        // The back arrow is offered only when a gesture password already exists and the screen was
        // not opened from login, so a first-time setup cannot be left this way.
        if (!locusView.isPasswordEmpty() && !"1".equals(fromLogin)) {
            leftLayout.setVisibility(View.VISIBLE);
            leftLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Records leaving the modify-gesture module before closing.
                    RecordManager.getInstance(SetGirdPasswordActivity.this).addModuleInOrOut(false, "", "modifyGesture", "退出修改手势密码");
                    finish();
                }
            });
        }

        // From login, cancelling writes "0" to isGrid and VerifyType. Because isGrid is then not
        // "1", GridLaunchRouter.resolveLaunchIntent sends later non-register logins straight to
        // NewMainActivity.
        if ("1".equals(fromLogin)) {
            leftLayout.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.VISIBLE);

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    PreferenceUtil.putValue(SetGirdPasswordActivity.this, "isGrid", "0");
                    PreferenceUtil.putValue(SetGirdPasswordActivity.this, "VerifyType", "0");
                    finish();
                }
            });
        }
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is handled only when a gesture password already exists. Otherwise the press is
        // consumed and the screen stays open.
        if (!locusView.isPasswordEmpty()) {
            RecordManager.getInstance(SetGirdPasswordActivity.this).addModuleInOrOut(false, "", "modifyGesture", "退出修改手势密码");
            super.onBackPressed();
        }
    }

    @Override
    public void onPostHandle(int command, Object result, boolean isSuccess,
                             int errorCode) {
        // Base handling runs first, and the dialog shown before sending is dismissed for success
        // and failure alike.
        super.onPostHandle(command, result, isSuccess, errorCode);
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }

        if (isSuccess) {
            switch (command) {
                case 4129:

                    // Stores the confirmed pattern in the locus view. firstPattern equals the
                    // second drawing at this point.
                    locusView.resetPassWord(firstPattern);
                    showToast("设置成功");
                    if("1".equals(this.fromLogin)){
                        finish();
                    }
                    finish();
                    break;

            }
        } else {
            // Any failed request, whatever its command, shows a network error and closes the
            // screen without storing the pattern locally.
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
