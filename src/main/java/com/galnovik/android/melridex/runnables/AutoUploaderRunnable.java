package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.http.base.OperationListener;

/**
 * An upload started by the photo/video auto-backup: the same upload, answered as action 31 so
 * the backup operation, not the file list, takes the result.
 */
public class AutoUploaderRunnable extends UploaderRunnable {

    public AutoUploaderRunnable(Bundle data, OperationListener listener) {
        super(31, data, listener);
    }
}
