/*
 * Parses a reply string into a ParseResponse1 whose body is an object of the class passed in,
 * mapped by Gson. parseResponse stores that class in parseClass before calling parseJson, which
 * reads it; the header and body then pass through instance fields into the response. A body that
 * implements CacheableEntity also gets a cache data type from getDataType, worked out from the two
 * cache arguments.
 */
package com.ixlavik.intelligenceportal.model;

import com.google.gson.Gson;
import com.ixlavik.intelligenceportal.utils.LogUtil;

import org.json.JSONObject;

/**
 * 解析类。
 *
 */
public class BaseParseResponse1 {

    /**报文头*/
    protected ResponseHeader responseHeader;
    /**报文体json*/
    protected Object responseBody;
    /**解析class*/
    private Class parseClass;

    /**
     * 报文解析
     * 
     * @param results
     *            返回结果
     * @param classFile
     *            传递过来的报文体class
     * @return 解析
     * @throws Exception
     *             错误
     */
    public ParseResponse1 parseResponse(Object results, Class classFile,
            int requestCacheType, boolean isFromCache) throws Exception {
        if (results != null) {
            String retXml = (String) results;
            // Must be set before parseJson runs, since Gson maps the body to this class.
            parseClass = classFile;
            LogUtil.info("", "返回的报文为:retXml =" + retXml);
            ParseResponse1 parseResponse = new ParseResponse1();
            // 解析JSON字符串
            parseJson(retXml);
            // 将通用部分解析出来的结果放入到response中，供界面使用
            parseResponse.setHeader(responseHeader);
            if (responseBody instanceof CacheableEntity) {
                ((CacheableEntity)responseBody).setCacheDataType(
                        getDataType(isFromCache, requestCacheType));
            }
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
        responseHeader = ResponseHeader.parse(jsonObject
                .optJSONObject("header").toString());
        String body = jsonObject.optString("body");
        // optString yields "" for a missing body, so in that case responseBody is left as it was
        // (null on a fresh instance) and the response carries that value.
        if (body != null && !body.equals("")) {
            Gson gson = new Gson();
            responseBody = gson.fromJson(body, parseClass);
        }
    }
    
    /**
     * 获取缓存数据类型。
     * @param isFromCache 是否来自缓存
     * @param requestCacheType 请求的缓存类型
     * @return 缓存数据类型
     */
    public static int getDataType(boolean isFromCache, int requestCacheType) {
        // isFromCache true gives 1 whatever the request type is; otherwise requestCacheType 4
        // gives 0, and any other value, e.g. 3, gives 2.
        int cacheType;
        if (isFromCache) {
            cacheType = 1;
        } else if (requestCacheType == 4) {
            cacheType = 0;
        } else {
            cacheType = 2;
        }
        return cacheType;
    }
}
