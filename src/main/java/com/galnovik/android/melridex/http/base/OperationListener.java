package com.galnovik.android.melridex.http.base;

import android.os.Bundle;

import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.io.IOException;

/**
 * Receives the outcome of an {@link AbstractOperation} on the main thread: id is the operation's
 * action, oData its extras, path the message it sends.
 */
public interface OperationListener {

    void onResult(int id, Bundle oData, String path, Object result);

    void onNotOkay(int id, Bundle oData, int errorCode, String path);

    void onError(int id, Bundle oData, String path, Exception e);

    void onError(int id, Bundle oData, String path, IOException e);

    void onError(int id, Bundle oData, String path, InterruptedException e);

    void onError(int id, Bundle oData, String path, MelridexServerException e);

    void onError(int id, Bundle oData, String path, MelridexIOException e);

    void onResponse(int id, Bundle oData, boolean success, String path, Object result,
            MelridexServerException e);
}
