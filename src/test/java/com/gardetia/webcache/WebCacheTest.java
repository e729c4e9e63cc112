package com.gardetia.webcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The web-view resource cache as MoudleWebActivity uses it: init, then interceptRequest for each request. */
@RunWith(RobolectricTestRunner.class)
public class WebCacheTest {

    @Test
    public void webCacheFetchesAScriptOnceThenServesItFromTheCacheAfterRevalidating() throws Exception {
        final AtomicInteger full = new AtomicInteger();
        final AtomicInteger notModified = new AtomicInteger();
        final byte[] script = "var bill = 1;".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestHeaders().getFirst("If-Modified-Since") != null) {
                notModified.incrementAndGet();
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
            full.incrementAndGet();
            boolean js = exchange.getRequestURI().getPath().endsWith(".js");
            exchange.getResponseHeaders().add("Content-Type", js ? "application/javascript; charset=utf-8" : "text/plain");
            exchange.getResponseHeaders().add("Last-Modified", "Tue, 15 Dec 2026 08:00:00 GMT");
            exchange.sendResponseHeaders(200, script.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(script);
            }
        });
        server.start();
        try {
            WebCache.init(RuntimeEnvironment.getApplication());
            String base = "http://127.0.0.1:" + server.getAddress().getPort();

            WebResourceResponse first = WebCache.interceptRequest(get(base + "/app.js"));
            assertEquals("application/javascript", first.getMimeType());
            assertEquals("utf-8", first.getEncoding().toLowerCase());
            assertArrayEquals(script, read(first.getData()));
            assertEquals(1, full.get());

            WebResourceResponse second = WebCache.interceptRequest(get(base + "/app.js"));
            assertArrayEquals(script, read(second.getData()));
            assertEquals(1, full.get());
            assertEquals(1, notModified.get());

            assertNull(WebCache.interceptRequest(get(base + "/page.html")));
            assertNull(WebCache.interceptRequest(get(base + "/wrong-type.css")));
        } finally {
            server.stop(0);
        }
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static WebResourceRequest get(final String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "*/*");
                return headers;
            }
        };
    }
}
