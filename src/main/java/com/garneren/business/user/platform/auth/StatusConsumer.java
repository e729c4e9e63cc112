/*
 * Applies an SDK auth response to the shared UserBaseConfig.authorized flag. Status "1" sets the
 * flag and reports success. Any other value, including null, clears the flag and reports failure
 * with code "0".
 */
package com.garneren.business.user.platform.auth;

import com.garneren.business.user.platform.auth.response.StatusResponse;
import com.garneren.lib.userbase.UserBaseConfig;

import io.reactivex.functions.Consumer;

public final class StatusConsumer implements Consumer<StatusResponse> {
    final AuthCallbacks authCallbacks;
    final AuthCallbacks.AuthCallback callback;

    @Override
    public final void accept(StatusResponse response) {

        if ("1".equals(response.status)) {
            UserBaseConfig.authorized = true;
            if (callback != null) {
                callback.onSuccess();
            }

        } else {
            // Clearing the flag here means a later failed check revokes an earlier success instead
            // of leaving it in place.
            UserBaseConfig.authorized = false;
            if (callback != null) {
                callback.onFailed("0", "鉴权失败,status=0");
            }

        }
    }

    public StatusConsumer(AuthCallbacks authCallbacks, AuthCallbacks.AuthCallback callback) {
        this.authCallbacks = authCallbacks;
        this.callback = callback;
    }
}
