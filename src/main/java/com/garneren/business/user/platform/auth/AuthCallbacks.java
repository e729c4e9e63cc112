/*
 * Callback interfaces for the salt and SDK auth flows; failures carry a string error code and a
 * message.
 */
package com.garneren.business.user.platform.auth;

public final class AuthCallbacks {
    public interface AuthCallback {
        void onSuccess();

        void onFailed(String errorCode, String errormsg);
    }

    public interface SaltCallback {
        void onSuccess();

        void onFailed(String errorCode, String errormsg);
    }
}
