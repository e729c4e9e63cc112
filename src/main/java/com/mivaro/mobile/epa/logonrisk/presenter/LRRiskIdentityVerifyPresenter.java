/*
 * Presenter for the identity check: verifyPaper builds the request body, posts it through the
 * shared Volley queue and hands the parsed result back to the view. The body is "data=" plus the
 * AES hex encryption of the JSON parameters under LRAuthLoginManager's random key, then "&rpd="
 * plus a value LRRPDUtils derives from that same key. The listener parses responses into
 * LRVerifyRiskModel and forwards userInfo, or the error code and message, to the view.
 */
package com.mivaro.mobile.epa.logonrisk.presenter;

import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController;
import com.mivaro.mobile.epa.NetworkKits.net.basic.EpaEncrypt;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.logonrisk.contract.LRRiskVerifyContract;
import com.mivaro.mobile.epa.logonrisk.model.LRVerifyRiskModel;
import com.mivaro.mobile.epa.logonrisk.request.LRResponseListener;
import com.mivaro.mobile.epa.symencrypt.AESEncrypt;

import org.json.JSONObject;

public class LRRiskIdentityVerifyPresenter implements LRRiskVerifyContract.IVerifyIdentityPresenter {
    LRRiskVerifyContract.IVerifyIdentityView verifyView;

    public LRRiskIdentityVerifyPresenter(LRRiskVerifyContract.IVerifyIdentityView verifySMSView){
        verifyView = verifySMSView;
    }

    @Override
    public void verifyPaper(String verifyTicket, String paper){
        JSONObject params = new JSONObject();

        String encryptParams = "";
        try {
            // This sends the same four keys as the SMS verify request, with the SMS fields empty,
            // and both requests post to urlVerifyBindByPassport.
            params.put("smsLoginTicket", "");
            params.put("scmCode", "");
            params.put("idCardLoginTicket", verifyTicket);
            params.put("idCardNo", paper);
            // Overwritten at the end of the try block; this value is sent only if the AES or rpd
            // step throws.
            encryptParams = "data="+ EpaEncrypt.pbeLocalEncrypt(params.toString());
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
                // If the view is null, the result is dropped silently.
                if(verifyView != null){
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
