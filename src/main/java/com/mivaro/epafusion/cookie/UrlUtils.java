/*
 * Finds the destination hidden in a gateway-style url. It takes the last "service=" value up to
 * the next "&" and decodes it, then, if that value carries its own "targetUrl=", takes that value
 * too. Without "service=", it takes "targetUrl=" directly. If the resulting host's domain is
 * outside two allowed suffixes, the original url is returned with "&gateway=true" appended.
 */
package com.mivaro.epafusion.cookie;

import android.text.TextUtils;

import com.mivaro.mobile.epa.NetworkKits.net.other.NetUtils;
import com.mivaro.mobile.epa.kits.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 取targetUrl
 **/
public class UrlUtils {

    /**
     * 获取url中的service或targetUrl参数并urldecode；目标域名不在白名单内时返回原url并拼接&gateway=true
     */
    public static String getTargetUrl(String url) {
        // Example: "...?service=A%26targetUrl%3DB&x=1" gives the value "A%26targetUrl%3DB", which
        // decodes to "A&targetUrl=B" and then yields "B". A url with neither parameter is checked
        // against its own domain.
        String targetUrl = url;
        try {
            if (url.contains("service=")) {
                // lastIndexOf means the final occurrence wins when the key appears more than once.
                targetUrl = url.substring(url.lastIndexOf("service=") + "service=".length());
                if (targetUrl.contains("&")) {
                    targetUrl = targetUrl.substring(0, targetUrl.indexOf("&"));
                }
                targetUrl = URLDecoder.decode(targetUrl, "UTF-8");
                //service解码后可能还带有targetUrl参数
                if (targetUrl.contains("targetUrl=")) {
                    targetUrl = targetUrl.substring(targetUrl.lastIndexOf("targetUrl=") + "targetUrl=".length());
                    if (targetUrl.contains("&")) {
                        targetUrl = targetUrl.substring(0, targetUrl.indexOf("&"));
                    }
                    targetUrl = URLDecoder.decode(targetUrl, "UTF-8");
                }
            } else if (url.contains("targetUrl=")) {

                targetUrl = url.substring(url.lastIndexOf("targetUrl=") + "targetUrl=".length());
                if (targetUrl.contains("&")) {
                    targetUrl = targetUrl.substring(0, targetUrl.indexOf("&"));
                }
                targetUrl = URLDecoder.decode(targetUrl, "UTF-8");
            }

            String targetUrlDomain = getHostDomain(targetUrl);
            // The fallback builds on the original url, not the decoded one, and always adds "&",
            // even when the url had no query.
            if (!targetUrlDomain.contains(".store.example") && !targetUrlDomain.contains(".cnstore.example")) {
                targetUrl = url + "&gateway=true";
            }
        } catch (UnsupportedEncodingException e) {
            LogUtils.d("WebViewUtils", "getTargetUrl decode exception");
        }
        return targetUrl;
    }

    private static String getHostDomain(String url) {
        String domain = TextUtils.isEmpty(url) ? "" : url;
        String host = NetUtils.obtainHost(domain);
        if (!NetUtils.isIpAddress(host)) {
            host = NetUtils.getDomain(host);
        }
        return host;
    }
}
