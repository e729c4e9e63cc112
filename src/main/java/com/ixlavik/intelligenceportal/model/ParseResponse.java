package com.ixlavik.intelligenceportal.model;

import org.json.JSONObject;

/** A parsed portal reply whose body stays a JSONObject (BaseParseResponse builds it). */
public class ParseResponse {

    private ResponseHeader header;
    private JSONObject body;

    public ResponseHeader getHeader() {
        return header;
    }

    public void setHeader(ResponseHeader header) {
        this.header = header;
    }

    public JSONObject getBody() {
        return body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }
}
