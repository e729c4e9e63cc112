package com.melridex.client.session;

/**
 * The application's client id and secret, sent when a token is asked for.
 */
public final class AppKeyPair extends TokenPair {
    private static final long serialVersionUID = 1L;

    public AppKeyPair(String key, String secret) {
        super(key, secret);
    }
}
