/*
 * Shows the gesture-unlock screen, where the user draws a pattern on the LocusPassWordView and
 * onComplete checks it with verifyPassword. A match returns RESULT_OK to the caller, notifies the
 * application's verify handler, or opens NewMainActivity, depending on the isFromOther, onlyVerify
 * and isBack extras. Each miss increments the static wrongTime, and the third consecutive miss
 * clears the activity stack and opens NewMainActivity flagged with INPUT_PAS_WRONG. onStart
 * redirects to pattern setup or to the main screen when no pattern is stored. The two text links
 * log the user out and open LoginActivity.
 */
package com.ixlavik.intelligenceportal.utils.gird;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.BitmapUtil2;
import com.ixlavik.intelligenceportal.utils.net.NetEncryptUtil;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_extends.GzqInterface;
import com.ixlavik.intelligenceportal_extends.MelridexInterface;

import java.io.File;

public class GridInputActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as both the extra's key and its value, so the receiver only needs to check that the
     * extra is present.
     */
    public static final String INPUT_PAS_WRONG = "INPUT_PAS_WRONG";
    private LocusPassWordView passwordView;
    private TextView forgetPasswordView;
    private TextView useOtherView;
    private boolean fromOther;
    private String backTarget;
    private String needLoginPre;
    private boolean onlyVerify;
    private Toast toast;
    /**
     * Static, so the miss count is shared by every instance and survives recreation of the screen.
     * Success, the third miss, both links and back all reset it to 0; onNewIntent does not.
     */
    public static int wrongTime = 0;

    private ImageView headImage;
    /**
     * Built when the activity object is constructed, so it uses the user id current at that
     * moment: registerImageDir/<userId>/user.jpg.
     */
    String fileName = AppFileUtils.registerImageDir + "/" + IpApplication.getInstance().getUserId_2() + "/user.jpg";
    private RelativeLayout loginPreLayout;
    private RelativeLayout gridInputLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_activity);
        // The variant flags are checked in order, so when both are set the gaochun title wins.
        if (IpApplication.getInstance().isGaoChun()) {
            TextView title = ((TextView) this.findViewById(R.id.text_title));
            title.setText(R.string.grid_title_gaochun);
        } else if (IpApplication.getInstance().isPuKou()) {
            TextView title = ((TextView) this.findViewById(R.id.text_title));
            title.setText(R.string.grid_title_pukou);
        } else {
            TextView title = ((TextView) this.findViewById(R.id.text_title));
            title.setText(R.string.grid_title);
        }
        fromOther = getIntent().getBooleanExtra("isFromOther", false);
        onlyVerify = getIntent().getBooleanExtra("onlyVerify", false);
        backTarget = getIntent().getStringExtra("isBack");
        needLoginPre = getIntent().getStringExtra("isNeedLoginPre");
        //默认为不需要
        needLoginPre = "0";
        forgetPasswordView = (TextView) findViewById(R.id.forgetPsw);
        useOtherView = (TextView) findViewById(R.id.useOther);
        headImage = (ImageView) findViewById(R.id.head_image);
        loginPreLayout=(RelativeLayout)findViewById(R.id.login_pre_background);
        gridInputLayout=(RelativeLayout)findViewById(R.id.grid_input_background);
        // decodeFile is attempted even if the file is missing, and the default head drawable is
        // used when the file is absent or does not decode.
        File file = new File(fileName);
        Bitmap bp = BitmapFactory.decodeFile(fileName);
        if (!file.exists() || bp == null) {
            headImage.setBackgroundResource(R.drawable.head_new);
        } else {
            headImage.setImageBitmap(BitmapUtil2.toAvatarBitmap(bp));
        }
        forgetPasswordView.setOnClickListener(this);
        useOtherView.setOnClickListener(this);
        passwordView = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
        passwordView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
            @Override
            public void onComplete(String mPassword) {
                // On a match the handling splits on whether isBack was supplied, and then on
                // whether a caller is waiting for a result.
                if (passwordView.verifyPassword(mPassword)) {
                    RegisterPrefs.flagG = false;
                    if (backTarget != null && !"".equals(backTarget)) {
                        // A caller that launched this screen for a result gets RESULT_OK. The
                        // flags are cleared so the instance no longer counts as launched that way.
                        if (fromOther || onlyVerify) {
                            onlyVerify = false;
                            wrongTime = 0;
                            fromOther = false;
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            wrongTime = 0;
                            // Without a waiting caller, finishes and sends the verifyId extra (0
                            // when absent) as an empty message to the application's verify
                            // handler, so the code waiting on that id can continue.
                            finish();
                            IpApplication.getInstance().getVerifyHandler().sendEmptyMessage(getIntent().getIntExtra("verifyId", 0));
                        }
                    } else {
                        if (fromOther || onlyVerify) {
                            onlyVerify = false;
                            wrongTime = 0;
                            fromOther = false;
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // With no isBack target and no waiting caller, a match opens the main
                            // screen and drops any pending module-open parameters.
                            wrongTime = 0;
                            Intent intent = new Intent(GridInputActivity.this, NewMainActivity.class);
                            startActivity(intent);
                            GridInputActivity.this.finish();
                            IpApplication.getInstance().clearOpenModuleExtraParams();
                        }
                    }
                } else {
                    wrongTime++;
                    // Misses 1 and 2 show the toast and clear the pattern. On miss 3 the counter
                    // resets, every activity is removed, and the main screen opens with the
                    // wrong-password flag instead.
                    if (3 == wrongTime) {
                        wrongTime = 0;
                        MelridexInterface.removeAllActivity();
                        Intent intent = new Intent(GridInputActivity.this, NewMainActivity.class);
                        intent.putExtra(INPUT_PAS_WRONG, INPUT_PAS_WRONG);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    // A single Toast is reused, so repeated misses update its text instead of
                    // queuing several toasts.
                    if (toast == null) {
                        toast = Toast.makeText(GridInputActivity.this, "密码输入错误,请重新输入", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText("密码输入错误,请重新输入");
                    }
                    toast.show();
                    // Clears the drawn pattern so the next attempt starts from an empty grid.
                    passwordView.clearPassword();
                }
            }
        });
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When needLoginPre is "1", shows the pre-login layout for 1.5 seconds and then swaps in
        // the grid input layout; only onFinish acts, so onTick is empty.
        if(!TextUtils.isEmpty(needLoginPre)&&"1".equals(needLoginPre)) {
            loginPreLayout.setVisibility(View.VISIBLE);
            gridInputLayout.setVisibility(View.GONE);
            new CountDownTimer(1500,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    loginPreLayout.setVisibility(View.GONE);
                    gridInputLayout.setVisibility(View.VISIBLE);
                }
            }.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TextView userNameTextView = (TextView) findViewById(R.id.login_toast);
        // Runs after onCreate, so passwordView is already bound. With no stored pattern, a missing
        // isBack target sends the user to SetGirdPasswordActivity with fromLogin "1", and
        // otherwise to the main screen in a new task.
        boolean empty = passwordView.isPasswordEmpty();
        if (empty) {
            if (TextUtils.isEmpty(backTarget)) {
                passwordView.setVisibility(View.GONE);
                userNameTextView.setText("请先绘制手势密码");
                Intent intent = new Intent(
                        GridInputActivity.this, SetGirdPasswordActivity.class);
                intent.putExtra("fromLogin", "1");
                startActivity(intent);
                GridInputActivity.this.finish();
            } else {
                Intent intent = new Intent(
                        GridInputActivity.this, NewMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                GridInputActivity.this.finish();
            }
        } else {
            SharedPreferences sp = getSharedPreferences("spName",
                    Context.MODE_PRIVATE);
            String username = sp.getString("username", "");
            // The application's current user name is preferred; the "username" value in the
            // "spName" preferences is the fallback when it is null or empty.
            String currentName = IpApplication.getInstance().getUserName();
            if (currentName != null && !currentName.equals("")) {
                userNameTextView.setText(currentName);
            } else {
                userNameTextView.setText(username);
            }
            passwordView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Both links run the same logout steps: log out, log out of the Gzq side, clear the
        // network tokens, remove all activities and set real-name state "2". Forgot-password opens
        // login with gridtype "0" and the current user id; use-other opens it with gridtype "1".
        switch (v.getId()) {
            case R.id.forgetPsw:
                wrongTime = 0;
                logOut();
                GzqInterface.gzqLogOut();
                NetEncryptUtil.clearToken2();
                MelridexInterface.removeAllActivity();
                IpApplication.getInstance().setRealNameState("2");
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("gridtype", "0");
                intent.putExtra("gridtype_userid", IpApplication.getInstance().getUserId_2());
                startActivity(intent);
                IpApplication.getInstance().clearOpenModuleExtraParams();
                // Closes the other activities while keeping the LoginActivity instance, after the
                // login screen has been started.
                IpApplication.getInstance().killOtherActivities(LoginActivity.getInstance());
                finish();
                break;
            case R.id.useOther:
                logOut();
                GzqInterface.gzqLogOut();
                NetEncryptUtil.clearToken2();
                wrongTime = 0;
                MelridexInterface.removeAllActivity();
                IpApplication.getInstance().setRealNameState("2");
                IpApplication.getInstance().clearOpenModuleExtraParams();
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("gridtype", "1");
                startActivity(intent);
                IpApplication.getInstance().killOtherActivities(
                        LoginActivity.getInstance());
                finish();
                break;
            default:
                break;
        }


    }

    @Override
    public void onBackPressed() {
        wrongTime = 0;
        // In verify-only mode the caller receives RESULT_CANCELED. Otherwise the activity stack is
        // cleared and the main screen opens. Both paths reset the miss count and clear the
        // module-open parameters.
        if (onlyVerify) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            MelridexInterface.removeAllActivity();
            Intent intent = new Intent(GridInputActivity.this, NewMainActivity.class);
            startActivity(intent);
            GridInputActivity.this.finish();
        }
        IpApplication.getInstance().clearOpenModuleExtraParams();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only fromOther is refreshed; onlyVerify, isBack and the other fields keep the values
        // read from the original launch intent.
        fromOther = intent.getBooleanExtra("isFromOther", false);
    }
}
