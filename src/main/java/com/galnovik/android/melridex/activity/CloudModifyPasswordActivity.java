package com.galnovik.android.melridex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.operate.setting.ModifyPasswordOperate;
import com.melridex.client.exception.MelridexServerException;

/**
 * The change-password screen of the settings: current, new and repeated password, sent as
 * action 65.
 */
public class CloudModifyPasswordActivity extends BaseHttpActivity implements View.OnClickListener {

    private ModifyPasswordOperate modifyPasswordOperate;
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = MelridexContext.application;
        setContentView(R.layout.ls_activity_modify_password);
        oldPassword = (EditText) findViewById(R.id.lw_old_password);
        newPassword = (EditText) findViewById(R.id.lw_new_password);
        confirmPassword = (EditText) findViewById(R.id.lw_confirm_password);
        findViewById(R.id.lw_modify_submit).setOnClickListener(this);
        findViewById(R.id.lw_btn_head_left).setOnClickListener(this);
        modifyPasswordOperate = new ModifyPasswordOperate(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lw_modify_submit) {
            modifyPasswordOperate.modify(oldPassword.getText().toString(), newPassword.getText().toString(),
                    confirmPassword.getText().toString());
        } else if (v.getId() == R.id.lw_btn_head_left) {
            finish();
        }
    }

    @Override
    public void onResponse(int id, Bundle oData, boolean success, String path, Object result,
            MelridexServerException e) {
        if (id == 65) {
            modifyPasswordOperate.onResponse(id, oData, success, path, result, e);
        }
    }

    @Override
    public void initMHandler() {
    }
}
