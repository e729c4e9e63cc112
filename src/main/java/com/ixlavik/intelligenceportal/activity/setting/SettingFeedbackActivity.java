/*
 * Collects feedback text and, for users whose real-name state is not "0", an optional contact
 * phone number. It posts them as encrypted request 292 through a RequestSender built with the base
 * activity's handler. The reply comes back in onPostHandle, which closes the progress dialog and,
 * on success, reports it and finishes the screen.
 */
package com.ixlavik.intelligenceportal.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.InputValidator;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 意见反馈
 *
 */
public class SettingFeedbackActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout btn_left;
    private RequestSender http;
    private TextView titleName;
    private EditText edit_feedback;
    private Button btn_feedback;
    private EditText editContact;
    private LinearLayout linearcontact;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_feedback);
        initView();
        setListener();
        http = new RequestSender(this,mHandler);
        updateStatusBar(findViewById(R.id.layout),getResources().getColor(R.color.titlebar_bgcolor),true);
    }
    private void initView() {
        btn_left = (RelativeLayout)findViewById(R.id.btn_left);
        titleName = (TextView)findViewById(R.id.text_title);
        edit_feedback = (EditText)findViewById(R.id.edit_feedback);
        btn_feedback = (Button)findViewById(R.id.btn_feedback);
        editContact = (EditText)findViewById(R.id.editcontact);
        titleName.setText(R.string.setting_fb_title);
        titleName.setTextColor(getResources().getColor(R.color.color_first_title));

        linearcontact = (LinearLayout)findViewById(R.id.linearcontact);
        // State "0" hides the contact field. onClick checks the same state, so text in a hidden
        // field is never sent.
        if("0".equals(IpApplication.getInstance().getRealNameState()))
        {
            linearcontact.setVisibility(View.GONE);
        }
        else
        {
            linearcontact.setVisibility(View.VISIBLE);
        }

    }

    private void setListener() {

        btn_left.setOnClickListener(this);
        btn_feedback.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        switch(view.getId()){
            case R.id.btn_feedback:{
                String mFeedBack = edit_feedback.getText().toString();
                // Only an empty string is refused, so text made only of spaces is still sent.
                if (mFeedBack==null||"".equals(mFeedBack)) {
                    Toast.makeText(this, "请正确填写反馈意见", Toast.LENGTH_SHORT).show();
                }else {
                    Map inputParam = new HashMap();
                    // All three send paths put the text under "contend" and differ only in
                    // extrainfo. It is empty for state "0" or an empty contact, and holds the
                    // contact text when InputValidator accepts it as a phone number. Any other
                    // contact text is refused with a toast and nothing is sent.
                    if("0".equals(IpApplication.getInstance().getRealNameState()))
                    {
                        // The progress dialog is shown only if it exists and is not already
                        // visible.
                        if(mPopupDialog!=null&&!mPopupDialog.isShowing()){
                            mPopupDialog.show();
                        }
                        inputParam.put("contend",mFeedBack);
                        inputParam.put("extrainfo","");
                        http.sendEncryptedRequest(292,inputParam);
                    }
                    else {

                        if(editContact.getText().toString()==null|| ("").equals(editContact.getText().toString()))
                        {
                            if(mPopupDialog!=null&& !mPopupDialog.isShowing()){
                                mPopupDialog.show();
                            }
                            inputParam.put("contend",mFeedBack);
                            inputParam.put("extrainfo","");
                            http.sendEncryptedRequest(292,inputParam);
                        }
                        else if(InputValidator.isValidPhone(editContact.getText().toString()))
                        {
                            if(mPopupDialog!=null&& !mPopupDialog.isShowing()){
                                mPopupDialog.show();
                            }
                            inputParam.put("contend",mFeedBack);
                            inputParam.put("extrainfo",editContact.getText().toString());
                            http.sendEncryptedRequest(292,inputParam);
                        }
                        else
                        {
                            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
            case R.id.btn_left:{
                finish();
                break;
            }
        }
    }

    @Override
    public void onPostHandle(int reqeustCode, Object result, boolean ok, int resultCode,String errorMsg) {
        super.onPostHandle(reqeustCode, result, ok, resultCode);
        // The dialog is dismissed for every reply, success or failure.
        if(mPopupDialog!=null&&mPopupDialog.isShowing()){
            mPopupDialog.dismiss();
        }
        // On success only request 292 is acted on, while any failure shows the network toast
        // whatever the request code.
        if(ok){
            if (reqeustCode == 292) {//意见反馈
                Toast.makeText(this, "意见反馈成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }else{
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
        }
    }

}
