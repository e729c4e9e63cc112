/*
 * Shows short, vertically centred toasts through one static slot: before a new toast appears, the
 * previous one is cancelled, so messages replace each other. The Context comes from
 * ContextProvider on first use and is cached.
 */
package com.garneren.lib.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.garneren.lib.base.ContextProvider;

/**
 * Description：Toast工具类，显示新的Toast前取消之前的Toast
 */
public final class ToastUtils2 {

    private static Toast toast;

    /**
     * 获取上下文
     */
    private static void initContext() {
        // The context is fetched once and cached; getInstance is called first, before getContext
        // is read.
        if (context == null) {
            ContextProvider.getInstance();
            context = ContextProvider.getContext();
        }
    }

    private static Context context;

    /**
     * 标准的toast提示
     *
     * @param msg .
     */
    public static void showToast(String msg) {
        // Null or empty text shows nothing and leaves any toast on screen as it is.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The old toast is cancelled before the new one is built, so at most one toast from this
        // class is showing.
        cancelToast();
        initContext();
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * 防止toast重叠，取消之前的toast
     */
    private static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
