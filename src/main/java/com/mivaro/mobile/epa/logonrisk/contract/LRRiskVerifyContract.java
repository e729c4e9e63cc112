/*
 * Pairs presenter and view interfaces for the SMS-code and identity-document checks. A fragment
 * calls the presenter, and the presenter reports back through the matching view's success or
 * failure callback.
 */
package com.mivaro.mobile.epa.logonrisk.contract;

import org.json.JSONObject;

public interface LRRiskVerifyContract {
    interface IVerifySMSPresenter{
        /** 发送短信 */
        void sendSMSCode(String ticket);
        /** 校验 */
        void verify(String ticket, String code);
    }

    interface IVerifySMSView{
        void onSMSSendSucc();
        void onSMSSendFailed(String code, String msg);

        void onVerifySucc(JSONObject respJo);
        void onVerifyFailed(String code, String msg);
    }

    interface IVerifyIdentityPresenter{
        /** 校验 */
        void verifyPaper(String ticket, String paper);
    }

    interface  IVerifyIdentityView{
        void onVerifySucc(JSONObject object);

        void onVerifyFailed(String code, String msg);
    }
}
