/*
 * Confirms the user's real-name status by phone number. It shows the stored name, ID number and
 * mobile, sends them as request 2334 when confirm is tapped, and on a successful response reports
 * the event through BytedanceInterface and closes. Tips text from config or resources can mark
 * three stretches with ## delimiters, and those stretches are drawn in the register_fast colour.
 */
package com.ixlavik.intelligenceportal.activity.realname;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;

import java.util.HashMap;
import java.util.Map;

//手机号码实名认证
public class RealnameMobileActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout btn_left;
    private Button realname_confirm;
    private RequestSender http;
    private TextView textTitle;
    private TextView realname_name;
    private TextView realname_idnumber;
    private TextView realname_mobile;
    private TextView realname_tips;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.realname_mobile);

        http = new RequestSender(this, mHandler);
        initView();

        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);

    }

    /**
     * Tips come from config key mobileReg_tips and fall back to the register_tips_mobile string
     * when the key or its value is missing.
     */
    private void initView() {
        textTitle = (TextView) findViewById(R.id.text_title);
        realname_name = (TextView) findViewById(R.id.realname_name);
        realname_idnumber = (TextView) findViewById(R.id.realname_idnumber);
        realname_mobile = (TextView) findViewById(R.id.realname_mobile);
        realname_tips = (TextView) findViewById(R.id.realname_tips);
        realname_confirm = (Button) findViewById(R.id.realname_confirm);
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);

        realname_name.setText(IpApplication.getInstance()
                .getUserName());

        realname_idnumber.setText(RealnameUtil.getIdNumber(IpApplication.getInstance()
                .getIdNumber()));

        realname_mobile.setText(RealnameUtil.getMobile(IpApplication.getInstance()
                .getTelPhone()));

        realname_confirm.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        textTitle.setText("手机实名认证");

        String tipsStr = "";
        if (IpApplication.configMap.containsKey("mobileReg_tips")
                && IpApplication.configMap
                .get("mobileReg_tips").getValue() != null) {
            tipsStr = IpApplication.configMap
                    .get("mobileReg_tips").getValue();
        } else {
            tipsStr = getResources().getString(R.string.register_tips_mobile);
        }

        // The pieces at odd indexes 1, 3 and 5 are coloured. For "a##bb##c##dd##e##ff" the pieces
        // are a, bb, c, dd, e and ff, the shown text is "abbcddeff", and the spans cover offsets
        // 1–3, 4–6 and 7–9.
        String[] str = tipsStr.split("##");
        String newStr = tipsStr.replaceAll("##", "");
        SpannableString spannableString = new SpannableString(newStr);
        // With fewer than six pieces no colour is applied, though the ## markers are still removed
        // from the shown text.
        if (str.length >= 6) {
            spannableString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.register_fast)), str[0].length(),
                    str[0].length() + str[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.register_fast)), str[0].length()
                            + str[1].length() + str[2].length(), str[0].length()
                            + str[1].length() + str[2].length() + str[3].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.register_fast)), str[0].length()
                            + str[1].length() + str[2].length() + str[3].length()
                            + str[4].length(),
                    str[0].length() + str[1].length() + str[2].length()
                            + str[3].length() + str[4].length() + str[5].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        realname_tips.setText(spannableString);
    }

    /**
     * The request carries only name, phone and ID; a null getter result is sent as the text
     * "null".
     */
    private void sendAuth() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", "" + IpApplication.getInstance()
                .getUserName());
        params.put("mobile", "" + IpApplication.getInstance()
                .getTelPhone());
        params.put("idNumber", "" + IpApplication.getInstance()
                .getIdNumber());

        http.sendRequest(2334, params, false);
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                this.finish();
                break;
            case R.id.realname_confirm:
                sendAuth();
                break;
        }
    }

    @Override
    public void onPostHandle(int requestCode, Object response, boolean isSuccess,
                             int errorId, String errorMessage) {
        super.onPostHandle(requestCode, response, isSuccess, errorId,
                errorMessage);
        // Dismissed on every response, before success or failure is handled.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (isSuccess) {
            switch (requestCode) {
                case 2334:
                    // A successful 2334 response can still carry a server message in errorMessage,
                    // which is shown before the event is reported and the screen closes.
                    if (errorMessage != null && !errorMessage.equals("")) {
                        Toast.makeText(RealnameMobileActivity.this, errorMessage,
                                Toast.LENGTH_SHORT).show();
                    }
                    BytedanceInterface.phoneAuthSuccess();
                    this.finish();
                    break;

                default:
                    break;
            }
        } else {
            // On failure the screen stays open, so the user can tap confirm again.
            RealnameUtil.showNetworkError(RealnameMobileActivity.this, errorId, errorMessage);
        }
    }

}
