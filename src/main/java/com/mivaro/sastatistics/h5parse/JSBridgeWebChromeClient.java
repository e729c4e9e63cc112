/*
 * Answers window.prompt() calls from H5 pages in a WebView. The prompt's default value is checked
 * against a whitelist of command codes. An accepted prompt hands its message to a background task,
 * and the page gets true or false back.
 */
package com.mivaro.sastatistics.h5parse;

import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mivaro.sastatistics.http.TaskExecutor;
import com.mivaro.sastatistics.tools.LogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 通过 window.prompt() 接收 H5 页面的调用
 */
public class JSBridgeWebChromeClient extends WebChromeClient {

    // 为 false 时不接受命令 "1"
    public static boolean sAllowLegacyType = false;

    /**
     * Null or empty input is refused. "1" passes only while sAllowLegacyType is true, and any
     * other value must match a listed code exactly, so "01" is refused.
     */
    public static boolean isAllowedCommand(String defaultValue) {
        if (!TextUtils.isEmpty(defaultValue)) {
            if (!sAllowLegacyType && defaultValue.equals("1")) {
                return false;
            }
            List<String> list = Arrays.asList("1", "2", "3", "4", "11", "9", "8", "13");
            return list.contains(defaultValue);
        }
        return false;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        LogUtils.d("JSBridgeWebChromeClient", "onJsPrompt defaultValue=" + defaultValue);
        if (isAllowedCommand(defaultValue)) {
            TaskExecutor.getInstance().getExecutor().execute(new JsPromptRunnable(this,message));
            // The reply is sent before the task runs, so true means accepted, not completed.
            // Returning true stops the WebView from showing its own dialog.
            result.confirm("true");
        } else {
            result.confirm("false");
        }
        return true;
    }
}
