package com.mivaro.mobile.epa.riskcheckmanager.common;

/**
 * How a risk check asks the host to sign the user in again, and hears back.
 */
public final class RcmLogonRequest {

    private RcmLogonRequest() {
    }

    public interface RcmLogonReq {
        void gotoAutoLogon(RcmLogonCallBack callBack);
    }

    public interface RcmLogonCallBack {
        void logonFinish(boolean success);
    }
}
