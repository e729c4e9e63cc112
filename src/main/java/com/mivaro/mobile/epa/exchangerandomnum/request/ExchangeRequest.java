/*
 * Builds and queues two password-exchange HTTP GET requests that send a random password to the
 * server, and routes each reply to an ExchangeCallback. The constructor creates the random
 * password once, in a static field that every instance shares. Each exchange method clears the
 * cached account in ExchangeSession, installs that password into EpaEncrypt, encrypts the payload
 * into the "data" query parameter, adds version and terminal headers, and queues the request on
 * the shared Volley queue. Replies go to handleResponse, and network failures go to the error
 * listener; both clear EpaEncrypt's password on any outcome except code 0000 or an empty reply.
 */
package com.mivaro.mobile.epa.exchangerandomnum.request;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivaro.mobile.epa.NetworkKits.net.NetworkBeanRequest;
import com.mivaro.mobile.epa.NetworkKits.net.VolleyErrorHelper;
import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController;
import com.mivaro.mobile.epa.NetworkKits.net.basic.EpaEncrypt;
import com.mivaro.mobile.epa.NetworkKits.net.basic.NetworkBean;
import com.mivaro.mobile.epa.exchangerandomnum.connector.ExchangeRmdNumInterface;
import com.mivaro.mobile.epa.exchangerandomnum.data.ExchangeRmdNumBean;
import com.mivaro.mobile.epa.exchangerandomnum.data.ExchangeRmdNumRequest;
import com.mivaro.mobile.epa.exchangerandomnum.data.ExchangeRmdNumResponse;
import com.mivaro.mobile.epa.exchangerandomnum.session.ExchangeSession;
import com.mivaro.mobile.epa.exchangerandomnum.session.ExchangeUrlConfig;
import com.mivaro.mobile.epa.kits.common.Environment_Config;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epaencryption.RSAEncrypt;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用户信息传递到支付
 */
public class ExchangeRequest {

    /**
     * Shared by all ExchangeRequest instances and kept for the life of the process.
     * EpaEncrypt.setRandomPass(null) on failure does not touch this field, so the next exchange
     * installs the same value again.
     */
    private static String randomPass;
    public ExchangeRequest() {
        // Only the first construction generates a password; later instances reuse the existing
        // one.
        if (TextUtils.isEmpty(randomPass)) {
            randomPass = EpaEncrypt.createRandomPass();
        }
    }

    /**
     * 结果回调
     */
    public interface ExchangeCallback {

        void serviceError(String responseCode, String responseMsg);

        void setSuccess(ExchangeRmdNumInterface ma);

        void openAuthUnBind(ExchangeRmdNumInterface merchantUserTicket,String msg);

    }

    /**
     * 调用exchangeByAuthorizationCode接口交换随机密码
     *
     * @param eppVersion   版本号
     * @param TerminalType 终端类型
     * @param callback     结果
     */
    public void exchangeByAuthorizationCode(String eppVersion,String TerminalType,final ExchangeCallback callback) {
        String url = "";

        // Clearing the account first means a failed exchange leaves ExchangeSession with no
        // current account, so getCurrentAccount returns an empty bean until a later success stores
        // one.
        ExchangeSession.clear();

        // EpaEncrypt holds the password only while an exchange has not failed, since the failure
        // paths set it back to null; isSessionStale treats a missing password as a stale session.
        EpaEncrypt.setRandomPass(randomPass);

        url = ExchangeUrlConfig.getBaseUrl() + "passwordExchange/exchangeByAuthorizationCode.do?";

        List<BasicNameValuePair> parameter = new ArrayList<BasicNameValuePair>();
        parameter.add(new BasicNameValuePair("service", "exchangeByAuthorizationCode"));

        try {
            Map<String,String > jsonMap = new HashMap<String,String>();
            //参数设置
            jsonMap.put("randomPwd", randomPass);

            JSONObject jsonObj = new JSONObject(jsonMap);

            // In this method the whole JSON text is encrypted as one string, for example
            // {"randomPwd":"..."}. The public key used depends on the environment's production
            // flag.
            String params = RSAEncrypt.encryptByFTISPublicKey(jsonObj.toString(),Environment_Config.getInstance().isPrd);
            // URLEncodedUtils.format below percent-encodes this already encoded text again, so the
            // query carries it encoded twice.
            String param = URLEncoder.encode(params, "utf-8");
            parameter.add(new BasicNameValuePair("data", param));

        } catch (Exception e) {
            // If encryption or encoding throws, the exception is only logged, and the request is
            // still sent with the service parameter but no data parameter.
            LogUtils.logException(e);
        }
        // The result looks like the base URL, then
        // "passwordExchange/exchangeByAuthorizationCode.do?service=exchangeByAuthorizationCode&data=..."
        // after the "?" already on the URL.
        String payUrl = url + URLEncodedUtils.format(parameter, "UTF-8");
        LogUtils.i("sendUserInfoForPayPassport", "url:" + payUrl);

        // ExchangeRmdNumRequest delivers the parsed NetworkBean to the success listener. Both
        // exchange methods share handleResponse, so reply handling stays identical for them.
        NetworkBeanRequest request = new ExchangeRmdNumRequest(payUrl,
                new Response.Listener<NetworkBean>() {
                    @Override
                    public void onResponse(NetworkBean data) {
                        handleResponse(data, callback);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the installed password is dropped and serviceError
                        // gets an empty code plus VolleyErrorHelper's message; a null callback is
                        // tolerated.
                        EpaEncrypt.setRandomPass(null);
                        if (callback != null) {
                            callback.serviceError("", VolleyErrorHelper.getMessage(error));
                        }
                    }
                }
        );

        // The header values are passed through unchanged, so null arguments end up as null header
        // values.
        Map<String, String> head = new HashMap<>();
        head.put("eppVersion", eppVersion);
        head.put("terminalType",TerminalType);
        request.setHeaders(head);

        VolleyRequestController.getInstance().addToRequestQueue(request, "sendUserInfoForPayPassport",false);
    }

