package com.mivaro.mobile.epa.logonrisk;

/**
 * Logon-risk check of the SDK: the host learns how the check started by
 * {@link com.mivaro.mobile.epa.logonrisk.manager.LRAuthLoginManager#authenticate} ended.
 */
public final class LRAuthenticateProxy {
    private LRAuthenticateProxy() {
    }

    public interface AuthCallback {
        /** The user passed the check (and is now the SDK's user). */
        void onSuccess();

        void onFailure(String code, String msg);

        /** A help page the host should open. */
        void onOpenUrl(String url);
    }
}
