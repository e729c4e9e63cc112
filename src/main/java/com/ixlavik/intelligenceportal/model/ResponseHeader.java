package com.ixlavik.intelligenceportal.model;

import org.json.JSONObject;

/**
 * Header of a portal reply: {"retStatus": 0, "retMessage": "..."}. retStatus 0 is success; other
 * values are the server's error codes (TokenOper reads the token-expiry ones).
 */
public class ResponseHeader {

    private int retStatus;
    private String retMessage;

    public static ResponseHeader parse(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        ResponseHeader header = new ResponseHeader();
        header.retStatus = object.optInt("retStatus", -1);
        header.retMessage = object.optString("retMessage");
        return header;
    }

    public int getRetStatus() {
        return retStatus;
    }

    public void setRetStatus(int retStatus) {
        this.retStatus = retStatus;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public void setRetMessage(String retMessage) {
        this.retMessage = retMessage;
    }
}
