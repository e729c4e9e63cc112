/*
 * Replacement of the cloud drive server (stubserver.cloud): a small working server on 127.0.0.1
 * that answers the REST paths com.melridex.client.MelridexAPI builds
 * ({server}/api.php/1/<path>) over a real store of uploaded files. Tokens come from /oauth/token
 * and every other request must carry the signature the client's AuthSession makes with them.
 * Each account may hold several devices; the account answer gives this device's number and no
 * licence text, so the client keeps its own device limit, and the server refuses the drive to a
 * device past that count. The app's setting R.string.ls_app_server
 * points here, and R.string.ls_doorplate_server to its lookup of the short name it is known by;
 * tests start it with {@link #start()}.
 */
package stubserver.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class CloudServer {

    public static final int PORT = 18015;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    private static final String API = "/api.php/1";
    /** The short name this server is known by (its seed): a server added by that name is looked up here. */
    static final String SHORT_NAME = "mycloud";
    /** Devices an account's licence allows: no licence text is handed out, so the client's default. */
    static final int LICENSED_DEVICES = 30;
    /** The app version the server offers; the app's own is ls_version. */
    private volatile String currentVersion = "1.0";

    private static CloudServer running;

    final CloudStore store;
    private final HttpServer server;
    private final Map<String, byte[]> partial = new HashMap<String, byte[]>();

    private CloudServer(File dir) throws IOException {
        store = new CloudStore(dir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /**
     * Starts the server once per process; later calls return the running one. While another
     * process holds the port (another checkout's run), it waits for it, up to three minutes.
     */
    public static synchronized CloudServer start() throws IOException {
        for (int attempt = 0; running == null; attempt++) {
            try {
                running = new CloudServer(Files.createTempDirectory("cloudserver").toFile());
            } catch (java.net.BindException e) {
                if (attempt >= 360) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        return running;
    }

    /** Stops the running server (a test class that is done with it frees the port for other runs). */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("cloud server on " + BASE);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = Http.readAll(ex.getRequestBody());
            String raw = ex.getRequestURI().getRawPath();
            if (raw.startsWith("/objects/")) {
                putObject(ex, raw.substring(9), body);
                return;
            }
            if (raw.startsWith("/s/")) {
                sharedLink(ex, raw.substring(3));
                return;
            }
            if (raw.startsWith("/nic/info/doorplate/")) {
                doorplate(ex, Http.decode(raw.substring(20)));
                return;
            }
            if (!raw.startsWith(API + "/")) {
                Http.error(ex, 404, "not found");
                return;
            }
            String path = Http.decode(raw.substring(API.length()).replace("+", "%2B"));
            Map<String, List<String>> p = Http.params(ex, body);
            if (path.equals("/oauth/token")) {
                token(ex, p);
            } else if (path.equals("/register")) {
                register(ex, p);
            } else if (path.equals("/info")) {
                info(ex);
            } else {
                CloudStore.Token t = authenticate(ex, raw);
                if (t == null) {
                    Http.error(ex, 401, "unauthorized");
                    return;
                }
                synchronized (store) {
                    // The licence holds on the server too: a device past its count may learn its
                    // number (the account answer, where the client makes its own check) and no more.
                    if (!path.equals("/account/info") && t.account.devices.indexOf(t.device) >= LICENSED_DEVICES) {
                        Http.error(ex, 410, "the maximum number of devices is exceeded");
                        return;
                    }
                    route(ex, t, path, p, body);
                }
            }
        } catch (RuntimeException e) {
            Http.error(ex, 500, String.valueOf(e));
        }
    }

    private void route(HttpExchange ex, CloudStore.Token t, String path, Map<String, List<String>> p, byte[] body)
            throws IOException {
        CloudStore.Account a = t.account;
        if (path.equals("/account/info")) {
            accountInfo(ex, t);
        } else if (path.startsWith("/metadata/")) {
            metadata(ex, a, rooted(path, "/metadata/"));
        } else if (path.startsWith("/files_put/")) {
            filesPut(ex, a, rooted(path, "/files_put/"), p, body);
        } else if (path.startsWith("/files_sec/")) {
            filesSec(ex, a, rooted(path, "/files_sec/"), Http.first(p, "hash"));
        } else if (path.startsWith("/files/")) {
            download(ex, a, rooted(path, "/files/"));
        } else if (path.startsWith("/paramsdata/")) {
            paramsData(ex, a, rooted(path, "/paramsdata/"), p);
        } else if (path.startsWith("/create_file/")) {
            createFile(ex, a, rooted(path, "/create_file/"), p);
        } else if (path.startsWith("/fileops/")) {
            fileops(ex, a, path.substring(9), p);
        } else if (path.startsWith("/search/")) {
            search(ex, a, rooted(path, "/search/"), Http.first(p, "query"), false, 0);
        } else if (path.startsWith("/full_search/")) {
            search(ex, a, rooted(path, "/full_search/"), Http.first(p, "query"), true,
                    intOf(Http.first(p, "summary_length"), 40));
        } else if (path.equals("/filter")) {
            filter(ex, a, p);
        } else if (path.startsWith("/albumlist/")) {
            album(ex, a, rooted(path, "/albumlist/"));
        } else if (path.startsWith("/thumbnails/")) {
            thumbnail(ex, a, rooted(path, "/thumbnails/"), Http.first(p, "size"), Http.first(p, "format"));
        } else if (path.equals("/thumbnailup")) {
            thumbnailUp(ex, a, Http.multipart(ex, body));
        } else if (path.startsWith("/links/") || path.startsWith("/medias/")) {
            link(ex, a, rooted(path, path.startsWith("/links/") ? "/links/" : "/medias/"), p.get("name[]"));
        } else if (path.startsWith("/revisions/")) {
            revisions(ex, a, rooted(path, "/revisions/"));
        } else if (path.startsWith("/restore/")) {
            metadata(ex, a, rooted(path, "/restore/"));
        } else if (path.equals("/sendemail")) {
            sendEmail(ex, a, p);
        } else if (path.equals("/count")) {
            count(ex, a);
        } else if (path.startsWith("/shares/")) {
            shares(ex, a, path.substring(8), p);
        } else if (path.startsWith("/sms_")) {
            sms(ex, a, t, path.substring(5), p, body);
        } else if (path.startsWith("/contacts/api2/")) {
            contacts2(ex, a, t, path.substring(15), Http.multipart(ex, body), p);
        } else if (path.startsWith("/contacts/api/")) {
            contacts(ex, a, path.substring(14));
        } else if (path.equals("/CheckVersion")) {
            checkVersion(ex);
        } else if (path.equals("/feedback")) {
            a.feedback.add(Http.first(p, "description"));
            Http.json(ex, 200, result(0, true, null));
        } else if (path.equals("/modify_password")) {
            modifyPassword(ex, a, Http.first(p, "old_password"), Http.first(p, "new_password"));
        } else if (path.equals("/remark")) {
            remark(ex, a, Http.first(p, "path"), Http.first(p, "remark"));
        } else if (path.equals("/services_culster")) {
            JSONObject o = new JSONObject();
            JSONArray list = new JSONArray();
            JSONObject s = new JSONObject();
            s.put("type", "api");
            s.put("url", BASE);
            list.add(s);
            o.put("services", list);
            Http.json(ex, 200, o);
        } else {
            Http.error(ex, 404, "unknown path " + path);
        }
    }

    /** The path after "/endpoint/<root>". */
    private static String rooted(String path, String prefix) {
        String rest = path.substring(prefix.length());
        int slash = rest.indexOf('/');
        return CloudStore.normalize(slash < 0 ? "/" : rest.substring(slash));
    }

    // ---------------------------------------------------------------- accounts and tokens

    private void token(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        String grant = Http.first(p, "grant_type");
        String user = Http.first(p, "username");
        String device = Http.first(p, "device_name");
        CloudStore.Account a;
        synchronized (store) {
            if ("custom".equals(grant)) {
                // The portal signs the user in and hands its session on: the account is the
                // portal user's, made on first use; the portal says whose session it issued.
                String session = Http.first(p, "sessionToken");
                if (user == null || user.isEmpty() || !user.equals(stubserver.portal.MeActions.sessionUser(session))) {
                    Http.error(ex, 401, "portal session required");
                    return;
                }
                a = store.account(user, true);
            } else if ("password".equals(grant)) {
                a = user == null ? null : store.account(user, false);
                if (a == null || a.password == null
                        || !a.password.equals(desPassword(Http.first(p, "password"), Http.first(p, "client_id")))) {
                    Http.error(ex, 401, "bad user name or password");
                    return;
                }
            } else {
                Http.error(ex, 400, "unsupported grant_type");
                return;
            }
            CloudStore.Token t = store.issue(a, device);
            JSONObject o = new JSONObject();
            o.put("access_token", t.key);
            o.put("token_secret", t.secret);
            o.put("uid", a.uid);
            Http.json(ex, 200, o);
        }
    }

    /**
     * The password as the client sends it when the server does not say "passwordProtected": DES/CBC
     * with the first 8 characters of its client id as key and IV, Base64, then hex. Null when it
     * does not decode.
     */
    static String desPassword(String hex, String clientId) {
        if (hex == null || clientId == null || clientId.length() < 8 || hex.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] b64 = new byte[hex.length() / 2];
            for (int i = 0; i < b64.length; i++) {
                b64[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            byte[] key = clientId.substring(0, 8).getBytes(StandardCharsets.UTF_8);
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "DES"),
                    new javax.crypto.spec.IvParameterSpec(key));
            return new String(c.doFinal(java.util.Base64.getMimeDecoder().decode(new String(b64, StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private void register(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        String user = Http.first(p, "username");
        String pw = Http.first(p, "password");
        JSONObject o = new JSONObject();
        synchronized (store) {
            // The client's codes: 2 name taken, 3 password not 5-20 long or not confirmed, 4 name length.
            if (user == null || user.trim().isEmpty() || user.length() > 32) {
                o.put("code", 4);
            } else if (pw == null || pw.length() < 5 || pw.length() > 20 || !pw.equals(Http.first(p, "confirm"))) {
                o.put("code", 3);
            } else if (store.account(user, false) != null) {
                o.put("code", 2);
            } else {
                store.account(user, true).password = pw;
                o.put("code", 0);
            }
        }
        Http.json(ex, 200, o);
    }

    /** The address a short server name stands for: this server's own for its name; other names are not found. */
    private void doorplate(HttpExchange ex, String name) throws IOException {
        if (!SHORT_NAME.equalsIgnoreCase(name)) {
            Http.error(ex, 404, "no server of that name");
            return;
        }
        JSONObject host = new JSONObject();
        host.put("host", BASE);
        JSONObject o = new JSONObject();
        o.put("msg", host);
        Http.json(ex, 200, o);
    }

    private void info(HttpExchange ex) throws IOException {
        JSONObject o = new JSONObject();
        o.put("status", "1");
        o.put("regurl", BASE + API + "/register");
        o.put("defaultsize", 10L * 1024 * 1024 * 1024);
        o.put("enableReg", 1);
        o.put("enableContacts", 1);
        o.put("enableSms", 1);
        o.put("enableFullSearch", 1);
        Http.json(ex, 200, o);
    }

    /** The token of a signed request, or null when the signature does not hold. */
    private CloudStore.Token authenticate(HttpExchange ex, String rawPath) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Melridex ")) {
            return null;
        }
        Map<String, String> f = new HashMap<String, String>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
        while (m.find()) {
            f.put(m.group(1), m.group(2));
        }
        CloudStore.Token t;
        synchronized (store) {
            t = store.tokens.get(f.get("token"));
        }
        if (t == null || f.get("timestamp") == null) {
            return null;
        }
        String expected = sign(t.secret, t.key, f.get("timestamp"), ex.getRequestMethod(), rawPath);
        return expected.equals(f.get("signature")) ? t : null;
    }

    static String sign(String secret, String token, String timestamp, String method, String rawPath) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] sig = mac.doFinal((token + "&" + timestamp + "&" + method + "&" + rawPath)
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : sig) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void accountInfo(HttpExchange ex, CloudStore.Token t) throws IOException {
        CloudStore.Account a = t.account;
        JSONObject o = new JSONObject();
        o.put("display_name", a.name);
        o.put("user_name", a.name);
        o.put("uid", a.uid);
        o.put("did", String.valueOf(a.devices.indexOf(t.device) + 1));
        o.put("space", a.space);
        o.put("used_space", a.used());
        o.put("block_size", 1024L);
        o.put("phone", "");
        o.put("email", a.name.contains("@") ? a.name : "");
        o.put("object_path", "/");
        // This device's number among the account's devices; no licence text is handed out.
        o.put("device_id", (long) (a.devices.indexOf(t.device) + 1));
        o.put("license_info", "");
        o.put("siteid", "1");
        o.put("user_count", (long) store.accounts.size());
        Http.json(ex, 200, o);
    }

    private void modifyPassword(HttpExchange ex, CloudStore.Account a, String old, String pw) throws IOException {
        long code;
        if (a.password != null && !a.password.equals(old)) {
            code = 1;
        } else if (pw == null || pw.length() < 5 || pw.length() > 20) {
            code = 2;
        } else {
            a.password = pw;
            code = 0;
        }
        Http.json(ex, 200, result(code, code == 0, null));
    }

    private static JSONObject result(long code, boolean success, String path) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("success", success);
        if (path != null) {
            o.put("path", path);
        }
        return o;
    }

    // ---------------------------------------------------------------- files

    private static final String[] IMAGE = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] DOC = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt"};
    private static final String[] VIDEO = {"mp4", "avi", "3gp", "mkv", "mov", "wmv", "rmvb", "flv"};
    private static final String[] AUDIO = {"mp3", "wav", "amr", "aac", "ogg", "wma", "m4a"};
    private static final String[] ARCHIVE = {"zip", "rar", "7z", "tar", "gz"};

    private static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static boolean in(String e, String[] list) {
        for (String s : list) {
            if (s.equals(e)) {
                return true;
            }
        }
        return false;
    }

    /** The list filters' kinds: 1 image, 2 document, 3 video, 4 music, 5 app, 6 archive, 0 other. */
    static int category(String name) {
        String e = ext(name);
        return in(e, IMAGE) ? 1 : in(e, DOC) ? 2 : in(e, VIDEO) ? 3 : in(e, AUDIO) ? 4
                : e.equals("apk") ? 5 : in(e, ARCHIVE) ? 6 : 0;
    }

    private static String mime(String name) {
        String e = ext(name);
        switch (category(name)) {
            case 1:
                return "image/" + (e.equals("jpg") ? "jpeg" : e);
            case 3:
                return "video/" + e;
            case 4:
                return "audio/" + e;
            default:
                return e.equals("txt") ? "text/plain" : e.equals("pdf") ? "application/pdf" : "application/octet-stream";
        }
    }

    static String date(long time) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    private static String size(long bytes) {
        if (bytes < 1024) {
            return bytes + " bytes";
        }
        return bytes < 1024 * 1024 ? String.format(Locale.US, "%.1f KB", bytes / 1024.0)
                : String.format(Locale.US, "%.1f MB", bytes / 1048576.0);
    }

    private JSONObject entry(CloudStore.Node n) {
        JSONObject o = new JSONObject();
        o.put("path", n.path);
        o.put("is_dir", n.dir);
        o.put("bytes", n.bytes);
        o.put("size", size(n.bytes));
        o.put("revision", n.rev);
        o.put("modified", date(n.modified));
        o.put("root", "app_folder");
        o.put("icon", n.dir ? "folder" : "page_white");
        o.put("is_deleted", false);
        o.put("success", true);
        o.put("remark", n.remark);
        o.put("offset", n.bytes);
        if (!n.dir) {
            o.put("hash", n.hash);
            o.put("mime_type", mime(n.path));
            o.put("thumb_exists", n.thumbnail != null || category(n.path) == 1);
        } else {
            o.put("thumb_exists", false);
        }
        return o;
    }

    private CloudStore.Node node(CloudStore.Account a, String path) {
        return a.files.get(CloudStore.normalize(path));
    }

    private void metadata(HttpExchange ex, CloudStore.Account a, String path) throws IOException {
        CloudStore.Node n = node(a, path);
        if (n == null) {
            Http.error(ex, 404, "not found: " + path);
            return;
        }
        JSONObject o = entry(n);
        if (n.dir) {
            JSONArray contents = new JSONArray();
            for (CloudStore.Node c : CloudStore.children(a, n.path)) {
                contents.add(entry(c));
            }
            o.put("contents", contents);
        }
        Http.json(ex, 200, o);
    }

    /** An upload from an offset: the bytes so far plus this body; the file is put once all arrived. */
    private void filesPut(HttpExchange ex, CloudStore.Account a, String path, Map<String, List<String>> p, byte[] body)
            throws IOException {
        Map<String, Http.Part> parts = Http.multipart(ex, body);
        byte[] data = body;
        String hash = Http.first(p, "hash");
        long total = longOf(Http.first(p, "size"), -1);
        long offset = longOf(Http.first(p, "offset"), 0);
        if (parts.containsKey("file")) {
            data = parts.get("file").data;
            hash = parts.containsKey("hash") ? parts.get("hash").text() : hash;
            total = parts.containsKey("size") ? longOf(parts.get("size").text(), -1) : total;
            offset = parts.containsKey("offset") ? longOf(parts.get("offset").text(), 0) : offset;
        }
        String key = a.uid + ":" + path;
        byte[] before = partial.get(key);
        byte[] all;
        if (offset > 0 && before != null && before.length >= offset) {
            all = new byte[(int) offset + data.length];
            System.arraycopy(before, 0, all, 0, (int) offset);
            System.arraycopy(data, 0, all, (int) offset, data.length);
        } else {
            all = data;
        }
        if (total >= 0 && all.length < total) {
            partial.put(key, all);
            JSONObject o = new JSONObject();
            o.put("path", path);
            o.put("offset", (long) all.length);
            o.put("success", false);
            o.put("is_dir", false);
            o.put("is_deleted", false);
            Http.json(ex, 200, o);
            return;
        }
        partial.remove(key);
        String actual = store.putBlob(all);
        if (hash != null && !hash.isEmpty() && !hash.equalsIgnoreCase(actual)) {
            Http.error(ex, 400, "content does not match its hash");
            return;
        }
        CloudStore.Node n = CloudStore.putFile(a, path, actual, all.length);
        Http.json(ex, 200, entry(n));
    }

    /** An upload by hash: taken when the server already holds that content. */
    private void filesSec(HttpExchange ex, CloudStore.Account a, String path, String hash) throws IOException {
        if (!store.hasBlob(hash)) {
            Http.error(ex, 404, "content not on the server");
            return;
        }
        CloudStore.Node n = CloudStore.putFile(a, path, hash, store.blob(hash).length);
        Http.json(ex, 200, entry(n));
    }

    /** Where to PUT the content (the object store), or the entry when the content is already here. */
    private void paramsData(HttpExchange ex, CloudStore.Account a, String path, Map<String, List<String>> p)
            throws IOException {
        String hash = Http.first(p, "hash");
        if (store.hasBlob(hash)) {
            CloudStore.Node n = CloudStore.putFile(a, path, hash, store.blob(hash).length);
            Http.json(ex, 200, entry(n));
            return;
        }
        JSONObject o = new JSONObject();
        o.put("uri", BASE + "/objects/" + hash);
        o.put("downType", "put");
        o.put("isBreakpoint", 0L);
        o.put("header", new JSONObject());
        JSONObject analyze = new JSONObject();
        analyze.put("style", "code");
        analyze.put("status", "{\"successCode\":\"200\"}");
        o.put("analyzeResult", analyze);
        Http.json(ex, 200, o);
    }

    private void putObject(HttpExchange ex, String hash, byte[] body) throws IOException {
        if (!"PUT".equals(ex.getRequestMethod())) {
            Http.error(ex, 405, "PUT only");
            return;
        }
        String actual = store.putBlob(body);
        Http.send(ex, actual.equalsIgnoreCase(hash) ? 200 : 400, "text/plain", new byte[0]);
    }

    private void createFile(HttpExchange ex, CloudStore.Account a, String path, Map<String, List<String>> p)
            throws IOException {
        String hash = Http.first(p, "hash");
        if (!store.hasBlob(hash)) {
            Http.error(ex, 404, "content not uploaded");
            return;
        }
        CloudStore.Node n = CloudStore.putFile(a, path, hash, store.blob(hash).length);
        Http.json(ex, 200, entry(n));
    }

    private void download(HttpExchange ex, CloudStore.Account a, String path) throws IOException {
        CloudStore.Node n = node(a, path);
        if (n == null || n.dir) {
            Http.error(ex, 404, "not found: " + path);
            return;
        }
        byte[] data = store.blob(n.hash);
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-");
            int start = (int) Math.min(longOf(se[0], 0), data.length);
            int end = se.length > 1 && !se[1].isEmpty() ? (int) Math.min(longOf(se[1], data.length - 1), data.length - 1)
                    : data.length - 1;
            byte[] part = new byte[Math.max(0, end - start + 1)];
            System.arraycopy(data, start, part, 0, part.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            Http.send(ex, 206, mime(n.path), part);
            return;
        }
        Http.send(ex, 200, mime(n.path), data);
    }

    private void fileops(HttpExchange ex, CloudStore.Account a, String op, Map<String, List<String>> p)
            throws IOException {
        if (op.equals("create_folder")) {
            String path = CloudStore.normalize(Http.first(p, "path"));
            if (a.files.containsKey(path)) {
                Http.error(ex, 403, "exists: " + path);
                return;
            }
            Http.json(ex, 200, entry(CloudStore.mkdirs(a, path)));
        } else if (op.equals("delete")) {
            String path = CloudStore.normalize(Http.first(p, "path"));
            if (path.equals("/") || !a.files.containsKey(path)) {
                Http.error(ex, 404, "not found: " + path);
                return;
            }
            for (Iterator<String> it = a.files.keySet().iterator(); it.hasNext(); ) {
                String k = it.next();
                if (k.equalsIgnoreCase(path) || k.toLowerCase(Locale.ROOT).startsWith(path.toLowerCase(Locale.ROOT) + "/")) {
                    it.remove();
                }
            }
            Http.json(ex, 200, result(0, true, path));
        } else if (op.equals("move") || op.equals("copy")) {
            String from = CloudStore.normalize(Http.first(p, "from_path"));
            String to = CloudStore.normalize(Http.first(p, "to_path"));
            CloudStore.Node n = a.files.get(from);
            if (n == null || from.equals("/")) {
                Http.error(ex, 404, "not found: " + from);
                return;
            }
            if (a.files.containsKey(to) && !to.equalsIgnoreCase(from)) {
                Http.error(ex, 403, "exists: " + to);
                return;
            }
            if (to.toLowerCase(Locale.ROOT).startsWith(from.toLowerCase(Locale.ROOT) + "/")) {
                Http.error(ex, 403, "cannot move a folder into itself");
                return;
            }
            CloudStore.mkdirs(a, CloudStore.parent(to));
            List<CloudStore.Node> moved = new ArrayList<CloudStore.Node>();
            for (CloudStore.Node c : new ArrayList<CloudStore.Node>(a.files.values())) {
                if (c.path.equalsIgnoreCase(from) || c.path.toLowerCase(Locale.ROOT).startsWith(from.toLowerCase(Locale.ROOT) + "/")) {
                    moved.add(c);
                }
            }
            CloudStore.Node result = null;
            for (CloudStore.Node c : moved) {
                CloudStore.Node d = c;
                if (op.equals("copy")) {
                    d = new CloudStore.Node();
                    d.dir = c.dir;
                    d.hash = c.hash;
                    d.bytes = c.bytes;
                    d.remark = c.remark;
                } else {
                    a.files.remove(c.path);
                }
                d.path = to + c.path.substring(from.length());
                d.modified = System.currentTimeMillis();
                a.files.put(d.path, d);
                if (c == n) {
                    result = d;
                }
            }
            Http.json(ex, 200, entry(result));
        } else {
            Http.error(ex, 404, "unknown file operation " + op);
        }
    }

    private void search(HttpExchange ex, CloudStore.Account a, String folder, String query, boolean content,
            int summaryLength) throws IOException {
        JSONArray list = new JSONArray();
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        String under = folder.equals("/") ? "/" : folder.toLowerCase(Locale.ROOT) + "/";
        for (CloudStore.Node n : a.files.values()) {
            if (n.path.equals("/") || !n.path.toLowerCase(Locale.ROOT).startsWith(under) || q.isEmpty()) {
                continue;
            }
            if (!content) {
                if (CloudStore.name(n.path).toLowerCase(Locale.ROOT).contains(q)) {
                    list.add(entry(n));
                }
            } else if (!n.dir && (ext(n.path).equals("txt") || ext(n.path).isEmpty())) {
                String text = new String(store.blob(n.hash), StandardCharsets.UTF_8);
                int at = text.toLowerCase(Locale.ROOT).indexOf(q);
                if (at >= 0) {
                    JSONObject o = entry(n);
                    int from = Math.max(0, at - summaryLength / 2);
                    o.put("summary", text.substring(from, Math.min(text.length(), from + Math.max(summaryLength, q.length()))));
                    list.add(o);
                }
            }
        }
        Http.json(ex, 200, list);
    }

    private List<CloudStore.Node> sorted(List<CloudStore.Node> files, int order, int mode) {
        Comparator<CloudStore.Node> c = order == 1 ? Comparator.comparingLong(n -> n.modified)
                : Comparator.comparing(n -> n.path.toLowerCase(Locale.ROOT));
        if (mode == 1) {
            c = c.reversed();
        }
        Collections.sort(files, c);
        return files;
    }

    private void filter(HttpExchange ex, CloudStore.Account a, Map<String, List<String>> p) throws IOException {
        int type = intOf(Http.first(p, "type"), 0);
        int offset = intOf(Http.first(p, "offset"), 0);
        int limit = intOf(Http.first(p, "limit"), 10000);
        List<CloudStore.Node> files = new ArrayList<CloudStore.Node>();
        for (CloudStore.Node n : a.files.values()) {
            if (!n.dir && (type == 0 || category(n.path) == type)) {
                files.add(n);
            }
        }
        sorted(files, intOf(Http.first(p, "order"), 0), intOf(Http.first(p, "mode"), 0));
        JSONArray list = new JSONArray();
        for (int i = offset; i < files.size() && i < offset + limit; i++) {
            list.add(entry(files.get(i)));
        }
        Http.json(ex, 200, list);
    }

    private void album(HttpExchange ex, CloudStore.Account a, String folder) throws IOException {
        CloudStore.Node dir = node(a, folder);
        if (dir == null) {
            Http.error(ex, 404, "not found: " + folder);
            return;
        }
        JSONObject o = entry(dir);
        JSONArray contents = new JSONArray();
        for (CloudStore.Node c : CloudStore.children(a, dir.path)) {
            if (c.dir || category(c.path) == 1) {
                contents.add(entry(c));
            }
        }
        o.put("contents", contents);
        Http.json(ex, 200, o);
    }

    private void thumbnail(HttpExchange ex, CloudStore.Account a, String path, String size, String format)
            throws IOException {
        CloudStore.Node n = node(a, path);
        if (n == null || n.dir) {
            Http.error(ex, 404, "not found: " + path);
            return;
        }
        if (n.thumbnail != null) {
            Http.send(ex, 200, "image/jpeg", n.thumbnail);
            return;
        }
        BufferedImage img = category(n.path) == 1 ? ImageIO.read(new ByteArrayInputStream(store.blob(n.hash))) : null;
        if (img == null) {
            Http.error(ex, 404, "no thumbnail");
            return;
        }
        int side = "small".equals(size) ? 32 : "medium".equals(size) ? 64 : "large@2x".equals(size) ? 256 : 128;
        double scale = Math.min(1.0, side / (double) Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * scale));
        int h = Math.max(1, (int) (img.getHeight() * scale));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean png = "PNG".equalsIgnoreCase(format);
        ImageIO.write(out, png ? "png" : "jpg", bytes);
        Http.send(ex, 200, png ? "image/png" : "image/jpeg", bytes.toByteArray());
    }

    private void thumbnailUp(HttpExchange ex, CloudStore.Account a, Map<String, Http.Part> parts) throws IOException {
        Http.Part file = parts.get("file");
        Http.Part key = parts.get("hash");
        if (file == null || key == null) {
            Http.error(ex, 400, "file and hash required");
            return;
        }
        String k = key.text();
        CloudStore.Node hit = null;
        for (CloudStore.Node n : a.files.values()) {
            if (!n.dir && (n.path.equalsIgnoreCase(CloudStore.normalize(k)) || k.equalsIgnoreCase(n.hash))) {
                n.thumbnail = file.data;
                hit = n;
            }
        }
        if (hit == null) {
            Http.error(ex, 404, "no file for " + k);
            return;
        }
        Http.json(ex, 200, entry(hit));
    }

    private void link(HttpExchange ex, CloudStore.Account a, String path, List<String> names) throws IOException {
        // A link to one file of a folder is sent as the folder and the file's name.
        if (names != null && names.size() == 1) {
            path = CloudStore.normalize(path + "/" + names.get(0));
        }
        CloudStore.Node n = node(a, path);
        if (n == null) {
            Http.error(ex, 404, "not found: " + path);
            return;
        }
        String key = UUID.randomUUID().toString().substring(0, 8);
        String password = UUID.randomUUID().toString().substring(0, 4);
        store.links.put(key, new String[]{a.name, n.path, password});
        JSONObject o = new JSONObject();
        o.put("url", BASE + "/s/" + key);
        o.put("expires", date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
        o.put("password", password);
        Http.json(ex, 200, o);
    }

    private void sharedLink(HttpExchange ex, String key) throws IOException {
        String[] l;
        CloudStore.Node n;
        synchronized (store) {
            l = store.links.get(key);
            n = l == null ? null : store.account(l[0], false).files.get(l[1]);
        }
        if (n == null || n.dir) {
            Http.error(ex, 404, "no such link");
            return;
        }
        Http.send(ex, 200, mime(n.path), store.blob(n.hash));
    }

    private void revisions(HttpExchange ex, CloudStore.Account a, String path) throws IOException {
        CloudStore.Node n = node(a, path);
        JSONArray list = new JSONArray();
        if (n != null) {
            list.add(entry(n));
        }
        Http.json(ex, 200, list);
    }

    private void remark(HttpExchange ex, CloudStore.Account a, String path, String remark) throws IOException {
        CloudStore.Node n = node(a, path);
        if (n == null) {
            Http.error(ex, 404, "not found: " + path);
            return;
        }
        n.remark = remark == null ? "" : remark;
        Http.json(ex, 200, result(0, true, n.path));
    }

    private void sendEmail(HttpExchange ex, CloudStore.Account a, Map<String, List<String>> p) throws IOException {
        List<String> to = p.get("email[]");
        if (to == null || to.isEmpty()) {
            Http.error(ex, 400, "no address");
            return;
        }
        for (String address : to) {
            a.outbox.add(new String[]{address, Http.first(p, "content")});
        }
        JSONObject o = new JSONObject();
        o.put("success", true);
        o.put("is_dir", false);
        o.put("is_deleted", false);
        Http.json(ex, 200, o);
    }

    private void count(HttpExchange ex, CloudStore.Account a) throws IOException {
        long files = 0;
        long images = 0;
        long videos = 0;
        for (CloudStore.Node n : a.files.values()) {
            if (!n.dir) {
                files++;
                images += category(n.path) == 1 ? 1 : 0;
                videos += category(n.path) == 3 ? 1 : 0;
            }
        }
        long shares = 0;
        for (CloudStore.Share s : store.shares) {
            if (s.owner.equals(a.name) || s.members.contains(a.name)) {
                shares++;
            }
        }
        JSONObject o = new JSONObject();
        o.put("files", files);
        o.put("images", images);
        o.put("videos", videos);
        o.put("shares", shares);
        o.put("smses", a.sms.isEmpty() ? 0L : a.sms.get(a.sms.size() - 1).count);
        o.put("contacts", a.contacts.isEmpty() ? 0L : (long) a.contacts.get(a.contacts.size() - 1).cards.size());
        Http.json(ex, 200, o);
    }

    // ---------------------------------------------------------------- shares

    private CloudStore.Share share(String owner, String path) {
        for (CloudStore.Share s : store.shares) {
            if (s.owner.equals(owner) && s.path.equalsIgnoreCase(path)) {
                return s;
            }
        }
        return null;
    }

    private void shares(HttpExchange ex, CloudStore.Account a, String op, Map<String, List<String>> p)
            throws IOException {
        if (op.equals("list")) {
            JSONObject o = new JSONObject();
            JSONArray list = new JSONArray();
            for (CloudStore.Share s : store.shares) {
                boolean mine = s.owner.equals(a.name);
                if (mine || s.members.contains(a.name)) {
                    JSONObject e = new JSONObject();
                    e.put("path", s.path);
                    e.put("type", mine ? 2L : 3L); // the app: 2 a share of mine, 3 one shared with me
                    e.put("uid", s.owner);
                    e.put("count", (long) s.members.size());
                    e.put("time", date(s.time));
                    list.add(e);
                }
            }
            o.put("count", (long) list.size());
            o.put("contents", list);
            Http.json(ex, 200, o);
            return;
        }
        String[] opPath = op.split("/", 2);
        String path = opPath.length > 1 ? rooted("/" + opPath[1], "/") : "/";
        CloudStore.Share s = share(a.name, path);
        if (opPath[0].equals("metadata")) {
            JSONObject o = new JSONObject();
            o.put("path", path);
            JSONArray members = new JSONArray();
            if (s != null) {
                for (String m : s.members) {
                    JSONObject e = new JSONObject();
                    e.put("uid", m);
                    members.add(e);
                }
            }
            o.put("count", (long) members.size());
            o.put("contents", members);
            Http.json(ex, 200, o);
        } else if (opPath[0].equals("create")) {
            CloudStore.Node n = node(a, path);
            List<String> names = p.get("names[]");
            if (n == null || !n.dir || path.equals("/") || names == null) {
                Http.error(ex, 400, "a folder and users are needed");
                return;
            }
            for (String name : names) {
                if (name.equalsIgnoreCase(a.name)) {
                    Http.json(ex, 200, result(1, false, path));
                    return;
                }
                if (store.account(name, false) == null) {
                    Http.json(ex, 200, result(2, false, path));
                    return;
                }
            }
            if (s == null) {
                s = new CloudStore.Share();
                s.owner = a.name;
                s.path = n.path;
                store.shares.add(s);
            }
            s.members.addAll(names);
            Http.json(ex, 200, result(0, true, path));
        } else if (opPath[0].equals("disband")) {
            if (s != null) {
                store.shares.remove(s);
                Http.json(ex, 200, result(0, true, path));
                return;
            }
            // A member's disband leaves the share shared with them.
            for (CloudStore.Share joined : store.shares) {
                if (joined.path.equalsIgnoreCase(path) && joined.members.remove(a.name)) {
                    Http.json(ex, 200, result(0, true, path));
                    return;
                }
            }
            Http.error(ex, 404, "not shared: " + path);
        } else if (opPath[0].equals("exclude")) {
            List<String> names = p.get("names[]");
            if (s == null || names == null) {
                Http.error(ex, 404, "not shared: " + path);
                return;
            }
            s.members.removeAll(names);
            Http.json(ex, 200, result(0, true, path));
        } else {
            Http.error(ex, 404, "unknown share operation " + op);
        }
    }

    // ---------------------------------------------------------------- SMS

    private void sms(HttpExchange ex, CloudStore.Account a, CloudStore.Token t, String op,
            Map<String, List<String>> p, byte[] body) throws IOException {
        if (op.equals("backup")) {
            Http.Part file = Http.multipart(ex, body).get("file");
            if (file == null) {
                Http.error(ex, 400, "file required");
                return;
            }
            CloudStore.SmsBackup b = new CloudStore.SmsBackup();
            b.xml = file.data;
            b.signature = CloudStore.sha1(file.data) + "-" + a.sms.size();
            b.device = t.device;
            Matcher m = Pattern.compile("<sms[ >]").matcher(file.text());
            while (m.find()) {
                b.count++;
            }
            a.sms.add(b);
            JSONObject o = new JSONObject();
            o.put("path", "/sms/" + b.signature);
            o.put("is_dir", false);
            o.put("is_deleted", false);
            o.put("success", true);
            o.put("bytes", (long) b.xml.length);
            Http.json(ex, 200, o);
        } else if (op.equals("history")) {
            JSONObject o = new JSONObject();
            JSONArray list = new JSONArray();
            for (int i = a.sms.size() - 1; i >= 0; i--) {
                CloudStore.SmsBackup b = a.sms.get(i);
                JSONObject e = new JSONObject();
                e.put("signature", b.signature);
                e.put("updatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(b.time)));
                e.put("count", b.count);
                e.put("devicename", b.device);
                list.add(e);
            }
            o.put("contents", list);
            Http.json(ex, 200, o);
        } else if (op.equals("history_info")) {
            JSONObject o = new JSONObject();
            if (!a.sms.isEmpty()) {
                o.put("updatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        .format(new Date(a.sms.get(a.sms.size() - 1).time)));
            }
            Http.json(ex, 200, o);
        } else if (op.equals("download")) {
            if (a.sms.isEmpty()) {
                Http.send(ex, 200, "text/xml", new byte[0]);
                return;
            }
            Http.send(ex, 200, "text/xml", a.sms.get(a.sms.size() - 1).xml);
        } else if (op.equals("delete")) {
            String sig = Http.first(p, "signature");
            for (Iterator<CloudStore.SmsBackup> it = a.sms.iterator(); it.hasNext(); ) {
                if (it.next().signature.equals(sig)) {
                    it.remove();
                    Http.json(ex, 200, result(0, true, null));
                    return;
                }
            }
            Http.error(ex, 404, "no backup " + sig);
        } else {
            Http.error(ex, 404, "unknown sms operation " + op);
        }
    }

    // ---------------------------------------------------------------- contacts

    private CloudStore.ContactsRevision latest(CloudStore.Account a) {
        return a.contacts.isEmpty() ? null : a.contacts.get(a.contacts.size() - 1);
    }

    private void contacts2(HttpExchange ex, CloudStore.Account a, CloudStore.Token t, String op,
            Map<String, Http.Part> parts, Map<String, List<String>> p) throws IOException {
        CloudStore.ContactsRevision last = latest(a);
        if (op.equals("count")) {
            JSONObject o = new JSONObject();
            o.put("state", true);
            o.put("count", last == null ? 0L : (long) last.cards.size());
            o.put("rev", last == null ? 0L : (long) last.rev);
            o.put("time", last == null ? "" : String.valueOf(last.time / 1000));
            Http.json(ex, 200, o);
        } else if (op.equals("download")) {
            int rev = intOf(Http.first(p, "rev"), 0);
            CloudStore.ContactsRevision r = last;
            if (intOf(Http.first(p, "revert"), 0) == 1) {
                for (CloudStore.ContactsRevision c : a.contacts) {
                    if (c.rev == rev) {
                        r = c;
                    }
                }
            }
            JSONObject o = new JSONObject();
            JSONArray list = new JSONArray();
            if (r != null) {
                for (Map.Entry<Integer, String> card : r.cards.entrySet()) {
                    JSONObject e = new JSONObject();
                    e.put("rid", (long) card.getKey());
                    e.put("cid", (long) card.getKey());
                    e.put("rev", (long) r.rev);
                    e.put("vcard", card.getValue());
                    e.put("action", 0L); // the client's 1 is a deleted card
                    e.put("ignore", 0L);
                    list.add(e);
                }
            }
            o.put("rev", r == null ? 0L : (long) r.rev);
            o.put("contents", list);
            Http.json(ex, 200, o);
        } else if (op.equals("upload")) {
            Http.Part content = parts.get("content");
            if (content == null) {
                Http.error(ex, 400, "content required");
                return;
            }
            JSONObject body;
            try {
                String decoded = new String(Base64.getMimeDecoder().decode(Http.decode(content.text())),
                        StandardCharsets.UTF_8);
                body = (JSONObject) new JSONParser().parse(decoded);
            } catch (Exception e) {
                Http.error(ex, 400, "bad contacts body");
                return;
            }
            CloudStore.ContactsRevision r = new CloudStore.ContactsRevision();
            r.rev = last == null ? 1 : last.rev + 1;
            r.device = t.device;
            boolean revert = longOf(String.valueOf(body.get("is_revert")), 0) == 1;
            r.cards = new java.util.TreeMap<Integer, String>();
            if (last != null && !revert) {
                r.cards.putAll(last.cards);
            }
            int nextId = 1;
            for (Integer k : r.cards.keySet()) {
                nextId = Math.max(nextId, k + 1);
            }
            Object list = body.get("contents");
            if (list instanceof JSONArray) {
                for (Object o : (JSONArray) list) {
                    JSONObject c = (JSONObject) o;
                    int rid = (int) longOf(String.valueOf(c.get("rid")), 0);
                    long action = longOf(String.valueOf(c.get("action")), 0);
                    if (action == 1) {
                        r.cards.remove(rid);
                    } else {
                        if (rid <= 0 || !r.cards.containsKey(rid)) {
                            rid = nextId++;
                            r.added++;
                        }
                        r.cards.put(rid, String.valueOf(c.get("vcard")));
                    }
                }
            }
            a.contacts.add(r);
            JSONObject o = new JSONObject();
            o.put("state", true);
            o.put("count", (long) r.cards.size());
            o.put("rev", (long) r.rev);
            Http.json(ex, 200, o);
        } else if (op.equals("history")) {
            Map<String, JSONArray> days = new java.util.LinkedHashMap<String, JSONArray>();
            for (int i = a.contacts.size() - 1; i >= 0; i--) {
                CloudStore.ContactsRevision r = a.contacts.get(i);
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(r.time));
                if (!days.containsKey(day)) {
                    days.put(day, new JSONArray());
                }
                JSONObject e = new JSONObject();
                e.put("rev", (long) r.rev);
                e.put("time", new SimpleDateFormat("HH:mm", Locale.US).format(new Date(r.time)));
                e.put("device_name", r.device);
                JSONObject summary = new JSONObject();
                summary.put("rev", String.valueOf(r.rev));
                summary.put("add_count", String.valueOf(r.added));
                summary.put("count", String.valueOf(r.cards.size()));
                e.put("summary", summary.toJSONString());
                days.get(day).add(e);
            }
            JSONObject o = new JSONObject();
            JSONArray list = new JSONArray();
            for (Map.Entry<String, JSONArray> d : days.entrySet()) {
                JSONObject e = new JSONObject();
                e.put("date", d.getKey());
                e.put("contents", d.getValue());
                list.add(e);
            }
            o.put("contents", list);
            Http.json(ex, 200, o);
        } else {
            Http.error(ex, 404, "unknown contacts operation " + op);
        }
    }

    /** The first contacts interface: counts from the latest revision; one contact list at a time. */
    private void contacts(HttpExchange ex, CloudStore.Account a, String op) throws IOException {
        CloudStore.ContactsRevision last = latest(a);
        JSONObject o = new JSONObject();
        o.put("success", true);
        if (op.startsWith("count")) {
            o.put("count", last == null ? 0L : (long) last.cards.size());
            o.put("modify", 0L);
            o.put("photo_count", 0L);
        } else if (op.startsWith("list")) {
            o.put("contacts", new JSONArray());
        }
        Http.json(ex, 200, o);
    }

    private void checkVersion(HttpExchange ex) throws IOException {
        JSONObject offers = new JSONObject();
        offers.put("current", currentVersion);
        offers.put("requirements", currentVersion);
        JSONObject info = new JSONObject();
        info.put("cn", Base64.getEncoder().encodeToString("\u5df2\u662f\u6700\u65b0\u7248\u672c".getBytes(StandardCharsets.UTF_8)));
        info.put("en", Base64.getEncoder().encodeToString("Up to date".getBytes(StandardCharsets.UTF_8)));
        offers.put("upgrade_info", info);
        JSONObject o = new JSONObject();
        o.put("offers", offers);
        Http.json(ex, 200, o);
    }

    private static int intOf(String s, int def) {
        return (int) longOf(s, def);
    }

    private static long longOf(String s, long def) {
        try {
            return s == null || s.isEmpty() || s.equals("null") ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- for tests

    /** The feedback an account sent (empty for an unknown user). */
    public List<String> feedbackOf(String user) {
        synchronized (store) {
            CloudStore.Account a = store.account(user, false);
            return a == null ? new ArrayList<String>() : new ArrayList<String>(a.feedback);
        }
    }

    /** Offers this version of the app from now on. */
    public void publish(String version) {
        currentVersion = version;
    }

    /** The mails an account had the server send, as "address: content" (empty for an unknown user). */
    public List<String> outboxOf(String user) {
        List<String> sent = new ArrayList<String>();
        synchronized (store) {
            CloudStore.Account a = store.account(user, false);
            for (String[] m : a == null ? new ArrayList<String[]>() : a.outbox) {
                sent.add(m[0] + ": " + m[1]);
            }
        }
        return sent;
    }
}
