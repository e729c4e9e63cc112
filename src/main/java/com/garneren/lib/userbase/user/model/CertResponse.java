/*
 * Gson model of a certification reply, mapping msg to message and data to a nested object whose
 * remainTimes stays 0 when the field is absent.
 */
package com.garneren.lib.userbase.user.model;

import com.google.gson.annotations.SerializedName;

public class CertResponse {

    @SerializedName("msg")
    public String message;
    @SerializedName("data")
    public CertData data;

    public static final class CertData {

        @SerializedName("remainTimes")
        public int remainTimes;

    }
}
