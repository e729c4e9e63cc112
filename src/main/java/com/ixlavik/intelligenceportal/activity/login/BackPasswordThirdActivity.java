/*
 * Final step of password recovery: the SMS code passed in by the previous screen is kept, and the
 * new password typed twice is checked and sent with it as encrypted request 41 through
 * RequestSender. The reply comes back through onPostHandle. That method closes the progress dialog
 * and, on resultFlag 1, opens either AuthorityNetActivity or LoginActivity, depending on
 * RegisterPrefs flagH. mPopupDialog is shared state: sendResetPassword shows it, and onPostHandle
 * hides it again whatever the outcome.
 */
package com.ixlavik.intelligenceportal.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;
import com.ixlavik.intelligenceportal.utils.widget.AppConfig;
import com.ixlavik.intelligenceportal.utils.widget.HeaderViewFactory;
import com.ixlavik.intelligenceportal_extends.authority.AuthorityNetActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码
 */
public class BackPasswordThirdActivity extends BaseActivity implements
        View.OnClickListener {
    /** 标题 */
    private TextView text_title;
    /** 返回按钮 */
    private RelativeLayout btn_left;
    /** 输入密码 */
    private EditText edit_password;
    /** 确认密码 */
    private EditText edit_repassword;
    /** 下一步 **/
    private Button btn_done;
    /**
     * Filled from the "smsIdCode" extra in onCreate and sent unchanged with the new password; it
     * is null when the launcher passed no such extra.
     */
    private String smsIdCode;
    private RelativeLayout layoutRelate;

    /**
     * Created with this activity and mHandler; replies to the requests it sends are delivered to
     * onPostHandle with the request id.
     */
    private RequestSender httpManger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backpassword_third);

        Intent in = getIntent();
        // Read before any click can happen, so sendResetPassword always sends the value the
        // launching screen supplied.
        smsIdCode = in.getStringExtra("smsIdCode");

        // Must exist before initRes registers the click listeners, because btn_done leads straight
        // to sendResetPassword, which uses it.
        httpManger = new RequestSender(this, mHandler, this);

        initRes();

        updateStatusBar(findViewById(R.id.layout),
                getResources().getColor(R.color.titlebar_bgcolor), true);
        View mainCon = findViewById(R.id.layout);
        View mainHelper = findViewById(R.id.layout_helper);
        CallDialogHelper.bindHelperPopup(mainHelper, this, mainCon);
    }

    private void initRes() {
        text_title = (TextView) findViewById(R.id.text_title);
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        edit_password = (EditText) findViewById(R.id.edit_password);
        edit_repassword = (EditText) findViewById(R.id.edit_repassword);
        btn_done = (Button) findViewById(R.id.btn_done);

        layoutRelate = (RelativeLayout) findViewById(R.id.relate);
        // The returned instance is discarded; the call runs before the static getStepNames read on
        // the next line.
        AppConfig.getInstance();
        // step 3 of the password recovery header
        layoutRelate.addView(HeaderViewFactory.createHeaderView(BackPasswordThirdActivity.this,
                3, AppConfig.getStepNames()));

        text_title.setText("找回密码");

        btn_left.setOnClickListener(this);
        btn_done.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
        case R.id.btn_done:
            // A tap that ClickFilter reports as rapid is dropped before validation, so it neither
            // shows toasts nor sends request 41.
            if (ClickFilter.isRapidClick()) {
                return;
            }
            if (checkAll()) {
                sendResetPassword();
            }
            break;
        case R.id.btn_left:
            if (ClickFilter.isRapidClick()) {
                return;
            }
            finish();
            break;
        }

    }

    @Override
    public void onPostHandle(int id, Object obj, boolean isOk, int errorCode) {
        // The base class handles the reply first; the lines below only add the reset-specific
        // handling.
        super.onPostHandle(id, obj, isOk, errorCode);
        // The dialog is closed for every reply, whether it succeeds or fails, balancing the show
        // in sendResetPassword.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        // Only request 41 is handled, and only when isOk is true and errorCode is 0. Any other
        // combination shows no toast and leaves this screen open.
        if (isOk && 41 == id
                && errorCode == 0) {
            JSONObject jsonobj = (JSONObject) obj;
            // optInt yields 0 when "resultFlag" is missing, so a reply without it takes the
            // failure branch below.
            int resultflag = jsonobj.optInt("resultFlag");
            if (resultflag == 1) {
                Toast.makeText(BackPasswordThirdActivity.this, "密码修改成功",
                        Toast.LENGTH_LONG).show();
                Intent intent = null;
                // With flagH set, an existing AuthorityNetActivity is reused with "reopen" and
                // the activities above it are cleared. Otherwise a new LoginActivity is started.
                if (RegisterPrefs.getInstance(
                        BackPasswordThirdActivity.this).flagH) {
                    intent = new Intent(BackPasswordThirdActivity.this,
                            AuthorityNetActivity.class);
                    intent.putExtra("reopen", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent = new Intent(BackPasswordThirdActivity.this,
                            LoginActivity.class);
                }
                startActivity(intent);
            } else {
                Toast.makeText(BackPasswordThirdActivity.this, "密码修改失败",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks run in order, and only the first failure shows a toast; for example, "abc" in both
     * fields passes the empty checks but stops at the length check and returns false. The length
     * is checked only on the first field, but the equality check that follows means a passing pair
     * both have at least 6 characters.
     */
    private boolean checkAll() {
        if (edit_password.getText() == null
                || "".equals(edit_password.getText().toString())) {
            Toast.makeText(BackPasswordThirdActivity.this, "请输入输入密码",
                    Toast.LENGTH_LONG).show();
        } else if (edit_repassword.getText() == null
                || "".equals(edit_repassword.getText().toString())) {
            Toast.makeText(BackPasswordThirdActivity.this, "请输入确认密码",
                    Toast.LENGTH_LONG).show();
        } else if (edit_password.getText().toString().length() < 6) {
            Toast.makeText(BackPasswordThirdActivity.this,
                    getResources().getString(R.string.password_format_wrong),
                    Toast.LENGTH_LONG).show();
        } else if (!edit_password.getText().toString()
                .equals(edit_repassword.getText().toString())) {
            Toast.makeText(BackPasswordThirdActivity.this, "输入的密码不一致",
                    Toast.LENGTH_LONG).show();
        } else {
            return true;
        }
        return false;
    }

    private void sendResetPassword() {
        // Shown only when a dialog exists and is not already up, so a second call does not show it
        // twice.
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, Object> parms = new HashMap<String, Object>();
        // The new password goes with the code verified in the previous step.
        parms.put("password", edit_password.getText().toString());
        parms.put("smsIdCode", smsIdCode);

        // Logs the user id under the LOGIN_RESET_PASSWORD tag before the request leaves.
        LogUtil.debug("LOGIN_RESET_PASSWORD",
                BackPasswordActivity.class.getName()
                        + IpApplication.getInstance().getUserId_2());
        // Id 41 is the value onPostHandle matches to recognise this reply.
        httpManger
                .sendEncryptedRequest(41, parms);
    }

}
