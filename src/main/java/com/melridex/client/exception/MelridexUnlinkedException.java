package com.melridex.client.exception;

/**
 * The session holds no access token.
 */
public class MelridexUnlinkedException extends MelridexException {
    private static final long serialVersionUID = 1L;

    public MelridexUnlinkedException() {
        super("Session is not linked");
    }
}
