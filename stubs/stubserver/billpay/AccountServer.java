// Replacement of the bill-pay account server (login by SMS code or password, SMS codes), for runs
// and tests on this machine: HTTP on 127.0.0.1:18419, path /MEPF_INF2/httppost, which the setting
// R.string.h5pay_account_url points at. It reads the form the login code posts (ACTION, PRODUCTNO,
// SMSCODE, LOGINPWD...) and answers JSON with ERRORCODE/ERRORMSG and the login fields. It also answers
// the pay plugin's version check (method clientupdate.v2, setting R.string.h5pay_plugin_update_url)
// from the plugin releases below and hands out their packages under /plugins/ (placeholder bytes:
// the vendor's plugin package cannot be had).
package stubserver.billpay;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    public static final int PORT = 18419;
    static final String OK = "000000";
    static final String NO_ACCOUNT = "010002";
    static final String BAD_CODE = "010003";
    static final String BAD_PASSWORD = "010004";
    static final String BAD_REQUEST = "010009";
    static final int VERIFY_AFTER_FAILS = 3;

    static final class Account {
        final String phone;
        final String password;
        final String location;
        final String realNameStatus;
        String lastLogin = "";
        int failures;

        Account(String phone, String password, String location, String realNameStatus) {
            this.phone = phone;
            this.password = password;
            this.location = location;
            this.realNameStatus = realNameStatus;
        }
    }

    /** The plugin releases this server knows: TYPE -> latest version. */
    static final Map<String, String> PLUGIN_RELEASES = new HashMap<String, String>();
    static {
        PLUGIN_RELEASES.put("08", "2.0.1");
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private final RSAPublicKey publicKey;
    private HttpServer server;

    public AccountServer() {
        // seed: the accounts this server knows
        accounts.put("13000000000", new Account("13000000000", "pay2026a", "320100", "4"));
        accounts.put("13900000001", new Account("13900000001", "bill8899", "320100", "3"));
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            publicKey = (RSAPublicKey) generator.generateKeyPair().getPublic();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized AccountServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/MEPF_INF2/httppost", exchange -> {
            byte[] answer;
            try {
                answer = handle(parseForm(read(exchange.getRequestBody()))).toString().getBytes("UTF-8");
            } catch (JSONException e) {
                answer = ("{\"ERRORCODE\":\"" + BAD_REQUEST + "\"}").getBytes("UTF-8");
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.createContext("/plugins/", exchange -> {
            String type = exchange.getRequestURI().getPath().substring("/plugins/".length()).replace(".apk", "");
            byte[] pack = pluginPackage(type);
            exchange.sendResponseHeaders(pack == null ? 404 : 200, pack == null ? -1 : pack.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (pack != null) {
                    out.write(pack);
                }
            }
        });
        server.start();
        return this;
    }

    private static AccountServer shared;

    /** Starts the process's one server (again after a stop) and returns it: the one the start brings up. */
    public static synchronized AccountServer startOnce() throws IOException {
        if (shared == null) {
            shared = new AccountServer();
        }
        return shared.server == null ? shared.start() : shared;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The last SMS code sent to a phone (what the phone receives), or null. */
    public String smsCodeSentTo(String phone) {
        return smsCodes.get(phone);
    }

    /** The session key handed out at the last login of a phone, or null. */
    public String sessionOf(String phone) {
        return sessions.get(phone);
    }

    /** The package of a plugin release: 8000 bytes that name the plugin and its version. */
    static byte[] pluginPackage(String type) {
        String version = PLUGIN_RELEASES.get(type);
        if (version == null) {
            return null;
        }
        byte[] pack = new byte[8000];
        byte[] head = ("plugin " + type + " " + version).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        System.arraycopy(head, 0, pack, 0, head.length);
        return pack;
    }

    /** The version check: a newer release of the plugin type is offered with its download URL. */
    private static JSONObject clientUpdate(Map<String, String> form) throws JSONException {
        String type = form.get("TYPE");
        String latest = PLUGIN_RELEASES.get(type);
        if (latest == null) {
            return error(BAD_REQUEST, "未知插件");
        }
        String current = form.containsKey("CURRENTVERSION") ? form.get("CURRENTVERSION") : "0.0.0";
        boolean newer = compareVersions(latest, current) > 0;
        JSONObject answer = error(OK, newer ? "有新版本" : "已是最新版本");
        answer.put("VERSION", newer ? latest : current);
        answer.put("VERDESC", newer ? "支付插件 " + latest : "");
        answer.put("FORCEUPGRADE", "0");
        answer.put("ISOPTIONAL", "1");
        answer.put("URL", newer ? "http://127.0.0.1:" + PORT + "/plugins/" + type + ".apk" : "");
        return answer;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    JSONObject handle(Map<String, String> form) throws JSONException {
        if ("clientupdate.v2".equals(form.get("method"))) {
            return clientUpdate(form);
        }
        String action = form.containsKey("ACTION") ? form.get("ACTION") : "";
        String phone = form.get("PRODUCTNO");
        if ("sendAuthCode.forLogin".equals(action)) {
            if (phone == null || !phone.matches("1\\d{10}")) {
                return error(BAD_REQUEST, "手机号格式错误");
            }
            smsCodes.put(phone, String.format(Locale.US, "%06d", random.nextInt(1000000)));
            return error(OK, "短信验证码已发送");
        }
        Account account = phone == null ? null : accounts.get(phone);
        if (account == null) {
            return error(NO_ACCOUNT, "账户不存在");
        }
        if ("login.ac".equals(action)) {
            String code = smsCodes.get(phone);
            if (code == null || !code.equals(form.get("SMSCODE"))) {
                return error(BAD_CODE, "短信验证码错误");
            }
            smsCodes.remove(phone);
            return loggedIn(account);
        }
        if (form.containsKey("LOGINPWD")) {
            if (!account.password.equals(decodePassword(form.get("LOGINPWD")))) {
                account.failures++;
                JSONObject fail = error(BAD_PASSWORD, "登录密码错误");
                fail.put("LOGINFAILNUM", String.valueOf(account.failures));
                fail.put("VERIFYNUM", String.valueOf(VERIFY_AFTER_FAILS));
                return fail;
            }
            return loggedIn(account);
        }
        return error(BAD_REQUEST, "不支持的请求");
    }

    /** The login code sends the password hex-encoded when it has no server key (see com.huateng.a.a_2). */
    private static String decodePassword(String hex) {
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject loggedIn(Account account) throws JSONException {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(account.phone, session);
        JSONObject ok = error(OK, "登录成功");
        ok.put("PRODUCTNO", account.phone);
        ok.put("LOGINTOKEN", UUID.randomUUID().toString());
        ok.put("SESSIONKEY", session);
        ok.put("LOCATION", account.location);
        ok.put("KID", "000");
        ok.put("KEYMOD", publicKey.getModulus().toString(16));
        ok.put("PUBLICKEY", publicKey.getPublicExponent().toString(16));
        ok.put("LASTLOGIN", account.lastLogin);
        ok.put("REALNAMESTATUS", account.realNameStatus);
        ok.put("ACCOUNTSTATUS", "1");
        ok.put("ISSYSTEMSENDPWD", "0");
        ok.put("LOGINFAILNUM", "0");
        ok.put("VERIFYNUM", String.valueOf(VERIFY_AFTER_FAILS));
        account.failures = 0;
        account.lastLogin = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return ok;
    }

    private static JSONObject error(String code, String msg) throws JSONException {
        return new JSONObject().put("ERRORCODE", code).put("ERRORMSG", msg);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
