package com.galnovik.android.melridex.exception;

/**
 * The account is signed in on more devices than its licence allows.
 */
public class DevicesException extends Exception {
    private static final long serialVersionUID = 1L;

    public DevicesException(String message) {
        super(message);
    }
}
