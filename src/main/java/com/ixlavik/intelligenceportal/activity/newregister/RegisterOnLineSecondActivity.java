package com.ixlavik.intelligenceportal.activity.newregister;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.newregister.chinaunicon.RegisterChinaUniconFirst;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration step 2: the user's name, ID number and phone (plus the invite code, Alipay or UnionPay
 * details of those register types). Stores them in {@link RegisterPrefs}, sends the SMS code (503; for the
 * password reset without the old phone, type 9999, with name and ID number, and keeps the account's user id) and
 * hands on to {@link RegisterOnLineThirdActivity}; Alipay (16), the UnionPay card (13, through the bank's page)
 * and UnionPay (20) go to their own screens.
 * Its listeners and handler stand in their own files (AuthCodeHandler, AccountCode*, Back/Dismiss/
 * TipDismissClickListener).
 */
public class RegisterOnLineSecondActivity extends BaseActivity implements View.OnClickListener {
    RequestSender httpManger;
    EditText edit_account_code;
    EditText edit_alipay_name;
    EditText edit_alipay_tel;
    EditText edit_alipay_idnum;
    PopupWindow tipWindow;
    AuthCodeHandler authCodeHandler;

    private EditText edit_name;
    private EditText edit_idnumber;
    private EditText edit_tel;
    private EditText edit_social_num;
    private EditText edit_underline_pass;
    private int registerType;
    private int nfcType;
    private String bindType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_register_second);
        httpManger = new RequestSender(this, mHandler, this);
        authCodeHandler = new AuthCodeHandler(this);
        Intent data = getIntent();
        registerType = data.getIntExtra("register_type", 0);
        nfcType = data.getIntExtra("nfctype", 0);
        bindType = String.valueOf(registerType);
        RegisterPrefs.getInstance(this).setBindType(bindType);

        ((TextView) findViewById(R.id.text_title)).setText("注册");
        ((RelativeLayout) findViewById(R.id.btn_left)).setOnClickListener(new BackClickListener(this));
        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_idnumber = (EditText) findViewById(R.id.edit_idnumber);
        edit_tel = (EditText) findViewById(R.id.edit_tel);
        edit_social_num = (EditText) findViewById(R.id.edit_social_num);
        edit_underline_pass = (EditText) findViewById(R.id.edit_underline_pass);
        edit_account_code = (EditText) findViewById(R.id.edit_account_code);
        edit_alipay_name = (EditText) findViewById(R.id.edit_alipay_name);
        edit_alipay_tel = (EditText) findViewById(R.id.edit_alipay_tel);
        edit_alipay_idnum = (EditText) findViewById(R.id.edit_alipay_idnum);
        ((Button) findViewById(R.id.btn_next)).setOnClickListener(this);

        // Each register type shows the fields it needs.
        show(R.id.linear_account_code, registerType == 10);
        show(R.id.linear_alipay, registerType == 16);
        show(R.id.linear_social, registerType == 1);
        show(R.id.linear_underline, registerType == 8);
        show(R.id.linear_common, registerType != 16);
        if (registerType == 10) {
            edit_account_code.setOnFocusChangeListener(new AccountCodeFocusListener(this));
        }
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
    }

    private void show(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Puts the focus (and the soft keyboard) on the given field. */
    void getFocus(EditText edit) {
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
    }

    /** A tip above the form, closed by its own button. */
    void showTip(String text) {
        View view = getLayoutInflater().inflate(R.layout.res_tip_pop_one, null);
        ((TextView) view.findViewById(R.id.textTips)).setText(text);
        tipWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.btnOk).setOnClickListener(new TipDismissClickListener(this));
        tipWindow.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_next) {
            return;
        }
        if (registerType == 16) {
            if (edit_alipay_name.getText().length() == 0 || edit_alipay_idnum.getText().length() == 0
                    || edit_alipay_tel.getText().length() != 11) {
                showTip("请填写姓名、身份证号和11位手机号");
                return;
            }
            RegisterPrefs.getInstance(this).setUserName(edit_alipay_name.getText().toString());
            RegisterPrefs.getInstance(this).setIdNumber(edit_alipay_idnum.getText().toString());
            RegisterPrefs.getInstance(this).setTel(edit_alipay_tel.getText().toString());
            startActivity(new Intent(this, ZmxyRegisterActivity.class));
            return;
        }
        String name = edit_name.getText().toString().trim();
        String idNumber = edit_idnumber.getText().toString().trim();
        String tel = edit_tel.getText().toString().trim();
        if (name.length() == 0 || idNumber.length() == 0) {
            showTip("请填写姓名和证件号码");
            return;
        }
        if (tel.length() != 11) {
            showTip("请输入11位手机号");
            return;
        }
        if (registerType == 10 && edit_account_code.getText().length() == 0) {
            Toast.makeText(this, "请先输入邀请码", Toast.LENGTH_LONG).show();
            return;
        }
        RegisterPrefs prefs = RegisterPrefs.getInstance(this);
        prefs.setUserName(name);
        prefs.setIdNumber(idNumber);
        prefs.setTel(tel);
        if (registerType == 13) {
            // the UnionPay card: the portal first hands out the request the bank's page is opened with
            Map<String, String> bank = new HashMap<String, String>();
            bank.put("bindType", bindType);
            bank.put("username", name);
            bank.put("phone", tel);
            bank.put("idnumber", idNumber);
            httpManger.sendEncryptedRequest(2710, bank);
            return;
        }
        if (registerType == 20) {
            Intent intent = new Intent(this, RegisterUnionPayNewActivity.class);
            intent.putExtra("edit_unionpaynew_username", name);
            intent.putExtra("edit_unionpaynew_mobile", tel);
            intent.putExtra("edit_unionpaynew_idnumber", idNumber);
            intent.putExtra("edit_unionpaynew_idtype", "1");
            intent.putExtra("register_bind_type", bindType);
            intent.putExtra("register_type", registerType);
            startActivity(intent);
            return;
        }
        if (registerType == 14) {
            startActivity(new Intent(this, RegisterChinaUniconFirst.class));
            return;
        }
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("phone", tel);
        param.put("bindType", bindType);
        if (registerType == 9999) {
            // the password reset without the old phone: the portal finds the account by name and ID number
            param.put("userName", name);
            param.put("idNumber", idNumber);
        }
        httpManger.sendEncryptedRequest(503, param);
    }

    @Override
    public void onPostHandle(int requestType, Object obj, boolean ok, int messageStatus, String msgStr) {
        super.onPostHandle(requestType, obj, ok, messageStatus);
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (!ok) {
            if (msgStr != null && !"".equals(msgStr)) {
                Toast.makeText(this, msgStr, Toast.LENGTH_LONG).show();
            }
            return;
        }
        if (requestType == 503 && messageStatus == 0) {
            if (registerType == 9999) {
                // the account whose password the last step sets (RegisterOnLineFourthActivity reads it)
                RegisterPrefs.getInstance(this).setBackPasswordUserId(((JSONObject) obj).optString("userId"));
            }
            Intent data = getIntent();
            Intent intent = new Intent(this, RegisterOnLineThirdActivity.class);
            intent.putExtra("register_type", registerType);
            intent.putExtra("register_tel", edit_tel.getText().toString().trim());
            intent.putExtra("register_bind_type", bindType);
            intent.putExtra("nfctype", nfcType);
            if (registerType == 10) {
                intent.putExtra("activeCode", edit_account_code.getText().toString());
                intent.putExtra("accountIdNumber", edit_idnumber.getText().toString().trim());
            }
            if (registerType == 1) {
                intent.putExtra("REGISTER_SOCIAL_NUM", edit_social_num.getText().toString());
            }
            if (registerType == 8) {
                intent.putExtra("register_underline_name", edit_name.getText().toString().trim());
                intent.putExtra("register_underline_pass", edit_underline_pass.getText().toString());
                intent.putExtra("underLinePicId", data.getStringExtra("underLinePicId"));
            }
            startActivity(intent);
        } else if (requestType == 2710 && messageStatus == 0) {
            JSONObject json = (JSONObject) obj;
            String retCode = json.optString("retCode");
            if ("1".equals(retCode) || "2".equals(retCode)) {
                Toast.makeText(this, "1".equals(retCode) ? "账号已经被注册" : "同一身份证一天只能最多注册3次", Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(new Intent(this, RegisterUnionPayWebActivity.class)
                    .putExtra("retParam", json.optString("retParam"))
                    .putExtra("partnerFlowNo", json.optString("partnerFlowNo"))
                    .putExtra("edit_unionpay_name", edit_name.getText().toString().trim())
                    .putExtra("edit_unionpay_tel", edit_tel.getText().toString().trim())
                    .putExtra("edit_unionpay_idnum", edit_idnumber.getText().toString().trim())
                    .putExtra("register_type", registerType)
                    .putExtra("register_tel", edit_tel.getText().toString().trim())
                    .putExtra("register_bind_type", bindType));
        } else if (requestType == 2965 && messageStatus == 0) {
            startActivity(new Intent(this, RegisterOnLineThirdActivity.class)
                    .putExtra("register_type", registerType)
                    .putExtra("register_tel", edit_alipay_tel.getText().toString())
                    .putExtra("register_bind_type", bindType));
        }
    }

    /** A plain message dialog whose button closes it. */
    void showDialog(String message) {
        Dialog dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.uncompleteddialog, null);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(message);
        view.findViewById(R.id.btn).setOnClickListener(new DismissClickListener(this, dialog));
        dialog.setContentView(view);
        dialog.show();
    }
}
