package com.galnovik.android.melridex.interf;

/**
 * Closes the screen once its operation is done.
 */
public interface FinishCallback {

    void doFinish();
}
