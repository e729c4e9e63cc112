package com.melridex.client.session;

import java.io.Serializable;

/**
 * A key and its secret.
 */
public abstract class TokenPair implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String key;
    public final String secret;

    protected TokenPair(String key, String secret) {
        if (key == null) {
            throw new IllegalArgumentException("'key' must be non-null");
        }
        this.key = key;
        this.secret = secret;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TokenPair && key.equals(((TokenPair) o).key)
                && (secret == null ? ((TokenPair) o).secret == null : secret.equals(((TokenPair) o).secret));
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
