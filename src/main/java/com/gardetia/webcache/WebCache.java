/*
 * Static entry point that sets up one shared WebCacheCore and answers matching WebView requests
 * from it. init must run first. It creates the core, attaches the application context, the
 * WebCacheManager instance and a CacheEngine. It then copies the core's state into the static
 * flags and switches the manager and core on or off to match. From API 21 on, interceptRequest
 * passes GET requests for script, style and image URLs to the core and wraps the returned bytes in
 * a WebResourceResponse; in every other case it returns null.
 */
package com.gardetia.webcache;

import android.content.Context;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.util.Map;

public class WebCache {

    private static WebCacheCore core;
    private static boolean inited = false;
    public static boolean initialized = false;

    public static synchronized boolean isInited() {
        return inited;
    }

    public static synchronized boolean isReady() {
        return initialized;
    }

    public static void init(Context context) {

        if (core == null) {
            core = new WebCacheCore();
        }

        // Cleared while setup runs, so isInited reads false until the core's own flag is copied
        // back below.
        inited = false;
        WebCacheLog.logDebug(WebCache.class.getSimpleName(), "init");
        WebCacheCore webCacheCore = core;
        Context applicationContext = context.getApplicationContext();
        // A repeated init call skips setup but still re-copies the flags and re-applies the enable
        // switches.
        if (webCacheCore.inited) {
            WebCacheLog.logDebug(webCacheCore.getClass().getSimpleName(), "web cache is already inited");
        } else {
            try {
                webCacheCore.appContext = applicationContext.getApplicationContext();
                WebCacheManager.getInstance(applicationContext.getApplicationContext());
                webCacheCore.infoManager = WebCacheManager.peekInstance();
                webCacheCore.engine = webCacheCore.new CacheEngine();
                webCacheCore.inited = true;
            } catch (Exception e) {
                WebCacheLog.logError(webCacheCore.getClass().getSimpleName(), "init", e);
                e.printStackTrace();
            }
        }
        // ready is set even when setup threw, so isReady can be true while isInited is false.
        core.ready = true;
        inited = webCacheCore.inited;
        initialized = core.ready;


        if (isInited()) {
            core.setManagerEnabled(true);

            core.setCoreEnabled(true);
        } else {
            core.setManagerEnabled(false);

            core.setCoreEnabled(false);
        }
    }

    public static WebResourceResponse interceptRequest(WebResourceRequest request) {
        WebResourceResponse response = null;
        try {
            if (core.ready && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString();
                // Concatenating with an empty string turns a null method into the text null, which
                // then fails the GET test.
                String method = "" + request.getMethod();
                Map<String, String> headers = request.getRequestHeaders();

                if (method != null && "GET".equals(method.toUpperCase())) {
                    // Only the end of the URL is checked, so a URL such as a.js?v=2 is not served
                    // from the cache.
                    if (url.endsWith(".js")
                            || url.endsWith(".jpg")
                            || url.endsWith(".css")
                            || url.endsWith(".png")) {
                        WebCacheCore.NetResource res = core.loadResource(url, headers);
                        ByteArrayInputStream body = res.data != null ? new ByteArrayInputStream(res.data) : null;
                        String mimeType = res.mimeType;
                        String encoding = res.encoding;
                        if (mimeType != null && !mimeType.equals("")) {
                            // A value such as text/css; charset=gbk is passed to WebCacheUtils to
                            // split it into a charset and a bare type.
                            if (mimeType.contains(";")) {
                                encoding = WebCacheUtils.getCharset(mimeType);
                                mimeType = WebCacheUtils.getMimeType(mimeType);
                            }
                        }
                        if (encoding == null || encoding.equals("")) {
                            encoding = "UTF-8";
                        }
                        WebCacheLog.logVerbose(core.getClass().getSimpleName(), "shouldInterceptRequest mineType:" + mimeType + " encoding:" + encoding + " url:" + url);

                        // Without a body or a mime type, no response is built and null is
                        // returned.
                        if (body != null && mimeType != null && !mimeType.equals("")) {
                            response = new WebResourceResponse(mimeType, encoding, body);
                            response.setResponseHeaders(res.headers);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and yields null, including a call made before init while core
            // is still null.
            WebCacheLog.logError(WebCache.class.getSimpleName(), "shouldInterceptRequest", e);
            e.printStackTrace();
        }

        return response;
    }


}
