package com.mivaro.statistics.tools;

import android.webkit.WebView;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.http.HttpCollector;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Request monitoring of the Cloudytrace SDK: HttpClient calls made through it are timed, and a
 * request that fails (an error status or no answer) goes to the SDK's HTTP-error queue.
 */
public final class SNInstrumentation {
    private SNInstrumentation() {
    }

    public static URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }

    public static URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        return url.openConnection(proxy);
    }

    private static HttpInformationEntry start(String method, String url) {
        HttpInformationEntry entry = HttpCollector.startRecord();
        entry.method = method;
        entry.url = url;
        entry.requestStart = TimeUtils.currentTimeMillis();
        return entry;
    }

    private static void end(HttpInformationEntry entry, int status, IOException error) {
        entry.requestEnd = TimeUtils.currentTimeMillis();
        entry.statusCode = status;
        entry.error = error == null ? "" : error.toString();
        HttpCollector.getInstance().finish();
        StatisticsService service = StatisticsService.getInstance();
        if (service != null && (error != null || status >= 400)) {
            service.recordHttpError(entry);
        }
    }

    private static HttpResponse timed(HttpInformationEntry entry, Call call) throws IOException {
        try {
            HttpResponse response = call.run();
            end(entry, response.getStatusLine().getStatusCode(), null);
            return response;
        } catch (IOException e) {
            end(entry, 0, e);
            throw e;
        }
    }

    private interface Call {
        HttpResponse run() throws IOException;
    }

    public static HttpResponse execute(final HttpClient client, final HttpUriRequest request) throws IOException {
        return timed(start(request.getMethod(), request.getURI().toString()), new Call() {
            public HttpResponse run() throws IOException {
                return client.execute(request);
            }
        });
    }

    public static HttpResponse execute(final HttpClient client, final HttpHost target, final HttpRequest request)
            throws IOException {
        return execute(client, target, request, (HttpContext) null);
    }

    public static HttpResponse execute(final HttpClient client, final HttpUriRequest request, final HttpContext context)
            throws IOException {
        return timed(start(request.getMethod(), request.getURI().toString()), new Call() {
            public HttpResponse run() throws IOException {
                return client.execute(request, context);
            }
        });
    }

    public static HttpResponse execute(final HttpClient client, final HttpHost target, final HttpRequest request,
            final HttpContext context) throws IOException {
        return timed(start(request.getRequestLine().getMethod(), target.toURI() + request.getRequestLine().getUri()),
                new Call() {
                    public HttpResponse run() throws IOException {
                        return client.execute(target, request, context);
                    }
                });
    }

    public static <T> T execute(HttpClient client, HttpUriRequest request, ResponseHandler<? extends T> handler)
            throws IOException {
        return handle(execute(client, request), handler);
    }

    public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request,
            ResponseHandler<? extends T> handler) throws IOException {
        return handle(execute(client, target, request), handler);
    }

    public static <T> T execute(HttpClient client, HttpUriRequest request, ResponseHandler<? extends T> handler,
            HttpContext context) throws IOException {
        return handle(execute(client, request, context), handler);
    }

    public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request,
            ResponseHandler<? extends T> handler, HttpContext context) throws IOException {
        return handle(execute(client, target, request, context), handler);
    }

    private static <T> T handle(HttpResponse response, ResponseHandler<? extends T> handler) throws IOException {
        try {
            return handler.handleResponse(response);
        } finally {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                entity.consumeContent();
            }
        }
    }

    /** Puts the page's clients on the WebView. */
    public static WebView setWebViewListener(WebView webView, String url, JSWebViewClient viewClient,
            JSWebChromeClient chromeClient) {
        if (webView != null) {
            if (viewClient != null) {
                webView.setWebViewClient(viewClient);
            }
            if (chromeClient != null) {
                webView.setWebChromeClient(chromeClient);
            }
        }
        return webView;
    }

    /** Stops what the WebView still loads when its page quits. */
    public static void quitWebView(WebView webView) {
        if (webView != null) {
            webView.stopLoading();
        }
    }
}
