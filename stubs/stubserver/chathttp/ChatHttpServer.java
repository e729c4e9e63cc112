// Replacement of the chat module's HTTP file service (cn.velnonia workgroup screens): listens on
// 127.0.0.1 at the port of the setting gp_http_base (res/values/strings_velnonia_workgroup.xml).
// POST multipart uploads to /chatPic, /audio, /video, /picVideo, /picLive, /head and /normalFile keep
// the file and answer with its id (images also with their size); GET <path>?md5=<id> gives it back.
// /wopi/files/updateFile (the cloud page's upload, setting gp_file_base) does the same, answered unwrapped,
// and keeps the file in the cloud. The pages of gp_oa_base that the module's screens load:
// /workCell/Voice-conference/index.html (Gp_ZegoPhoneActivity) lists the members the screen hands it
// (addUser, delUser) with their mute state (perOpenMute, perCloseMute); the user's own mute button
// and the leave button (the host's ends the conference) call android.audioH5.
// /workCell/html/yunfile/yunFiles.html (GroupCircleActivity) lists the cloud's files with their open
// links (justTest.openFile) and has the buttons that call justTest.saveFile and selectFile (the file is
// uploaded to /wopi/files/updateFile, after which the page shows it).
// /api/* reads the module's envelope ("and" + AES of the form and its sign, keys of cn.velnonia.tools.AES):
// publishGroupNotice publishes through the IM replacement it is attached to, which also answers the
// group search (by name, notice or invite code; in the circle: groups with a place, nearest first), the
// circle's topic labels and the notice list, detail (replies), content and read info (reading marks
// the notice read); the answer is AES-encrypted JSON as the app reads it.
package stubserver.chathttp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import cn.velnonia.tools.AES;
import stubserver.chat.ImServer;

public class ChatHttpServer {

    private final HttpServer server;
    /** file id -> {name, bytes} */
    private final Map<String, Object[]> files = new ConcurrentHashMap<>();
    /** ids of the files saved to the cloud, in the order they came */
    private final Set<String> cloud = Collections.synchronizedSet(new LinkedHashSet<>());
    private volatile ImServer im;

    private ChatHttpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private static ChatHttpServer started;

    /** Starts the service once per process (the start and the chat tests share it); later calls return it. */
    public static synchronized ChatHttpServer start(int port) throws IOException {
        if (started == null) {
            started = new ChatHttpServer(port);
        }
        return started;
    }

