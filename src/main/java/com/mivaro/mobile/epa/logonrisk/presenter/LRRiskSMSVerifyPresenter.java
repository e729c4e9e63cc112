/*
 * Presenter for the SMS check with two requests: sendSMSCode asks the server to send a code for
 * the verify ticket, and verify submits the code the user typed. Both build the body the same way,
 * "data=" plus the AES hex encryption of the JSON parameters under LRAuthLoginManager's random
 * key, then "&rpd=" plus LRRPDUtils' value for that key. Both post it through the shared Volley
 * request queue. Results reach the view only through its callbacks, and only if the view passed to
 * the constructor is non-null.
 */
package com.mivaro.mobile.epa.logonrisk.presenter;

import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.logonrisk.contract.LRRiskVerifyContract;
import com.mivaro.mobile.epa.logonrisk.model.LRVerifyCodeModel;
import com.mivaro.mobile.epa.logonrisk.model.LRVerifyRiskModel;
import com.mivaro.mobile.epa.logonrisk.request.LRResponseListener;
import com.mivaro.mobile.epa.symencrypt.AESEncrypt;

import org.json.JSONObject;

public class LRRiskSMSVerifyPresenter implements LRRiskVerifyContract.IVerifySMSPresenter{

    LRRiskVerifyContract.IVerifySMSView verifyView;

    public LRRiskSMSVerifyPresenter(LRRiskVerifyContract.IVerifySMSView verifySMSView){
        verifyView = verifySMSView;
    }

    @Override
    public void sendSMSCode(String verifyTicket) {
        JSONObject params = new JSONObject();
        String encryptParams = "";
        try {
            // Only the ticket is sent; the response parses into LRVerifyCodeModel, whose ticket
            // field is not passed to the view.
            params.put("smsLoginTicket", verifyTicket);
            StringBuffer stringBuffer;
            stringBuffer = new StringBuffer("data=");
            stringBuffer.append(AESEncrypt.encryptHex(com.mivaro.mobile.epa.logonrisk.manager.LRAuthLoginManager.getRandomKey(), params.toString()));
            stringBuffer.append("&rpd=");
            stringBuffer.append(com.mivaro.mobile.epa.logonrisk.utils.sign.LRRPDUtils.genRpd(com.mivaro.mobile.epa.logonrisk.manager.LRAuthLoginManager.getRandomKey()));
            encryptParams = stringBuffer.toString();
        }catch (Exception e){
            LogUtils.logException(e);
        }

        // The same listener object is given for both listener arguments of LRAuthLoginRequest.
        LRResponseListener listener = new LRResponseListener<LRVerifyCodeModel>(LRVerifyCodeModel.class) {
            @Override
            public void onSuccess(LRVerifyCodeModel result) {
                if(verifyView != null){
                    verifyView.onSMSSendSucc();
                }

            }

            @Override
            public void onError(String code, String msg) {
                if(verifyView != null){
                    verifyView.onSMSSendFailed(code,msg);
                }

            }
        };

        // Posts to urlSendSMSCodeByPassport, whereas verify and the identity presenter both use
        // urlVerifyBindByPassport.
        com.mivaro.mobile.epa.logonrisk.request.LRAuthLoginRequest request = new com.mivaro.mobile.epa.logonrisk.request.LRAuthLoginRequest(com.mivaro.mobile.epa.logonrisk.commmon.LRAuthenticateLoginConfig.urlSendSMSCodeByPassport,encryptParams,listener,listener);
        VolleyRequestController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void verify(String verifyTicket, String smscode) {
        JSONObject params = new JSONObject();

        String encryptParams = "";
        try {
            params.put("smsLoginTicket", verifyTicket);
            params.put("scmCode", smscode);
            // The identity fields are sent as empty strings, so the body carries the same four
            // keys as the identity request.
            params.put("idCardLoginTicket", "");
            params.put("idCardNo", "");
            StringBuffer stringBuffer;
            stringBuffer = new StringBuffer("data=");
            stringBuffer.append(AESEncrypt.encryptHex(com.mivaro.mobile.epa.logonrisk.manager.LRAuthLoginManager.getRandomKey(), params.toString()));
            stringBuffer.append("&rpd=");
            stringBuffer.append(com.mivaro.mobile.epa.logonrisk.utils.sign.LRRPDUtils.genRpd(com.mivaro.mobile.epa.logonrisk.manager.LRAuthLoginManager.getRandomKey()));
            encryptParams = stringBuffer.toString();
        }catch (Exception e){
            LogUtils.logException(e);
        }
        LRResponseListener listener = new LRResponseListener<LRVerifyRiskModel>(LRVerifyRiskModel.class) {
            @Override
            public void onSuccess(LRVerifyRiskModel result) {
                if(verifyView != null){
                    // userInfo is null when the response lacks a responseData object.
                    verifyView.onVerifySucc(result.userInfo);
                }

            }

            @Override
            public void onError(String code, String msg) {
                if(verifyView != null){
                    verifyView.onVerifyFailed(code,msg);
                }

            }
        };

        com.mivaro.mobile.epa.logonrisk.request.LRAuthLoginRequest request = new com.mivaro.mobile.epa.logonrisk.request.LRAuthLoginRequest(com.mivaro.mobile.epa.logonrisk.commmon.LRAuthenticateLoginConfig.urlVerifyBindByPassport,encryptParams,listener,listener);
        VolleyRequestController.getInstance().addToRequestQueue(request);
    }
}
