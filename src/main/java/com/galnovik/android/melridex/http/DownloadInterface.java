package com.galnovik.android.melridex.http;

/**
 * Progress and outcome of a {@link MelridexDownload}.
 */
public interface DownloadInterface {

    void reProgress(int code, int count, String message);

    void reSuccess(boolean success);
}
