/*
 * Answers JavaScript prompt() calls from a WebView. The prompt's default value picks a type, and
 * an allowed type queues the prompt message for background decoding. The page gets "true" or
 * "false" back at once.
 */
package com.mivaro.sastatistics.jsbridge;

import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mivaro.sastatistics.network.TaskExecutor2;
import com.mivaro.sastatistics.tools.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * JS WebChromeClient
 */
public class JsBridgeChromeClient extends WebChromeClient {

    /**
     * Static, so one flag governs every instance of this client.
     */
    public static boolean enabled;

    /**
     * 是否为支持的类型，类型 "1" 仅在 enabled 时支持
     */
    public static boolean isAllowedType(String type) {
        // Null or empty types are refused before the list lookup.
        if (TextUtils.isEmpty(type)) {
            return false;
        }

        if (!enabled && type.equals("1")) {
            return false;
        }

        String[] types = {"1", "2", "3", "4", "11", "9", "8", "13"};
        List<String> typeList = Arrays.asList(types);
        return typeList.contains(type);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        Logger.info("JSBridgeWebChromeClient", "onJsPrompt defaultValue=" + defaultValue);

        String respValue;
        // Example: defaultValue "11" passes and queues the message, while "5" gets "false" and
        // queues nothing.
        if (isAllowedType(defaultValue)) {
            TaskExecutor2.getInstance().getExecutor().execute(new JsCallTask(this, message));
            respValue = "true";
        } else {
            respValue = "false";
        }

        // The reply is sent before the queued task runs, so "true" means only that the message was
        // accepted, not that it was processed. Returning true tells the WebView that no prompt
        // dialog is needed.
        result.confirm(respValue);
        return true;
    }
}
