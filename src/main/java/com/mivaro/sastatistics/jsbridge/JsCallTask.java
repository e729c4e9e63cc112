/*
 * Runnable that carries one prompt message from JsBridgeChromeClient to JsDecoder.handleCall on an
 * executor thread; the url field holds that message.
 */
package com.mivaro.sastatistics.jsbridge;

/**
 * JS调用执行解析数据
 */
final class JsCallTask implements Runnable
    {
        final JsBridgeChromeClient owner;
        final String url;

        JsCallTask(JsBridgeChromeClient owner, String url)
        {
            this.owner = owner;
            this.url = url;
        }

        @Override
        public final void run()
        {
            JsDecoder.handleCall(url);
        }
    }
