/*
 * Asks the server to text a verification code to the mobile number in the "userinfo" JSON extra,
 * then collects a six-character code typed into six single-character boxes. The verificationCode
 * array holds the entered characters; updateFocus copies it into the boxes and moves focus to the
 * first empty one. The text watcher and the delete key change that array. Request 2306 sends the
 * SMS; when it succeeds, a three-minute countdown blocks resending. Request 2307 submits the code,
 * and on success the app goes to its main screen.
 */
package com.ixlavik.intelligenceportal.activity.verification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VerificationSmsActivity extends BaseActivity implements View.OnClickListener {

    // 返回按钮
    private RelativeLayout layoutBack;
    // 标题
    private TextView textTitle;
    private TextView textOtherVerify;
    private TextView textSmsInfo;
    private Button btnConfirm;
    // 倒计时
    private Timer mTimer;
    /**
     * True from the moment a send request is issued until that request fails or the countdown
     * finishes; while true, sendSmsForCheck returns at once.
     */
    private boolean isWaiting = false;
    /**
     * Seconds and minutes left in the countdown; startWaiting resets them, and the timer changes
     * them only on the UI thread.
     */
    private int recLen;
    private int minLen;

    /**
     * One entry per box, "" meaning empty; sendRequestConfirm builds the submitted code from this
     * array, not from the boxes' text.
     */
    private String[] verificationCode = new String[] { "", "", "", "", "", "" };
    // verification edit text
    private EditText edtCode1;
    private EditText edtCode2;
    private EditText edtCode3;
    private EditText edtCode4;
    private EditText edtCode5;
    private EditText edtCode6;
    // current input code
    private EditText currentCode;
    /**
     * Holds the six boxes in order, so textList.get(i) is the box for verificationCode[i]; initRes
     * fills it.
     */
    private List<EditText> textList = new ArrayList<EditText>();

    private String userInfo;

    RequestSender http = new RequestSender(this, mHandler);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userInfo = getIntent().getStringExtra("userinfo");
        setContentView(R.layout.verification_sms);
        initRes();
        // The first code is requested as soon as the screen opens, so the countdown starts without
        // a tap.
        sendSmsForCheck();
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
    }

    /**
     * Counts down from 02分59秒 to 00分00秒 at one step per second. On the 181st tick, about three
     * minutes in, it shows the resend prompt and stops the timer.
     */
    private void startWaiting() {
        isWaiting = true;
        recLen = 60;
        minLen = 2;
        mTimer = new Timer();
        // A delay of 0 makes the first tick immediate, so 02分59秒 shows at once; later ticks follow
        // every 1000 ms.
        mTimer.schedule(new TimerTask() {
            String time = null;

            public void run() {
                // TimerTask runs on the Timer's own thread, so both the counting and the TextView
                // update are moved to the UI thread.
                runOnUiThread(new Runnable() { // UI thread
                    @Override
                    public void run() {
                        recLen--;
                        // Seconds have passed zero in the last minute, for example minLen 0 and
                        // recLen -1, so the countdown ends and resending is allowed again.
                        if (recLen < 0 && minLen == 0) {
                            textSmsInfo.setText("重新发送验证码");
                            mTimer.cancel();
                            isWaiting = false;
                            return;
                        }
                        // Minute rollover: with minLen 2 and recLen -1 this becomes minLen 1 and
                        // recLen 59, shown as 01分59秒.
                        if (recLen == -1) {
                            minLen--;
                            recLen = 59;
                        }
                        // Each part is zero-padded to two digits, so minLen 1 and recLen 5 give
                        // "01分05秒后可重新发送验证码".
                        time = (minLen < 10 ? "0" + minLen : minLen) + "分"
                                + (recLen < 10 ? "0" + recLen : recLen) + "秒后可重新发送验证码";
                        textSmsInfo.setText(time);
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The delete key clears the last filled slot through back(); the event is still passed to
        // the default handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // Scans from the end and clears only the last non-empty entry. With "1","2","3","","","",
        // index 2 becomes "".
        for (int i = verificationCode.length - 1; i >= 0; i--) {
            if (!verificationCode[i].equals("")) {
                verificationCode[i] = "";
                break;
            }
        }
        updateFocus();
    }

    private void editInput(String input) {
        // Puts the character into the first empty slot. When all six are full it overwrites the
        // last one, so a seventh character replaces the sixth.
        for (int i = 0; i < verificationCode.length; i++) {
            if (verificationCode[i].equals("") || i == (verificationCode.length - 1)) {
                verificationCode[i] = input;
                break;
            }
        }
        updateFocus();
    }

    private void updateFocus() {
        // Raising isEditing makes the text watcher ignore the setText calls below, so copying the
        // array into the boxes does not feed back into editInput.
        isEditing = true;
        for (int i = 0; i < verificationCode.length; i++) {
            if (!textList.get(i).getText().equals(verificationCode[i])) {
                // The box text is rewritten from the array, which keeps the boxes matching
                // verificationCode.
                textList.get(i).setText(verificationCode[i]);
            }
            // Focus goes to the first empty box, or to the sixth box when every box is filled.
            if (verificationCode[i].equals("") || i == (verificationCode.length - 1)) {
                EditText focus = textList.get(i);
                if (!focus.isFocused()) {
                    focus.requestFocus();
                    focus.requestFocusFromTouch();
                }
                if (i == (verificationCode.length - 1)) {
                    // In the sixth box the cursor is moved after its character, so the next
                    // character typed replaces the end of that box's text.
                    focus.setSelection(focus.getText().length());
                }
                break;
            }
        }
        isEditing = false;
    }

    private EditText findFocus() {
        EditText focus;
        String code1 = edtCode1.getText().toString();
        String code3 = edtCode3.getText().toString();
        String code4 = edtCode4.getText().toString();

        if (code1.length() == 0) {
            focus = edtCode1;
        } else if (code1.length() == 0) {
            focus = edtCode2;
        } else if (code3.length() == 0) {
            focus = edtCode3;
        } else if (code4.length() == 0) {
            focus = edtCode4;
        } else {
            focus = edtCode5;
        }

        return focus;
    }

    private void preFocus() {
        // Moves currentCode one box back from edtCode2 to edtCode5. From edtCode1 or edtCode6
        // nothing changes.
        if (currentCode.equals(edtCode1)) {

        } else if (currentCode.equals(edtCode2)) {
            edtCode1.requestFocus();
            currentCode = edtCode1;
        } else if (currentCode.equals(edtCode3)) {
            edtCode2.requestFocus();
            currentCode = edtCode2;
        } else if (currentCode.equals(edtCode4)) {
            edtCode3.requestFocus();
            currentCode = edtCode3;
        } else if (currentCode.equals(edtCode5)) {
            edtCode4.requestFocus();
            currentCode = edtCode4;
        }
    }

    private void nextFocus() {
        // Moves currentCode one box forward from edtCode1 to edtCode4. From edtCode5 or edtCode6
        // nothing changes.
        if (currentCode.equals(edtCode1)) {
            edtCode2.requestFocus();
            currentCode = edtCode2;
        } else if (currentCode.equals(edtCode2)) {
            edtCode3.requestFocus();
            currentCode = edtCode3;
        } else if (currentCode.equals(edtCode3)) {
            edtCode4.requestFocus();
            currentCode = edtCode4;
        } else if (currentCode.equals(edtCode4)) {
            edtCode5.requestFocus();
            currentCode = edtCode5;
        } else if (currentCode.equals(edtCode5)) {

        }
    }

    /**
     * Returning false from onCreateActionMode stops the text-selection action mode from starting.
     * Together with setLongClickable(false), this removes the copy and paste menu from the boxes.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }
    };

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Tracker.onFocusChange(v, hasFocus);
            if (hasFocus) {
                // Posting defers updateFocus until the current focus change has finished. Tapping
                // any box therefore sends focus back to the first empty box.
                mHandler.post(mUpdateFocus);
            }
        }
    };

    private Runnable mUpdateFocus = new Runnable() {

        @Override
        public void run() {
            updateFocus();

        }
    };

    /** 标记编辑状态 */
    private boolean isEditing = false;
    private TextWatcher mTextWater = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skips the changes made by updateFocus itself.
            if (isEditing) {
                return;
            }
            // One character typed into the focused box goes into the array through editInput,
            // which then advances focus.
            if (s.toString().length() == 1) {
                editInput(s.toString());
            } else if (s.toString().length() == 0) {
                // An emptied box clears only the last slot; clearing other slots is handled
                // through the delete key and back().
                if (!verificationCode[verificationCode.length - 1].equals("")) {
                    verificationCode[verificationCode.length - 1] = "";
                }
            }
        }
    };

    private void initRes() {
        edtCode1 = (EditText) findViewById(R.id.verification_edt_1);
        edtCode2 = (EditText) findViewById(R.id.verification_edt_2);
        edtCode3 = (EditText) findViewById(R.id.verification_edt_3);
        edtCode4 = (EditText) findViewById(R.id.verification_edt_4);
        edtCode5 = (EditText) findViewById(R.id.verification_edt_5);
        edtCode6 = (EditText) findViewById(R.id.verification_edt_6);

        // Applies the selection callback and the disabled long click to each of the six boxes.
        edtCode1.setCustomSelectionActionModeCallback(actionModeCallback);
        edtCode2.setCustomSelectionActionModeCallback(actionModeCallback);
        edtCode3.setCustomSelectionActionModeCallback(actionModeCallback);
        edtCode4.setCustomSelectionActionModeCallback(actionModeCallback);
        edtCode5.setCustomSelectionActionModeCallback(actionModeCallback);
        edtCode6.setCustomSelectionActionModeCallback(actionModeCallback);

        edtCode1.setLongClickable(false);
        edtCode2.setLongClickable(false);
        edtCode3.setLongClickable(false);
        edtCode4.setLongClickable(false);
        edtCode5.setLongClickable(false);
        edtCode6.setLongClickable(false);

        textList.add(edtCode1);
        textList.add(edtCode2);
        textList.add(edtCode3);
        textList.add(edtCode4);
        textList.add(edtCode5);
        textList.add(edtCode6);
        textTitle = (TextView) findViewById(R.id.text_title);
        layoutBack = (RelativeLayout) findViewById(R.id.btn_left);
        textTitle.setText("安全校验");

        textOtherVerify = (TextView) findViewById(R.id.verification_other);
        textSmsInfo = (TextView) findViewById(R.id.verification_smsinfo);
        btnConfirm = (Button) findViewById(R.id.verification_confirm);

        btnConfirm.setOnClickListener(this);
        textSmsInfo.setOnClickListener(this);
        textOtherVerify.setOnClickListener(this);
        layoutBack.setOnClickListener(this);

        edtCode1.addTextChangedListener(mTextWater);
        edtCode2.addTextChangedListener(mTextWater);
        edtCode3.addTextChangedListener(mTextWater);
        edtCode4.addTextChangedListener(mTextWater);
        edtCode5.addTextChangedListener(mTextWater);
        edtCode6.addTextChangedListener(mTextWater);

        edtCode1.setOnFocusChangeListener(mOnFocusChangeListener);
        edtCode2.setOnFocusChangeListener(mOnFocusChangeListener);
        edtCode3.setOnFocusChangeListener(mOnFocusChangeListener);
        edtCode4.setOnFocusChangeListener(mOnFocusChangeListener);
        edtCode5.setOnFocusChangeListener(mOnFocusChangeListener);
        edtCode6.setOnFocusChangeListener(mOnFocusChangeListener);

        // The first box takes focus and the soft keyboard is requested for it, so typing can begin
        // right away.
        currentCode = edtCode1;
        currentCode.setEnabled(true);
        currentCode.requestFocus();
        currentCode.requestFocusFromTouch();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                currentCode, 0);
    }

    @Override
    public void onDestroy() {
        try {
            // Cancelling the timer stops further countdown ticks from posting UI updates after the
            // activity is destroyed.
            if (mTimer != null) {
                mTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        case R.id.verification_other:
            // 其他验证
            Intent intent = new Intent(this, VerificationTypeActivity.class);
            // The same userinfo JSON is passed on to the other verification screen.
            intent.putExtra("userinfo", userInfo);
            startActivity(intent);
            break;

        case R.id.verification_smsinfo:
            // 发送验证码
            sendSmsForCheck();
            break;

        case R.id.verification_confirm:
            // 验证
            sendRequestConfirm();
            break;
        case R.id.verification_front:
            // 对焦
            currentCode.requestFocus();
            currentCode.requestFocusFromTouch();
            break;
        }
    }

    private void sendLogin() {
        // 进入主界面
        IpApplication.getInstance().intentToMain();
    }

    private void sendSmsForCheck() {
        // 验证手机 短信
        if (isWaiting) {
            // 正在等待 不能再触发发送短信事件
            return;
        }
        try {
            Map<String, String> params = new HashMap<String, String>();
            JSONObject obj = new JSONObject(userInfo);
            // The phone number is the "mobile" field of the userinfo JSON. optString gives "" when
            // that field is missing.
            params.put("phone", obj.optString("mobile"));
            http.sendEncryptedRequest(2306, params);
            if (mPopupDialog != null && !mPopupDialog.isShowing()) {
                mPopupDialog.show();
            }
            // isWaiting is set only after the request is sent, so repeat taps are blocked before
            // the reply arrives. If parsing throws, it stays false and a later tap can retry.
            isWaiting = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRequestConfirm() {
        try {
            String code = "";
            // Joins the six entries in order. Any empty entry shows an error toast and nothing is
            // sent, so only a full six-character code is submitted.
            for (int i = 0; i < verificationCode.length; i++) {
                if (verificationCode[i].equals("")) {
                    Toast.makeText(this, "验证码输入不合法", Toast.LENGTH_SHORT).show();
                    return;
                }
                code += verificationCode[i];
            }
            Map<String, String> params = new HashMap<String, String>();
            JSONObject obj = new JSONObject(userInfo);
            params.put("phone", obj.optString("mobile"));
            params.put("smsidcode", code);
            http.sendEncryptedRequest(2307, params);
            if (mPopupDialog != null && !mPopupDialog.isShowing()) {
                mPopupDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPostHandle(int request, Object data, boolean status, int errorCode, String msg) {
        super.onPostHandle(request, data, status, errorCode, msg);
        // The loading dialog shown by either request is closed for every result, successful or
        // not.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (status) {
            switch (request) {
            case 2306:
                // The countdown starts only after the server accepts the send request.
                startWaiting();
                break;
            case 2307:
                sendLogin();
                break;
            }

        } else {
            switch (request) {
            case 2306:
                // Error code -10001 gets the network-connection message. Other failures show the
                // server's message, or a default text when that message is empty.
                if (errorCode == -10001) {
                    Toast.makeText(this, "连接失败，请检查您的网络设置", Toast.LENGTH_SHORT).show();
                } else {
                    if (msg != null && !msg.equals("")) {
                        Toast.makeText(this, msg + "", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "验证码发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
                // Clearing isWaiting after a failed send lets the user tap the SMS info text to
                // try again immediately.
                isWaiting = false;
                break;
            case 2307:
                if (errorCode == -10001) {
                    Toast.makeText(this, "连接失败，请检查您的网络设置", Toast.LENGTH_SHORT).show();
                } else {
                    if (msg != null && !msg.equals("")) {
                        Toast.makeText(this, msg + "", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "短信验证失败，请重新验证。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }
}
