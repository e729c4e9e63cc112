package stubserver.identity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Replacement of the face-certification server that com.pingan.nanjingcert.open.NanjingCertProxy
 * (PA_AUTH_API + "unify-auth/uap/app/") and FaceCertRequest talk to. Listens on 127.0.0.1.
 * <ul>
 * <li>sdk/getSalt and sdk/sdkAuth, the SDK licence check: there is no licence to grant, so both
 * always refuse (after checking the request's x-api-sign, so a bad sign gets its own message).</li>
 * <li>sdk/userCert/faceAuthOnly: checks the name, the ID number's check digit and that the face
 * is a JPEG; answers operationalKey on success.</li>
 * </ul>
 * The program's start calls {@link #start()}, which listens on 127.0.0.1:PORT, the port of the
 * manifest's PA_AUTH_API.
 */
public final class CertServer {
    public static final String BASE = "/unify-auth/uap/app/";
    public static final int PORT = 18318;
    private static CertServer running;
    private final HttpServer server;
    /** Each call as "action" followed by ":" and the message refused with, if any. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private CertServer() throws IOException {
        server = LiveBodyServer.bind(PORT);
        server.createContext(BASE, this::handle);
        server.start();
    }

    /** Starts the server once per process; later calls return the running one. */
    public static synchronized CertServer start() throws IOException {
        if (running == null) {
            running = new CertServer();
        }
        return running;
    }

    /** Stops the running server. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring(BASE.length());
        byte[] body = LiveBodyServer.readBytes(ex.getRequestBody());
        JSONObject out = new JSONObject();
        try {
            switch (action) {
                case "sdk/getSalt":
                case "sdk/sdkAuth": {
                    JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    String expected = signOf(req, "sdk/getSalt".equals(action)
                            ? ex.getRequestHeaders().getFirst("x-api-timestamp") : "");
                    out.put("code", "403");
                    out.put("msg", expected.equals(ex.getRequestHeaders().getFirst("x-api-sign"))
                            ? "应用未授权" : "签名错误");
                    break;
                }
                case "sdk/userCert/faceAuthOnly":
                    faceAuth(ex.getRequestHeaders().getFirst("Content-Type"), body, out);
                    break;
                default:
                    calls.add(action + ":404");
                    LiveBodyServer.reply(ex, 404, "");
                    return;
            }
        } catch (Exception e) {
            calls.add(action + ":请求格式错误");
            LiveBodyServer.reply(ex, 200, "{\"code\":\"400\",\"msg\":\"请求格式错误\"}");
            return;
        }
        calls.add(action + (out.optString("code").equals("200") ? "" : ":" + out.optString("msg")));
        LiveBodyServer.reply(ex, 200, out.toString());
    }

    /** The sign SignInterceptor puts on a JSON body: sorted key=value& pairs plus the suffix. */
    static String signOf(JSONObject req, String suffix) throws Exception {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = req.keys(); it.hasNext(); ) keys.add(it.next());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) sb.append(k).append('=').append(req.get(k)).append('&');
        byte[] d = MessageDigest.getInstance("SHA-256").digest((sb + (suffix == null ? "" : suffix))
                .getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : d) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static void faceAuth(String contentType, byte[] body, JSONObject out) throws Exception {
        Map<String, byte[]> parts = multipart(contentType, body);
        String name = text(parts.get("name"));
        String cardNo = text(parts.get("cardNo"));
        byte[] face = parts.get("file");
        if (name.isEmpty() || !validIdNumber(cardNo)) {
            out.put("code", "401");
            out.put("msg", "姓名或身份证号码有误");
        } else if (face == null || ImageIO.read(new java.io.ByteArrayInputStream(face)) == null) {
            out.put("code", "402");
            out.put("msg", "未检测到人脸");
        } else {
            out.put("code", "200");
            out.put("data", new JSONObject().put("operationalKey", UUID.randomUUID().toString()));
        }
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8).trim();
    }

    /** 18-digit resident ID: the last character is the ISO 7064 MOD 11-2 check of the first 17. */
    static boolean validIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** Form-data parts by name (bytes kept as sent). */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (head < 0 || n < 0 || n > head) continue;
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
