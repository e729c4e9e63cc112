/*
 * Turns a percent-encoded, query-style message from the JavaScript bridge into a StatisticsFacade
 * call. handleCall decodes the whole message, splits it on "&", builds a key map with parseQuery,
 * then routes on the "t" value to page view, order, search or custom event handling. Most branches
 * parse the "evdl" value as JSON and skip the call when that yields null or an empty map.
 */
package com.mivaro.sastatistics.jsbridge;

import android.text.TextUtils;

import com.mivaro.sastatistics.StatisticsFacade;
import com.mivaro.sastatistics.tools.JsonUtil;
import com.mivaro.sastatistics.tools.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * JS 数据解析工具
 */
public final class JsDecoder {

    /**
     * Splits each "key=value" at its first "=", so "a=b=c" maps a to "b=c" and "k=" maps k to "".
     * Entries with no "=" or a leading "=" are dropped, and a repeated key keeps its last value.
     */
    private static Map<String, String> parseQuery(String[] params) {
        Map<String, String> map = new HashMap<>();

        for (int i = 0; i < params.length; i++) {
            int index = params[i].indexOf("=");
            if (index > 0) {
                if (index < params[i].length() - 1) {
                    map.put(params[i].substring(0, index), params[i].substring(index + 1));
                } else {
                    map.put(params[i].substring(0, index), "");
                }
            }
        }
        return map;
    }

    public static void handleCall(String url) {
        String urlStr = "";
        try {
            // Decoding runs before the split, so an encoded "&" or "=" inside a value acts as a
            // separator afterwards.
            urlStr = URLDecoder.decode(url, "UTF-8");
            Logger.info("JSDecoder", "callJava urlStr = " + urlStr);
            // The "t=" check is only a quick filter; the exact key "t" is checked below, so a
            // message of just "at=1" passes here and then returns at the null check.
            if (!TextUtils.isEmpty(urlStr) && urlStr.contains("t=") && urlStr.length() > 3) {
                String[] urls = urlStr.split("&");
                Map<String, String> map = parseQuery(urls);

                String type = map.get("t");
                if (type == null) {
                    return;
                }
                // Example: "t=11&evdl={"order_id":"A1","item_id":"B2"}" gives a map with t=11 plus
                // the evdl JSON, which leads to onOrder("A1", "B2").
                switch (type) {
                    case "1":
                        StatisticsFacade.onJsPageView(map);
                        break;
                    case "11":
                        Map<String, String> evdlMap1 = JsonUtil.getMapFromJson(map.get("evdl"));
                        if ((evdlMap1 != null) && (!evdlMap1.isEmpty())) {
                            StatisticsFacade.onOrder(evdlMap1.get("order_id"), evdlMap1.get("item_id"));
                        }
                        break;
                    case "3":
                        Map<String, String> evdlMap2 = JsonUtil.getMapFromJson(map.get("evdl"));
                        if (evdlMap2 != null && !evdlMap2.isEmpty()) {
                            // The four empty strings fill arguments that have no counterpart in
                            // the evdl map.
                            StatisticsFacade.onSearch(evdlMap2.get("keyword"), evdlMap2.get("resultnum"),
                                    evdlMap2.get("searchType"), "", "", "", "", evdlMap2.get("ab_test"));
                        }
                        break;
                    case "2":
                    case "8":
                    case "13":
                        // Event name: "2" and "8" use fixed names, while "13" takes event_type
                        // from the query and stays empty when that key is absent, which skips the
                        // call.
                        String evtType = "";
                        switch (type) {
                            case "2":
                                evtType = "comclick";
                                break;
                            case "8":
                                evtType = "stock";
                                break;
                            case "9":
                                evtType = "exposure";
                                break;
                            case "13":
                                if (map.containsKey("event_type")) {
                                    evtType = map.get("event_type");
                                }
                            default:
                                break;
                        }
                        if (!TextUtils.isEmpty(evtType)) {
                            Map<String, String> evdlMap = JsonUtil.getMapFromJson(map.get("evdl"));
                            if (evdlMap != null && !evdlMap.isEmpty()) {
                                StatisticsFacade.onCustomEvent(evtType, evdlMap);
                            }
                        }
                        default:break;
                    }
            }
        } catch (UnsupportedEncodingException e) {
            // Like the branch below, a failure is only printed; the message is dropped and no
            // facade call is made.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // Malformed percent escapes in the message.
            e.printStackTrace();
        }

    }
}
