package com.mivaro.statistics.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timings and outcome of one monitored HTTP request.
 */
public class HttpInformationEntry {
    public String url = "";
    public String method = "";
    public int statusCode;
    public String error = "";
    public long requestStart;
    public long requestEnd;
    public long dnsStart;
    public long dnsEnd;
    public String dnsAddresses = "";
    public long redirectEnd;
    public long sendStart;
    public long sendEnd;

    public String toJson() {
        try {
            return new JSONObject().put("url", url).put("method", method).put("code", statusCode)
                    .put("error", error).put("start", requestStart).put("end", requestEnd)
                    .put("dnsStart", dnsStart).put("dnsEnd", dnsEnd).put("dnsIp", dnsAddresses)
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
