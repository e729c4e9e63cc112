/*
 * Offers two ways to verify the user named in the "userinfo" JSON extra, and routes each server
 * reply by message id in onPostHandle. Each route sends an encrypted request through RequestSender
 * and shows mPopupDialog, which every reply dismisses. The account route sends 2308 and stores the
 * returned account fields in RegisterPrefs. It then runs AlipayEntity.auth(), whose auth code
 * reaches alipayHandler and goes out as 2309. The face route sends 2348, passes the returned url
 * and bizNo to ServiceFactory, and its callback sends 2349 with currentCertifyId. A success reply
 * to 2309, or a 2349 result of "0", opens the main screen.
 */
package com.ixlavik.intelligenceportal.activity.verification;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.newregister.alipay.AlipayEntity;
import com.ixlavik.intelligenceportal.auth.ZmxyHelper;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerificationTypeActivity extends BaseActivity implements View.OnClickListener {
    public static final int VERIFICATION_ALIPAY = 0;
    public static final int VERIFICATION_FACE = 1;
    private RequestSender http;
    private TextView textTitle;
    private RelativeLayout layoutFace;
    private RelativeLayout layoutAlipay;
    private RelativeLayout layoutBack;
    /**
     * name, tel and idNumber are set once in onCreate and read by every request builder and by
     * alipayHandler.
     */
    private String userInfo;
    private String name;
    private String tel;
    private String idNumber;
    /**
     * Holds the bizNo from the 2348 reply, because the ServiceFactory callback runs later and
     * reads it from here.
     */
    private String currentCertifyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_type);
        layoutFace = (RelativeLayout) findViewById(R.id.relateface);
        layoutAlipay = (RelativeLayout) findViewById(R.id.relatealipay);
        // If the extra is missing or is not valid JSON, the exception is only printed and name,
        // tel and idNumber stay null. A present object lacking a key gives "" through optString.
        userInfo = getIntent().getStringExtra("userinfo");
        try {
            JSONObject obj = new JSONObject(userInfo);
            name = obj.optString("userName");
            tel = obj.optString("mobile");
            idNumber = obj.optString("idNumber");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replies to sendEncryptedRequest are matched by the same message ids in onPostHandle.
        http = new RequestSender(this, mHandler);
        textTitle = (TextView) findViewById(R.id.text_title);
        layoutBack = (RelativeLayout) findViewById(R.id.btn_left);
        textTitle.setText("校验方式");
        layoutFace.setOnClickListener(this);
        layoutAlipay.setOnClickListener(this);
        layoutBack.setOnClickListener(this);

        updateStatusBar(findViewById(R.id.layout),
                getResources().getColor(R.color.titlebar_bgcolor), true);
    }

    /**
     * Values are put as they are, so a null name reaches the request as null. sendFace instead
     * prefixes "", so null becomes "null".
     */
    public void sendAlipay() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", name);
        params.put("phone", tel);
        params.put("idNumber", idNumber);
        http.sendEncryptedRequest(2308, params);
        // The dialog is only shown if it is not already up, and onPostHandle dismisses it on any
        // reply.
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
    }

    private void startFace(String url) {
        // Publishes zmxyHandler on the RegisterPrefs singleton before VerificationZmxyActivity
        // starts, so code holding that singleton can post to it.
        RegisterPrefs.getInstance(VerificationTypeActivity.this).handler = zmxyHandler;
        Intent intent =
                new Intent(VerificationTypeActivity.this, VerificationZmxyActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void sendFace() {
        Map<String, String> params = new HashMap<String, String>();
        // With name null, "" + name yields the four-character text "null", not an empty value.
        params.put("userName", "" + name);
        params.put("idNumber", "" + idNumber);
        params.put("schema", ZmxyHelper.getInstance().getZmxyRegisterName());
        new StringBuilder("------requestGetZmxyUrlAPP-----").append(params);
        http.sendEncryptedRequest(2348, params);
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
    }

    /**
     * Acts only on what == 0, and expects msg.obj to be an org.json JSONObject. A different type
     * throws ClassCastException, which is caught and printed.
     */
    Handler zmxyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    JSONObject result = (JSONObject) msg.obj;
                    result.optString("result");
                    result.optString("zmFaceImg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 人脸识别请求返回流水
     */
    public void requestGetZmxyResult(String certify) {
        // Sends 2349 without showing the dialog. String.valueOf turns a null certify id into
        // "null". The 2349 reply decides whether the main screen opens.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "0");
        params.put("bizNo", String.valueOf(certify));
        params.put("oemId", "");
        new StringBuilder("------requestGetZmxyResult-----").append(params);
        http.sendEncryptedRequest(2349, params);
    }

    /**
     * Receives the auth code posted by the AlipayEntity created for the 2308 reply. The 2309
     * request uses the keys mobileNum and idNum, not the phone and idNumber keys of 2308.
     */
    private Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String authcode = (String) msg.obj;
                Map<String, String> params = new HashMap<String, String>();
                params.put("authCode",authcode);
                params.put("userName", name);
                params.put("mobileNum", tel);
                params.put("idNum", idNumber);
                http.sendEncryptedRequest(2309, params);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Tracker records the click before it is dispatched by view id.
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.relatealipay:
                sendAlipay();
                break;
            case R.id.relateface:
                sendFace();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostHandle(int msgid, Object data, boolean success, int messageCode,
            String errMsg) {
        // The dialog is dismissed before the success check, so it closes on failures too.
        super.onPostHandle(msgid, data, success, messageCode, errMsg);
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }

        if (success) {

            switch (msgid) {
                case 2308:
                    JSONObject json = (JSONObject) data;
                    // RegisterPrefs.getInstance is looked up again for each field. Each value
                    // comes from optString, so an absent field is stored as "".
                    RegisterPrefs.getInstance(this).setUserName(json.optString("userName"));
                    RegisterPrefs.getInstance(this).setBindingAccount(
                            json.optString("bindingAccount"));
                    RegisterPrefs.getInstance(this).setBindingPassword(
                            json.optString("bindingPassword"));
                    RegisterPrefs.getInstance(this).setIdNumber(json.optString("idNumber"));
                    RegisterPrefs.getInstance(this).setCitizenCard(json.optString("citizenCard"));

                    // privateKey, appID and pID come from this reply. The auth result returns
                    // asynchronously through alipayHandler, which sends 2309.
                    AlipayEntity.getInstance(this, json.optString("privateKey"),
                            json.optString("appID"), json.optString("pID"), alipayHandler).auth();

                    break;
                case 2309:
                    IpApplication.getInstance().intentToMain();
                    break;
                // Starts the web page flow with the returned url, through startFace.
                case 2310: {
                    JSONObject result = (JSONObject) data;
                    String url = result.optString("url");
                    startFace(url);
                }
                    break;
                case 2348: {
                    try {
                        // A null reply makes optString throw, and the surrounding catch only
                        // prints the exception.
                        JSONObject result = (JSONObject) data;// 如果为空没有值就出错了
                        String bizNo = result.optString("bizNo");
                        String url = result.optString("url");
                        // ServiceFactory takes a fastjson object, so the url and bizNo are copied
                        // from the org.json reply into one.
                        com.alibaba.fastjson.JSONObject request =
                                new com.alibaba.fastjson.JSONObject();
                        request.put("url", url);
                        request.put("certifyId", bizNo);
                        currentCertifyId = bizNo;// 为下一步固定接口用
                        new StringBuilder("------getZmxyUrlThirdparty---request----")
                                .append(request.toJSONString());
                        ServiceFactory
                                .build()
                                .startService(
                                        this,
                                        request,
                                        new ICallback() {
                                            @Override
                                            public void onResponse(Map<String, String> response) {
                                                try {
                                                    // Whatever resultStatus the service returns, the
                                                    // outcome is queried from the server with
                                                    // currentCertifyId.
                                                    String status = response.get("resultStatus");
                                                    String result = response.get("result");
                                                    if ("9000".equals(status)) {
                                                        requestGetZmxyResult(currentCertifyId);

                                                    } else {
                                                        requestGetZmxyResult(currentCertifyId);

                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                new StringBuilder("------getZmxyUrlThirdparty----response---")
                                                        .append(JSON.toJSONString(response));
                                            }
                                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    break;
                case 2349: {
                    JSONObject result = (JSONObject) data;// 如果为空没有值就出错了
                    String resultzm = result.optString("result");
                    String type = result.optString("type");
                    // Only a result of exactly "0" opens the main screen; any other value leaves
                    // the user on this screen with no message.
                    if ("0".equals(resultzm)) {
                        IpApplication.getInstance().intentToMain();
                    } else {
                        // 认证失败
                    }
                }

                    break;
                default:
                    break;
            }
        } else {
            // Failure toasts cover only these ids. Failures for 2348 and 2349 show nothing beyond
            // the dismissed dialog.
            switch (msgid) {
                case 2308:
                case 2309:
                    // A null or empty errMsg falls back to a fixed connection-failure text.
                    if (errMsg == null || errMsg.equals("")) {
                        Toast.makeText(this, "连接失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2345:
                case 2347:
                    // Here a server message gets a long toast, while the fallback text gets a
                    // short one.
                    if (errMsg != null && !"".equals(errMsg)) {
                        Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "网络连接失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }

        }
    }

}
