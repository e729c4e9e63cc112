/*
 * Handler that turns a message with what 0 into an encrypted request. The request is built from
 * the auth code the message carries and from the activity's identity fields; other message codes
 * are ignored.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * 认证码handler
 */
class AuthCodeHandler extends Handler {
    final RegisterOnLineSecondActivity activity;

    AuthCodeHandler(RegisterOnLineSecondActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            default:
                break;

            case 0:
                // obj must be a String, or this cast throws ClassCastException.
                String alipaySecurityId = (String) message.obj;

                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("authCode", alipaySecurityId);
                // Name, phone and ID number are read from the activity's fields when the message
                // is handled, not when it was sent.
                parameters.put("userName", activity.edit_alipay_name.getText().toString());
                parameters.put("mobileNum", activity.edit_alipay_tel.getText().toString());
                parameters.put("idNum", activity.edit_alipay_idnum.getText().toString());

                activity.httpManger.sendEncryptedRequest(2965, parameters);

                break;
        }
    }
}
