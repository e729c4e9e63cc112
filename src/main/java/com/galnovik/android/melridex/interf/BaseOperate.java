package com.galnovik.android.melridex.interf;

import android.os.Handler;

import com.common.app.MyApplication;

/**
 * What an operation needs from the screen it works for: the request runner, the screen's handler
 * and a way to reload it.
 */
public interface BaseOperate {

    MyApplication getmApplication();

    Handler getmHandler();

    void refresh();
}
