// Replacement of the portal backend (znmh_FEP) for runs and tests on this machine: an HTTP server on
// 127.0.0.1:18080, where the app's strings znmh_urlpre_* point. It reads the app's envelope
// {"header": "<JSON text>", "body": "<body encrypted with CipherUtil>"} with the same key the app
// encrypts with, answers {"header": {"retStatus", "retMessage"}, "body": {...}} encrypted with that
// key; a plain form post (no envelope) gets its query as parameters, an upload (multipart) its parts, and
// an upload is answered in plain JSON. The actions themselves are
// answered by one Actions class per part (PARTS below), which keep what earlier requests stored; lists
// only the server knows come from seed files beside this file. A request whose accessToken no login of
// this server issued is answered 99 (the session expired).
package stubserver.portal;

import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalServer {
    public static final int PORT = 18080;
    private static final String PREFIX = "/znmh_FEP/";
    static final String DIR = "stubs/stubserver/portal/";
    /** The parts' action handlers, one line each; a class not (yet) in the build is skipped. */
    private static final String[] PARTS = {
        "stubserver.portal.CoreActions",
        "stubserver.portal.StartActions",
        "stubserver.portal.CityActions",
        "stubserver.portal.BillsActions",
        "stubserver.portal.H5Actions",
        "stubserver.portal.MeActions",
        "stubserver.portal.ChatActions",
        "stubserver.portal.SdkActions",
        "stubserver.portal.MeTabActions",
    };
    private static final List<Actions> handlers = new ArrayList<Actions>();
    private static final Map<String, JSONObject> seeds = new HashMap<String, JSONObject>();
    private static HttpServer server;
    private static String key;
    /** A handler that puts this key (Base64 of the bytes) in its body is answered with those bytes, no envelope (downloads, pages). */
    public static final String RAW = "rawBase64";

    /** A request the server refuses: answered with this retStatus and message. */
    public static class Refused extends Exception {
        final int status;

        public Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** The port, waited for (up to five minutes) while another run on this machine holds it. */
    private static HttpServer bind() throws IOException {
        for (int i = 0;; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (java.net.BindException busy) {
                if (i >= 300) {
                    throw busy;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw busy;
                }
            }
        }
    }

    /** Starts the server once per process with the key the app encrypts bodies with. */
    public static synchronized void start(String bodyKey) throws IOException {
        key = bodyKey;
        if (server != null) {
            return;
        }
        for (String name : PARTS) {
            try {
                handlers.add((Actions) Class.forName(name).newInstance());
            } catch (ClassNotFoundException absent) {
                // that part has no portal actions yet
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        server = bind();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                String type = "text/html;charset=UTF-8";
                int status = 200;
                try {
                    String path = exchange.getRequestURI().getPath();
                    String action = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
                    byte[] raw = bytes(exchange.getRequestBody());
                    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    boolean multipart = contentType != null && contentType.startsWith("multipart/form-data");
                    String text = multipart ? "{}" : new String(raw, "UTF-8");
                    JSONObject envelope = new JSONObject(text.startsWith("{") ? text : "{}"); // a plain form post has none
                    JSONObject header = new JSONObject(envelope.optString("header", "{}"));
                    JSONObject params = openBody(envelope.optString("body"));
                    if (multipart) {
                        parts(contentType, raw, params);
                    }
                    String query = exchange.getRequestURI().getRawQuery();
                    for (String pair : query == null ? new String[0] : query.split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            params.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                    java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                        }
                    }
                    JSONObject reply = answer(action, header, params);
                    JSONObject replyBody = reply.optJSONObject("body");
                    if (replyBody != null && replyBody.has(RAW)) {
                        body = java.util.Base64.getDecoder().decode(replyBody.getString(RAW));
                        type = action.endsWith(".html") ? type : "application/octet-stream";
                    } else if (multipart) { // an upload is answered in plain JSON
                        body = reply.toString().getBytes("UTF-8");
                    } else {
                        body = CipherUtil.encrypt(reply.toString(), key).getBytes("UTF-8");
                    }
                } catch (Exception e) {
                    status = 500;
                    body = String.valueOf(e).getBytes("UTF-8");
                }
                exchange.getResponseHeaders().set("Content-Type", type);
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
        if ("null".equals(plain != null ? plain : body)) { // a request sent without parameters
            return new JSONObject();
        }
        return new JSONObject(plain != null ? plain : body);
    }

    /** The session tokens the login actions issued; a request carrying another token is answered 99 (session expired). */
    private static final java.util.Set<String> issuedTokens = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
    private static final java.util.List<String> LOGINS = java.util.Arrays.asList("user/userLogin.action",
            "user/guestUserLogin.action", "user/faceLogin.action", "login/login.action", "user/userLoginForsmk.action",
            "user/registerUserNew.action");

    static JSONObject answer(String action, JSONObject header, JSONObject params) throws Exception {
        JSONObject body = new JSONObject();
        boolean login = LOGINS.contains(action);
        String token = header.optString("accessToken");
        if (!login && token.length() > 0 && !issuedTokens.contains(token)) {
            return reply(99, "登录已失效", body);
        }
        try {
            for (Actions part : handlers) {
                if (part.answer(action, header, params, body)) {
                    if (login && body.optString("token").length() > 0) {
                        issuedTokens.add(body.optString("token"));
                    }
                    return reply(0, "成功", body);
                }
            }
        } catch (Refused refused) {
            return reply(refused.status, refused.getMessage(), new JSONObject());
        }
        return reply(1, "unknown action " + action, body);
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

    /** The request header's userId, decrypted with the body key as the app encrypts it; "" when absent. */
    public static String userId(JSONObject header) {
        String id = header.optString("userId");
        if (id.length() == 0) {
            return "";
        }
        String plain = CipherUtil.decrypt(id, key);
        return plain != null ? plain : id;
    }

    /** The seed file {@code name} beside this file (read once), for lists only the server knows. */
    public static synchronized JSONObject seed(String name) throws IOException {
        JSONObject seed = seeds.get(name);
        if (seed == null) {
            InputStream in = new FileInputStream(DIR + name);
            try {
                seed = new JSONObject(read(in));
            } catch (Exception e) {
                throw new IOException(e);
            } finally {
                in.close();
            }
            seeds.put(name, seed);
        }
        return seed;
    }

    private static String read(InputStream in) throws IOException {
        return new String(bytes(in), "UTF-8");
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    /** The parts of a multipart/form-data body as parameters: text as is, a file part as Base64 of its bytes. */
    static void parts(String contentType, byte[] raw, JSONObject params) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        String all = new String(raw, "ISO-8859-1"); // one char a byte
        for (int at = all.indexOf(boundary); at >= 0;) {
            int next = all.indexOf(boundary, at + boundary.length());
            int head = all.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = all.substring(at, head);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            byte[] content = java.util.Arrays.copyOfRange(raw, head + 4, next - 2);
            if (name.find()) {
                params.put(name.group(1), headers.contains("filename=")
                        ? java.util.Base64.getEncoder().encodeToString(content) : new String(content, "UTF-8"));
            }
            at = next;
        }
    }
}
