// Replacement of the portal backend (znmh_FEP) for runs and tests on this machine: an HTTP server on
// 127.0.0.1:18080, where the app's strings znmh_urlpre_* point. It reads the app's envelope
// {"header": "<JSON text>", "body": "<body encrypted with CipherUtil>"} with the same key the app
// encrypts with, answers {"header": {"retStatus", "retMessage"}, "body": {...}} encrypted with that
// key, and keeps what earlier requests stored (uploaded log rows). Lists only the server knows
// (modules, configs) come from seed.json beside this file.
package stubserver.portal;

import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class PortalServer {
    public static final int PORT = 18080;
    private static final String PREFIX = "/znmh_FEP/";
    static final String SEED = "stubs/stubserver/portal/seed.json";
    private static HttpServer server;
    private static String key;
    private static JSONObject seed;
    /** Log rows received through log/uploadClientLog.action. */
    static final List<String> uploadedLogs = new ArrayList<String>();

    /** Starts the server once per process with the key the app encrypts bodies with. */
    public static synchronized void start(String bodyKey) throws IOException {
        key = bodyKey;
        if (server != null) {
            return;
        }
        seed = readSeed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String reply;
                int status = 200;
                try {
                    String path = exchange.getRequestURI().getPath();
                    String action = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
                    JSONObject envelope = new JSONObject(read(exchange.getRequestBody()));
                    JSONObject params = openBody(envelope.optString("body"));
                    reply = CipherUtil.encrypt(answer(action, params).toString(), key);
                } catch (Exception e) {
                    status = 500;
                    reply = String.valueOf(e);
                }
                byte[] body = reply.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    /** The request parameters: the body decrypted with the key, or the body itself when plain. */
    static JSONObject openBody(String body) throws Exception {
        if (body == null || body.length() == 0) {
            return new JSONObject();
        }
        String plain = CipherUtil.decrypt(body, key);
        return new JSONObject(plain != null ? plain : body);
    }

    static JSONObject answer(String action, JSONObject params) throws Exception {
        JSONObject body = new JSONObject();
        if ("config/queryConfig.action".equals(action)) {
            body.put("allConfig", seed.getJSONArray("configs"));
        } else if ("configure/getAllConfig.action".equals(action)) {
            body.put("ConfigList", seed.getJSONArray("configs"));
            body.put("guideList", seed.getJSONArray("guideList"));
            body.put("plugList", seed.getJSONArray("plugList"));
            for (String k : new String[] {"configUpId", "versionUpId", "cityUpdateId", "myUpdateId"}) {
                body.put(k, seed.getString(k));
            }
        } else if ("menu/queryMenuList.action".equals(action)) {
            body.put("menuVersion", seed.getString("menuVersion"));
            body.put("moduleList", seed.getJSONArray("moduleList"));
        } else if ("log/uploadClientLog.action".equals(action)) {
            JSONArray rows = params.optJSONArray("logList");
            synchronized (uploadedLogs) {
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    uploadedLogs.add(rows.getString(i));
                }
            }
        } else {
            return reply(1, "unknown action " + action, body);
        }
        return reply(0, "成功", body);
    }

    private static JSONObject reply(int status, String message, JSONObject body) throws Exception {
        JSONObject header = new JSONObject();
        header.put("retStatus", status);
        header.put("retMessage", message);
        JSONObject out = new JSONObject();
        out.put("header", header);
        out.put("body", body);
        return out;
    }

    private static JSONObject readSeed() throws IOException {
        InputStream in = new FileInputStream(SEED);
        try {
            return new JSONObject(read(in));
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
