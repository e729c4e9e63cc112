package com.melridex.client.session;

/**
 * The access token and its secret that the server hands out; the session signs each request
 * with them.
 */
public final class AccessTokenPair extends TokenPair {
    private static final long serialVersionUID = 1L;

    public AccessTokenPair(String key, String secret) {
        super(key, secret);
    }
}
