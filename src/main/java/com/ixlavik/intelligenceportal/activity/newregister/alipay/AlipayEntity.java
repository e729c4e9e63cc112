package com.ixlavik.intelligenceportal.activity.newregister.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.alipay.sdk.app.AuthTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Alipay account authorisation for the second-step check: builds the signed auth request from the
 * keys the portal hands out (2308), runs the Alipay SDK's AuthTask off the main thread and posts the
 * auth code to the caller's handler (what 0, obj the code; what 1 when the user or Alipay refused).
 */
public class AlipayEntity {
    private final Activity activity;
    private final String privateKey;
    private final String appId;
    private final String pid;
    private final Handler handler;

    private AlipayEntity(Activity activity, String privateKey, String appId, String pid, Handler handler) {
        this.activity = activity;
        this.privateKey = privateKey;
        this.appId = appId;
        this.pid = pid;
        this.handler = handler;
    }

    public static AlipayEntity getInstance(Activity activity, String privateKey, String appId, String pid,
            Handler handler) {
        return new AlipayEntity(activity, privateKey, appId, pid, handler);
    }

    public void auth() {
        final String authInfo;
        try {
            authInfo = buildAuthInfo();
        } catch (Exception e) {
            handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new AuthTask(activity).authV2(authInfo, true);
                String authCode = null;
                if (result != null && "9000".equals(result.get("resultStatus"))) {
                    String body = result.get("result");
                    if (body != null && body.contains("result_code=200")) {
                        authCode = valueOf(body, "auth_code");
                    }
                }
                Message msg = handler.obtainMessage(authCode != null ? 0 : 1, authCode);
                handler.sendMessage(msg);
            }
        }).start();
    }

    private String buildAuthInfo() throws Exception {
        String content = "apiname=com.alipay.account.auth&app_id=" + appId + "&app_name=mc&auth_type=AUTHACCOUNT"
                + "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=" + pid
                + "&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2&target_id="
                + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(content.getBytes("UTF-8"));
        String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        return content + "&sign=" + URLEncoder.encode(sign, "UTF-8");
    }

    private static String valueOf(String body, String name) {
        for (String pair : body.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }
}
