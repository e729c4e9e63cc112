package com.mivaro.mobile.epa.paypwdmanager.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.mivaro.mobile.epa.paypwdmanager.R;
import com.sensetime.liveness.silent.util.ISTLive;
import com.sensetime.liveness.silent.util.STLiveProxy;

/**
 * Manual reset where the user proves himself by a live face shot first, then sets the new password
 * as the ID guide does.
 */
public class PayPwdFaceShootGuideActvity extends PayPwdIdVerifyGuideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText(R.string.ppm_sdk_face_shoot_title);
    }

    @Override
    protected void startVerify() {
        STLiveProxy.getInstance().toSTLive(this, new ISTLive() {
            @Override
            public void confirm() {
                PayPwdFaceShootGuideActvity.super.startVerify();
            }
        });
    }
}
