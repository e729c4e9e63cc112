package com.melridex.client.exception;

import java.io.IOException;

/**
 * A network or stream error while talking to the server.
 */
public class MelridexIOException extends MelridexException {
    private static final long serialVersionUID = 1L;

    public MelridexIOException(IOException e) {
        super(e);
    }

    public MelridexIOException(String message) {
        super(message);
    }
}
