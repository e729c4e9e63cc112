// Replacement of the photo-sharing upload server (UploadServlet) for runs and tests on this machine: HTTP on
// 127.0.0.1:18505, where the portal config csgynj_andnew_url points (http://127.0.0.1:18505/UploadServlet?).
// ServerType=Image takes a multipart photo (part "img") and names it; ServerType=TextInfo takes the form field
// "information" (JSON with imageName, Author, description...) and publishes the photo it names.
package stubserver.city;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GynjUploadServer {
    public static final int PORT = 18505;
    /** Uploaded photos by the name given back, in order. */
    static final Map<String, byte[]> photos = new LinkedHashMap<String, byte[]>();
    /** The published photo records (the "information" JSON), in order. */
    static final List<JSONObject> published = new ArrayList<JSONObject>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/UploadServlet", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject reply = new JSONObject();
                try {
                    Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                    byte[] body = read(exchange.getRequestBody());
                    if ("Image".equals(query.get("ServerType"))) {
                        image(exchange.getRequestHeaders().getFirst("Content-Type"), body, query.get("userId"), reply);
                    } else if ("TextInfo".equals(query.get("ServerType"))) {
                        info(form(new String(body, "UTF-8")).get("information"), reply);
                    } else {
                        reply.put("index", 0).put("msg", "未知的上传类型");
                    }
                } catch (Exception e) {
                    throw new IOException(e);
                }
                byte[] out = reply.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
    }

    /** The published records, oldest first. */
    public static List<JSONObject> published() {
        synchronized (photos) {
            return new ArrayList<JSONObject>(published);
        }
    }

    /** Takes the file of part "img": index 1 with its new name, or index 0 and a message. */
    private static void image(String contentType, byte[] body, String userId, JSONObject reply) throws Exception {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        String text = new String(body, "ISO-8859-1");
        int part = b < 0 ? -1 : text.indexOf("name=\"img\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf("\r\n--" + contentType.substring(b + 9), start);
        if (end <= start + 4) {
            reply.put("index", 0).put("msg", "未收到图片");
            return;
        }
        byte[] file = new byte[end - start - 4];
        System.arraycopy(body, start + 4, file, 0, file.length);
        synchronized (photos) {
            String name = (userId == null || userId.length() == 0 ? "guest" : userId) + "_" + (photos.size() + 1) + ".jpg";
            photos.put(name, file);
            reply.put("index", 1).put("imageName", name);
        }
    }

    /** Publishes the photo the record names: index 3, or index 0 and a message. */
    private static void info(String information, JSONObject reply) throws Exception {
        JSONObject record = information == null ? null : new JSONObject(information);
        synchronized (photos) {
            if (record == null || !photos.containsKey(record.optString("imageName"))) {
                reply.put("index", 0).put("msg", "图片不存在");
            } else if (record.optString("description").trim().length() == 0) {
                reply.put("index", 0).put("msg", "请填写描述");
            } else {
                published.add(record);
                reply.put("index", 3);
            }
        }
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
