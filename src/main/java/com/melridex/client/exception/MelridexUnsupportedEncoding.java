package com.melridex.client.exception;

import java.io.UnsupportedEncodingException;

/**
 * A request part could not be encoded.
 */
public class MelridexUnsupportedEncoding extends MelridexException {
    private static final long serialVersionUID = 1L;

    public MelridexUnsupportedEncoding(UnsupportedEncodingException e) {
        super(e);
    }
}
