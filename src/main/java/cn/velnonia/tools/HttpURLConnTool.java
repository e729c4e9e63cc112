package cn.velnonia.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GETs of the module's old servlets: the address with its query string; the answer is
 * the reply body, "" when the request fails.
 */
public class HttpURLConnTool {

    private static final HttpURLConnTool INSTANCE = new HttpURLConnTool();

    public static HttpURLConnTool getInstance() {
        return INSTANCE;
    }

    public String HttpURLConnByGet(String url, String params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params == null || params.isEmpty() ? url : url + "?" + params).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