    /**
     * 通过商户信息请求exchangeByAuthCodeSdk接口
     *
     * @param code         未使用
     * @param merchantInfo 商户信息
     * @param eppVersion   版本号
     * @param terminalType 终端类型
     * @param callback     结果
     */
    public void exchangeByAuthCodeSdk(String code, String merchantInfo,String eppVersion,String terminalType,final ExchangeCallback callback) {
        String url = "";

        ExchangeSession.clear();

        EpaEncrypt.setRandomPass(randomPass);

        url = ExchangeUrlConfig.getBaseUrl() + "passwordExchange/exchangeByAuthCodeSdk.do?";

        List<BasicNameValuePair> parameter = new ArrayList<BasicNameValuePair>();
        parameter.add(new BasicNameValuePair("service", "exchangeByAuthCodeSdk"));

        try {
            // Unlike the other method, here only randomPwd is RSA-encrypted and merchantInfo is
            // PBE-encrypted, each separately. The JSON holding both is then URL-encoded without a
            // further whole-payload encryption.
            Map<String,String > jsonMap = new HashMap<String,String>();
            //参数设置
            jsonMap.put("randomPwd", RSAEncrypt.encryptByFTISPublicKey(randomPass,Environment_Config.getInstance().isPrd));
            jsonMap.put("merchantInfo", EpaEncrypt.pbeLocalEncrypt(merchantInfo));

            JSONObject jsonObj = new JSONObject(jsonMap);

            LogUtils.d("jsonObject：" + jsonObj);
            String param = URLEncoder.encode(jsonObj.toString(), "utf-8");
            parameter.add(new BasicNameValuePair("data", param));

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        String payUrl = url + URLEncodedUtils.format(parameter, "UTF-8");
        LogUtils.i("sendUserInfoForOpenAuth", "url:" + payUrl);

        NetworkBeanRequest request = new ExchangeRmdNumRequest(payUrl,
                new Response.Listener<NetworkBean>() {
                    @Override
                    public void onResponse(NetworkBean data) {
                        handleResponse(data, callback);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EpaEncrypt.setRandomPass(null);
                        if (callback != null) {
                            callback.serviceError("", VolleyErrorHelper.getMessage(error));
                        }
                    }
                }
        );

        Map<String, String> head = new HashMap<>();
        head.put("eppVersion", eppVersion);
        head.put("terminalType",terminalType);
        request.setHeaders(head);

        VolleyRequestController.getInstance().addToRequestQueue(request, "sendUserInfoForOpenAuth",false);
    }

    /**
     * Outcomes are checked in order: missing data, code 0000, code 2114 with a ticket, then
     * everything else. Only a 0000 reply changes ExchangeSession.
     */
    private void handleResponse(NetworkBean data, ExchangeCallback callback) {
        // A null bean or result reports "no_data" and returns before the password reset below, so
        // EpaEncrypt keeps its password in this case.
        if (data == null || data.result == null) {
            if (callback != null) {
                callback.serviceError("", "no_data");
            }
            return;
        }
        LogUtils.i("QueryLoginUserInfoPresenter", "onDataResponse:" + data.result.toString());
        ExchangeRmdNumResponse response = new ExchangeRmdNumResponse(data.result);
        String responseCode = response.responseCode;
        if ("0000".equals(responseCode)) {
            ExchangeRmdNumBean ma = response.bean;
            ExchangeSession.setAccountInfo(ma);
            // This stores the "ftpgs" cookie now held by the shared cookie store; isSessionStale
            // later compares the store's current value against it.
            ExchangeSession.setSessionToken(VolleyRequestController.getInstance().getCookieStore());
            if (callback != null) {
                callback.setSuccess(ma);
            }
            return;
        }
        // Every non-0000 reply, including the 2114 branch, clears EpaEncrypt's password.
        EpaEncrypt.setRandomPass(null);
        //2114且带有商户票据时，转入授权绑定流程
        if ("2114".equals(responseCode)) {
            // Code 2114 without a merchantUserTicket is not special and falls through to
            // serviceError.
            if( !TextUtils.isEmpty(response.merchantUserTicket)){
                if (callback != null) {
                    // The bean passed to openAuthUnBind carries only the ticket; its account
                    // fields stay at their defaults.
                    ExchangeRmdNumBean bean = new ExchangeRmdNumBean();
                    bean.setMerchantUserTicket(response.merchantUserTicket);
                    callback.openAuthUnBind(bean, response.responseMsg);
                }
                return;
            }
        }
        if (callback != null) {
            callback.serviceError(response.responseCode, response.responseMsg);
        }
    }
}
