/*
 * Part of the cashier and wallet server replacements: an HTTP server on 127.0.0.1 that hands each
 * form-encoded POST (as Retrofit's @FormUrlEncoded sends it) to answer(path, fields).
 */
package stubserver.wallet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

abstract class FormServer implements Closeable {

    /** The appId the cashier and wallet are registered under at the portal (h5.json authApps). */
    static final String APP_ID = "YOUR_APP_ID";

    private final HttpServer server;

    FormServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The answer's body, or null for 404; a RuntimeException answers 500. */
    abstract String answer(String path, Map<String, String> fields);

    String contentType(String path) {
        return "application/json; charset=utf-8";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = parse(read(exchange.getRequestBody()));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            fields.putAll(parse(query));
        }
        String body;
        int status;
        try {
            body = answer(path, fields);
            status = body == null ? 404 : 200;
        } catch (RuntimeException e) {
            body = null;
            status = 500;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType(path));
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The port of the app's address setting {@code urlSetting}. */
    static int port(android.content.Context app, int urlSetting) {
        return android.net.Uri.parse(app.getString(urlSetting)).getPort();
    }

    /** Opens a server, waiting (up to two minutes) while another run on this machine holds its port. */
    static <T> T bound(java.util.concurrent.Callable<T> open) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return open.call();
            } catch (java.net.BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }
}
