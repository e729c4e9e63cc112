/*
 * Reports a failed salt request to the SaltCallback with code "3", the same code used for an empty
 * salt. The message has the form "<NetErrors.code>:<throwable message>"; with a null callback
 * nothing is reported.
 */
package com.garneren.business.user.platform.auth;

import com.garneren.lib.net.NetErrors;

import io.reactivex.functions.Consumer;

public final class SaltErrorConsumer implements Consumer<Throwable> {
    final AuthCallbacks authCallbacks;
    final AuthCallbacks.SaltCallback callback;

    @Override
    public final void accept(Throwable throwable) {
        int code = NetErrors.code(throwable);
        if (callback != null) {
            callback.onFailed("3", code + ":" + throwable.getMessage());
        }

    }

    public SaltErrorConsumer(AuthCallbacks authCallbacks, AuthCallbacks.SaltCallback callback) {
        this.authCallbacks = authCallbacks;
        this.callback = callback;
    }
}