    /** The IM replacement that group notices published here go to. */
    public ChatHttpServer attach(ImServer im) {
        this.im = im;
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** What was uploaded under this id (null if nothing). */
    public byte[] file(String id) {
        Object[] f = files.get(id);
        return f == null ? null : (byte[]) f[1];
    }

    private void handle(HttpExchange ex) throws IOException {
        if (stubserver.chatscreens.ShareActions.handle(ex)) {
            return;
        }
        String path = ex.getRequestURI().getPath();
        try {
            if (stubserver.chatdept.SearchActions.handle(ex, path)) {
                return;
            }
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/workCell/")) {
                String page = path.equals("/workCell/Voice-conference/index.html") ? VOICE_CONFERENCE
                        : path.equals("/workCell/html/yunfile/yunFiles.html") ? cloudPage(ex) : null;
                if (page == null) {
                    reply(ex, 404, new byte[0]);
                } else {
                    ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                    reply(ex, 200, page.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if ("GET".equals(ex.getRequestMethod())) {
                String q = ex.getRequestURI().getRawQuery();
                String id = q != null && q.startsWith("md5=") ? q.substring(4) : "";
                byte[] body = file(id);
                if (body == null) {
                    reply(ex, 404, new byte[0]);
                } else {
                    reply(ex, 200, body);
                }
                return;
            }
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5));
                return;
            }
            if (!path.matches("/(chatPic|audio|video|picVideo|picLive|head|normalFile|wopi/files/updateFile)")) {
                reply(ex, 404, new byte[0]);
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            byte[] body = readAll(ex.getRequestBody());
            Object[] part = b < 0 ? null : filePart(body, type.substring(b + 9));
            if (part == null) {
                answer(ex, path, new JSONObject().put("result", "fail").put("reason", "no file"));
                return;
            }
            byte[] data = (byte[]) part[1];
            String id = hex(MessageDigest.getInstance("MD5").digest(data));
            files.put(id, part);
            if (path.startsWith("/wopi/")) {
                cloud.add(id);
            }
            JSONObject r = new JSONObject().put("result", "success").put("file_id", id)
                    .put("file_name", part[0]).put("file_size", String.valueOf(data.length));
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img != null) {
                r.put("thumbnail_id", id).put("thumbnail_width", String.valueOf(img.getWidth()))
                        .put("thumbnail_height", String.valueOf(img.getHeight()));
            }
            answer(ex, path, r);
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String action) throws Exception {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        if (!body.startsWith("and")) {
            reply(ex, 400, new byte[0]);
            return;
        }
        String form = new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(body.substring(3))),
                StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String kv : form.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.put(kv.substring(0, eq), java.net.URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject r = new JSONObject();
        if ("publishGroupNotice".equals(action) && im != null) {
            String text = p.get("notice_content");
            int hours = p.get("expire_hour") == null || p.get("expire_hour").isEmpty() ? 0 : Integer.parseInt(p.get("expire_hour"));
            try {
                String id = im.publishNotice(p.get("group_id"), p.get("user_id"), text == null ? "" : text, hours,
                        "1".equals(p.get("need_feedback")), "1".equals(p.get("need_reply")));
                r.put("result", "success").put("notice_id", id);
            } catch (Exception e) {
                r.put("result", "fail").put("reason", "群或用户不存在");
            }
        } else if (im == null || (r = im.api(action, p)) == null) {
            reply(ex, 404, new byte[0]);
            return;
        }
        byte[] out = Base64.getEncoder().encode(cipher(Cipher.ENCRYPT_MODE).doFinal(r.toString().getBytes(StandardCharsets.UTF_8)));
        reply(ex, 200, out);
    }

    /**
     * The voice conference's page: the members the screen hands it, by "id|head|name|role", the first
     * being the user; the back key does not leave the screen, so the page has the leave button.
     */
    private static final String VOICE_CONFERENCE = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>语音会议</title></head><body>\n"
            + "<ul id=\"members\"></ul>\n"
            + "<button id=\"mic\" onclick=\"android.audioH5(muted[me] ? 'closeMic' : 'openMic')\">静音</button>\n"
            + "<button onclick=\"android.audioH5(/[?&]role=1(&|$)/.test(location.search) ? 'disRoom' : 'exitRoom')\">退出会议</button>\n"
            + "<script>\n"
            + "var me = null, names = {}, muted = {};\n"
            + "function show() {\n"
            + "  var list = document.getElementById('members');\n"
            + "  list.innerHTML = '';\n"
            + "  for (var id in names) {\n"
            + "    var li = document.createElement('li');\n"
            + "    li.textContent = names[id] + (muted[id] ? '（静音）' : '');\n"
            + "    list.appendChild(li);\n"
            + "  }\n"
            + "  document.getElementById('mic').textContent = muted[me] ? '取消静音' : '静音';\n"
            + "}\n"
            + "function addUser(info) { var f = info.split('|'); if (me === null) me = f[0]; names[f[0]] = f[2]; show(); }\n"
            + "function delUser(id) { delete names[id]; delete muted[id]; show(); }\n"
            + "function perOpenMute(ids) { ids.split('|').forEach(function (id) { muted[id] = true; }); show(); }\n"
            + "function perCloseMute(ids) { ids.split('|').forEach(function (id) { delete muted[id]; }); show(); }\n"
            + "</script></body></html>";

    /** The cloud page: each file saved to the cloud with its open link ("url#openFile" + name), and the save and upload buttons. */
    private String cloudPage(HttpExchange ex) {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/normalFile?md5=";
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>云盘</title></head><body>\n<ul>\n");
        synchronized (cloud) {
            for (String id : cloud) {
                String name = html((String) files.get(id)[0]);
                page.append("<li><a href=\"javascript:void(0)\" data-open=\"").append(base).append(id).append("#openFile").append(name)
                        .append("\" onclick=\"justTest.openFile(this.getAttribute('data-open'))\">").append(name).append("</a></li>\n");
            }
        }
        String query = String.valueOf(ex.getRequestURI().getRawQuery());
        return page.append("</ul>\n")
                .append(("&" + query).contains("&type=save") ? "<button onclick=\"justTest.saveFile()\">保存到云盘</button>\n" : "")
                .append("<button onclick=\"justTest.selectFile()\">上传文件</button>\n")
                .append("<script>function uploadFile(file) { location.reload(); }</script>\n</body></html>").toString();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(AES.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AES.IV.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    /** Every upload but the cloud page's is answered inside uploadFile_response. */
    private void answer(HttpExchange ex, String path, JSONObject r) throws IOException, JSONException {
        JSONObject out = path.startsWith("/wopi/") ? r : new JSONObject().put("uploadFile_response", r);
        reply(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The part named "file" of a multipart body: {filename, bytes}. */
    private static Object[] filePart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String s = new String(sep, StandardCharsets.ISO_8859_1);
        int at = text.indexOf(s);
        while (at >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + s, headEnd < 0 ? at : headEnd);
            if (headEnd < 0 || next < 0) {
                return null;
            }
            String head = text.substring(at, headEnd);
            if (head.contains("name=\"file\"")) {
                int fn = head.indexOf("filename=\"");
                String name = fn < 0 ? "" : head.substring(fn + 10, head.indexOf('"', fn + 10));
                byte[] data = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                return new Object[] {new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), data};
            }
            at = next + 2;
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
