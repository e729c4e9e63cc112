package com.lzy.okgo.f;

import android.text.TextUtils;

import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;

import java.util.Locale;
import java.util.StringTokenizer;

import okhttp3.Headers;

public final class a_2 {

    /**
     * 根据缓存模式和响应头，生成带本地过期时间的缓存实体
     *
     * @param headers   响应Response携带的头
     * @param data      响应Response携带的原始数据
     * @param cacheMode 缓存模式
     * @param key       缓存key
     * @param <T>       泛型
     * @return 缓存实体，不可缓存时为null
     */
    public static <T> CacheEntity<T> a(Headers headers, T data, CacheMode cacheMode, String key) {
        long localExpire;
        if (cacheMode == CacheMode.DEFAULT) {
            long headerServerDate = HttpHeaders.getDate(headers.get("Date"));
            long headerExpires = HttpHeaders.getExpiration(headers.get("Expires"));
            String headerCacheControl = HttpHeaders.getCacheControl(headers.get("Cache-Control"), headers.get("Pragma"));

            //① 没有cache-control且没有Expires;
            if (TextUtils.isEmpty(headerCacheControl) && headerExpires <= 0) {
                //无法控制，不缓存，
                return null;
            }
            long maxAge = 0;
            //② cache-control: no-cache, no-store
            if (!TextUtils.isEmpty(headerCacheControl)) {
                //有配置cache
                StringTokenizer tokens = new StringTokenizer(headerCacheControl, ",");
                while (tokens.hasMoreTokens()) {
                    // Directives are matched case-insensitively, for example "No-Store" becomes
                    // "no-store" and rejects caching.
                    String token = tokens.nextToken().trim().toLowerCase(Locale.getDefault());
                    if (token.equals("no-cache") || token.equals("no-store")) {
                        return null;
                    } else if (token.startsWith("max-age=")) {
                        try {
                            // "max-age=100" yields substring(8) = "100"; a number that fails to
                            // parse is logged and leaves maxAge at 0.
                            maxAge = Long.parseLong(token.substring(8));
                            if (maxAge <= 0) {
                                return null;
                            }
                        } catch (Exception e) {
                            c_2.a(e);
                        }
                    }
                }
            }


            long nowMills = System.currentTimeMillis();
            //③ cache-control: max-age=100
            if (maxAge > 0) {
                //服务器时间是否存在
                long serverDate = (headerServerDate > 0 ? headerServerDate : nowMills);
                // Server time is preferred over the device clock: Date 1,000,000 ms with
                // max-age=100 gives 1,000,000 + 100*1000 = 1,100,000.
                localExpire = serverDate + maxAge * 1000;
            } else if (headerExpires >= 0) {
                //④ 按expires的时间过期
                localExpire = headerExpires;
            } else {
                // Reached when Cache-Control has no usable max-age and the Expires value is
                // negative.
                localExpire = 0;
            }
        } else {
            //指定的缓存模式，过期时间取当前时间
            localExpire = System.currentTimeMillis();
        }
        HttpHeaders responseHeaders = new HttpHeaders();
        // okhttp's Headers.get returns the last value for a name, so a repeated header keeps only
        // one value.
        for (String name : headers.names()) {
            responseHeaders.put(name, headers.get(name));
        }
        CacheEntity<T> cacheEntity = new CacheEntity<>();
        cacheEntity.setKey(key);
        cacheEntity.setData(data);
        cacheEntity.setLocalExpire(localExpire);
        cacheEntity.setResponseHeaders(responseHeaders);
        return cacheEntity;
    }


}
