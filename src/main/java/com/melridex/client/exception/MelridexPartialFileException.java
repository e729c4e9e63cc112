package com.melridex.client.exception;

/**
 * A transfer ended before all bytes were moved; {@link #bytesTransferred} says how many were.
 */
public class MelridexPartialFileException extends MelridexException {
    private static final long serialVersionUID = 1L;

    public final long bytesTransferred;

    public MelridexPartialFileException(long bytesTransferred) {
        super("Partial transfer: " + bytesTransferred + " bytes");
        this.bytesTransferred = bytesTransferred;
    }
}
