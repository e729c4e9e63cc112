/*
 * Handles a successful salt response by storing a non-empty salt in UserBaseConfig.salt, where
 * SignInterceptor reads it to sign later requests. It then tells the caller's SaltCallback, if one
 * was given, whether this succeeded or failed.
 */
package com.garneren.business.user.platform.auth;

import android.text.TextUtils;

import com.garneren.business.user.platform.auth.response.SaltResponse;
import com.garneren.lib.userbase.UserBaseConfig;

import io.reactivex.functions.Consumer;

public final class SaltConsumer implements Consumer<SaltResponse> {
    final AuthCallbacks authCallbacks;
    final AuthCallbacks.SaltCallback callback;

    @Override
    public final void accept(SaltResponse response) {
        // A null or empty salt counts as failure with code "3", and the salt stored earlier is
        // left unchanged.
        if (!TextUtils.isEmpty(response.salt)) {
            UserBaseConfig.salt = response.salt;
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            if (callback != null) {
                callback.onFailed("3", "获取盐值失败");
            }
        }
    }

    public SaltConsumer(AuthCallbacks authCallbacks, AuthCallbacks.SaltCallback callback) {
        this.authCallbacks = authCallbacks;
        this.callback = callback;
    }
}
