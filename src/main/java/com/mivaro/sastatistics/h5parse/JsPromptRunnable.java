package com.mivaro.sastatistics.h5parse;

import com.mivaro.sastatistics.jsbridge.JsDecoder;

/**
 * Hands one H5 prompt message to the bridge's decoder, on the executor thread.
 */
final class JsPromptRunnable implements Runnable {
    final JSBridgeWebChromeClient owner;
    final String message;

    JsPromptRunnable(JSBridgeWebChromeClient owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        JsDecoder.handleCall(message);
    }
}
