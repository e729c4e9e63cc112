package com.pingan.nanjingcert.listener;

import com.google.gson.JsonObject;

/** Receives the outcome of a certification: {code, msg, data}. */
public interface IPaCallback {
    void onComplete(JsonObject result);
}
