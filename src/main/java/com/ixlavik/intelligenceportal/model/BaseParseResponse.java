/*
 * Turns a reply string into a ParseResponse. parseResponse logs the text, and parseJson fills the
 * protected responseHeader and responseBody fields; both are then copied into a new ParseResponse.
 * Because the results pass through instance fields, each call on the same object overwrites the
 * previous one.
 */
package com.ixlavik.intelligenceportal.model;

import com.ixlavik.intelligenceportal.utils.LogUtil;

import org.json.JSONObject;

/**
 * 解析类。
 *
 */
public class BaseParseResponse {

    /**报文头*/
    protected ResponseHeader responseHeader;
    /**报文体json*/
    protected JSONObject responseBody;

    /**
     * 报文解析
     * 
     * @param results
     *            返回结果
     * @return 解析
     * @throws Exception
     *             错误
     */
    public ParseResponse parseResponse(Object results) throws Exception {
        // null input gives null; a non-String object throws ClassCastException at the cast.
        if (results != null) {
            String retXml = (String) results;
            LogUtil.info("", "返回的报文为:retXml =" + retXml);
            ParseResponse parseResponse = new ParseResponse();
            // 解析JSON字符串
            parseJson(retXml);
            // 将通用部分解析出来的结果放入到response中，供界面使用
            parseResponse.setHeader(responseHeader);
            // 将个性部分解析出来的结果放入到response中，供界面使用
            parseResponse.setBody(responseBody);
            return parseResponse;
            
        } else {
            return null;
        }
    }


    /**
     * 解析JSON字符串
     * @param retJson 返回的json字符串
     * @throws Exception json解析异常
     */
    private void parseJson(String retJson) throws Exception {
        JSONObject jsonObject = new JSONObject(retJson);
        // A missing "header" makes optJSONObject return null, and toString then throws. A missing
        // or non-object "body" gives "" or text that new JSONObject rejects. Both exceptions reach
        // the caller.
        responseHeader = ResponseHeader.parse(jsonObject
                .optJSONObject("header").toString());
        String body = jsonObject.optString("body");
        responseBody = new JSONObject(body);
    }
}
