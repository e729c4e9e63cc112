/*
 * Changes the signed-in user's password. onClick validates the three fields and sends old, new and
 * repeated passwords as encrypted request 291, and onPostHandle handles the reply. On success, if
 * the stored blnRemindPas preference is 0, it rewrites encrypted credential entries in the
 * "spName" preferences from the new password kept in text_new_psw. Leaving through the back button
 * or the title bar's left button logs a module-exit record before finishing.
 */
package com.ixlavik.intelligenceportal.activity.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal.utils.Md5Util;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 *
 * 个人信息——修改密码
 *
 */
public class SettingModPswActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout btn_left;
    private RequestSender http;
    private TextView titleName;
    private Button confirm_mod_psw;
    private Context context;
    private EditText current_psw;
    private EditText new_psw;
    private EditText confirm_new_psw;
    private SharedPreferences sp;
    /**
     * The three text fields are kept between the click and the reply, because onPostHandle derives
     * the stored credentials from text_new_psw.
     */
    private String text_current_psw;
    private String text_new_psw;
    private String text_confirm_new_psw;
    private int blnRemindPas;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_mod_password);
        context = this;
        initView();
        setListener();
        // onPostHandle reads and edits sp on success, so it must be opened here in onCreate.
        sp=this.getSharedPreferences("spName", Context.MODE_PRIVATE);
        http = new RequestSender(this,mHandler);
        updateStatusBar(findViewById(R.id.layout),getResources().getColor(R.color.titlebar_bgcolor),true);
    }
    private void initView() {
        btn_left = (RelativeLayout)findViewById(R.id.btn_left);
        titleName = (TextView)findViewById(R.id.text_title);
        current_psw = (EditText)findViewById(R.id.current_psw);
        new_psw = (EditText)findViewById(R.id.new_psw);
        confirm_new_psw = (EditText)findViewById(R.id.confirm_new_psw);
        confirm_mod_psw = (Button)findViewById(R.id.confirm_mod_psw);
        titleName.setText(R.string.setting_mp_title);
    }
    private void setListener() {
        btn_left.setOnClickListener(this);
        confirm_mod_psw.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        if (ClickFilter.isFastClick()) {
            return;
        }
        switch(view.getId()){
            case R.id.confirm_mod_psw:
                text_current_psw = current_psw.getText().toString();
                text_new_psw = new_psw.getText().toString();
                text_confirm_new_psw = confirm_new_psw.getText().toString();
                // Checks run in a fixed order and stop at the first failure. Current, new and
                // confirm must each be non-empty, then new must have at least 6 characters, then
                // new and confirm must match. For example, a new password "abc12" fails the length
                // check even when confirm matches.
                if (TextUtils.isEmpty(text_current_psw)||TextUtils.isEmpty(text_new_psw) || TextUtils.isEmpty(text_confirm_new_psw)) {
                    if(TextUtils.isEmpty(text_current_psw)){
                        Toast.makeText(context, "请输入当前密码", Toast.LENGTH_SHORT).show();
                        return;
                    }else if(TextUtils.isEmpty(text_new_psw)){
                        Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
                        return;
                    } else if(TextUtils.isEmpty(text_confirm_new_psw)){
                        Toast.makeText(context, "请输入确认密码", Toast.LENGTH_SHORT).show();
                        return ;
                    }
                }else if(text_new_psw.length()<6){
                    Toast.makeText(this, getResources().getString(R.string.password_format_wrong), Toast.LENGTH_LONG).show();
                    return;
                } else if(!text_new_psw.equals(text_confirm_new_psw))
                {
                    Toast.makeText(context, "新密码两次输入内容不一致 ", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only when every check passed; the values go into the map as typed, under
                // oldPwd, newPwd and repeatNewPwd.
                Map inputParam = new HashMap();
                inputParam.put("oldPwd",text_current_psw);
                inputParam.put("newPwd",text_new_psw);
                inputParam.put("repeatNewPwd",text_confirm_new_psw);
                LogUtil.debug("LOGIN_RESET_PASSWORD", SettingModPswActivity.class.getName()+IpApplication.getInstance().getUserId_2());
                http.sendEncryptedRequest(291,inputParam);
                // The progress dialog is shown after sending and closed at the start of
                // onPostHandle.
                if(mPopupDialog!=null&& !mPopupDialog.isShowing()){
                    mPopupDialog.show();
                }
                break;

            case R.id.btn_left:
                    // Both exits, this button and onBackPressed, record the same module-exit event
                    // before finishing.
                    RecordManager.getInstance(SettingModPswActivity.this).addModuleInOrOut(false,"", "modifyPas", "退出修改密码");
                    finish();
                break;
        }
    }


    /**
     * @param reqeustCode        发起请求时的代码，对应哪个请求
     * @param result             返回的服务端数据
     * @param ok                 是否请求成功
     * @param resultCode         返回响应中的结果代码，根据需要指定不同含义
     * @param errorMsg           服务端返回的提示信息
     */
    @Override
    public void onPostHandle(int reqeustCode, Object result, boolean ok, int resultCode,String errorMsg) {
        if(mPopupDialog!=null&&mPopupDialog.isShowing()){
            mPopupDialog.dismiss();
        }
        if(ok){
            if (reqeustCode == 291) {//修改密码
                // An empty server message is replaced by the default success text; otherwise the
                // server's own message is shown.
                if("".equals(errorMsg)){
                    errorMsg= "修改密码成功";
                }
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                // The default of 1 means that when the preference is absent, the credential
                // refresh below is skipped.
                blnRemindPas = sp.getInt("blnRemindPas", 1);
                SharedPreferences.Editor ed = sp.edit();

                // 更新加密保存的密码信息
                if (blnRemindPas == 0) {
                    // Most entries are derived from the new password, salted-hashed once or twice
                    // and encrypted with a key derived from defaultKey. The "password" and
                    // password4Key entries get fresh random UUIDs instead. commit writes them
                    // synchronously before the screen finishes.
                    ed.putString(AppConstants.sessionLoginKey, CipherUtil.encrypt(Md5Util.md5Salted(text_new_psw), AppConstants.defaultKey));
                    ed.putString("password", CipherUtil.encrypt(UUID.randomUUID().toString(), AppConstants.defaultKey));

                    ed.putString(AppConstants.passwordKey, CipherUtil.encrypt(Md5Util.md5Salted(Md5Util.md5Salted(text_new_psw)),
                            Md5Util.md5Salted(Md5Util.md5Salted(AppConstants.defaultKey))));
                    ed.putString(AppConstants.password3Key, CipherUtil.encrypt(Md5Util.md5Salted(text_new_psw),
                            Md5Util.md5Salted(AppConstants.defaultKey)));
                    ed.putString(AppConstants.password4Key, CipherUtil.encrypt(UUID.randomUUID().toString(),
                            Md5Util.md5Salted(AppConstants.defaultKey)));

                    ed.commit();

                }
                // The screen closes on success whether or not the credentials were refreshed.
                finish();
            }
        }else{
            // On failure the screen stays open. An empty message gives the network-failure toast;
            // otherwise the server's text is shown.
            if("".equals(errorMsg)){
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Back behaves like the left button: it records the exit and finishes without calling
        // super.
        RecordManager.getInstance(SettingModPswActivity.this).addModuleInOrOut(false,"", "modifyPas", "退出修改密码");
        finish();
    }
}
