/*
 * Handles a failed SDK auth call by clearing UserBaseConfig.authorized. The error reaches the
 * AuthCallback as code "0", matching StatusConsumer's failure code, with the message
 * "errorCode:errormsg".
 */
package com.garneren.business.user.platform.auth;

import com.garneren.lib.net.resp.BaseCallback;
import com.garneren.lib.userbase.UserBaseConfig;

public final class StatusErrorCallback extends BaseCallback {
    final AuthCallbacks authCallbacks;
    final AuthCallbacks.AuthCallback callback;

    public StatusErrorCallback(AuthCallbacks authCallbacks, AuthCallbacks.AuthCallback callback) {
        this.authCallbacks = authCallbacks;
        this.callback = callback;
    }

    @Override
    public final void onFailure(String errorCode, String errormsg) {
        UserBaseConfig.authorized = false;
        if (callback != null) {
            callback.onFailed("0", errorCode + ":" + errormsg);

        }
    }
}
