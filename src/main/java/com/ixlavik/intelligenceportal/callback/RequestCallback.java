package com.ixlavik.intelligenceportal.callback;

import android.os.AsyncTask;

/** Handed the task that carries a request, so the screen that sent it can cancel it. */
public interface RequestCallback {
    void getControlcurrentThread(AsyncTask task);
}
