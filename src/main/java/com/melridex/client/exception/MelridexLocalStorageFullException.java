package com.melridex.client.exception;

/**
 * The device ran out of space while saving a download.
 */
public class MelridexLocalStorageFullException extends MelridexException {
    private static final long serialVersionUID = 1L;
}
