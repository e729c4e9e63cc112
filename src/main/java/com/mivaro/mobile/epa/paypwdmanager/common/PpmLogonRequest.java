package com.mivaro.mobile.epa.paypwdmanager.common;

/**
 * How the pay-password manager asks the host to sign the user in again, and hears back.
 */
public final class PpmLogonRequest {

    private PpmLogonRequest() {
    }

    public interface PpmLogonReq {
        void gotoAutoLogon(PpmLogonCallBack callBack);
    }

    public interface PpmLogonCallBack {
        void logonFinish(boolean success);
    }
}
