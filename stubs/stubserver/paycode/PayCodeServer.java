package stubserver.paycode;

import com.mivaro.mobile.epa.paymentcode.encode.PayCodeThreeJNI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.json.JSONObject;

/**
 * Replacement of the pay-code servers (FTIS/FTIS2), listening on 127.0.0.1: random-number
 * exchange, merchant binding (queryBindingRelations, bindAccount), the pay site's login page (an SMS-code
 * sign-in, ending at the address its caller names), logon-risk SMS check, risk token, pay password and SMS opening of the pay code, pay settings and pay types,
 * the pay-password manager (risk list, password rule, setting the password, manual reset applications),
 * the face check of its risk list (a shot with detail passes, by LiveBodyServer's rule for a frame),
 * pay authorisation, pending orders, pay result, feature switches, and the collectors of the
 * SDK's two analytics engines (SA batches, Cloudytrace forms). The app reaches it through its
 * setting mivaro_server_base. It reads the SDK's envelope as the app writes it: the exchange
 * carries the session pass RSA-encrypted with this server's key, later requests carry their data
 * PBE-encrypted with that pass, and the "ftpgs" cookie names the session. Text messages are kept
 * for the user to read (lastSms). Orders start unpaid; only {@link #recordPayment} (a test's own
 * call) marks one paid. The pay accounts of seed.json belong to portal users: the access token
 * the app's authorisation hands the SDK is resolved through the portal's token check
 * (H5Actions.tokenUser), as the real server asks the portal. A portal user with no pay account gets
 * an access code (2114); once his mobile has signed in on the login page, bindAccount makes his pay
 * account from his portal record, its pay code not yet open, as issueAuthCode makes one.
 */
public class PayCodeServer {
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAL7AaTfkmQgIqHHMUj1vPgMGuzwZw7bKoOal88dfEw/95uVKZUKWEQPHoRa12UCuhB+heU2OJc0yLR/cUXeb+UJ3ZpSaeZSIZ29TWLeqn/W0Mlo2t6aeTld/vyoI9+qBxBvyYlWPMXVSlHOz1UBOoiDQUaXE1aOWW/XknVTL4iX3AgMBAAECgYBxAneTyJgtXUvGV8GlagF4M4W7/pun8PZQj6MUzCvz/n3L/D5vq46bCatTVBtJKdtXDghavUuB/SckyBdv4HVUNieRuEoqXi9+F3qu1d9WLN0VKnvZ//rqp+7rfcuCVg2UZIpp+5len31pdmQxT5D2ArW7OZUMUufSAURHv65JQQJBAP20FlSlBixW5kQc292BSK/sEpSgnZOHH4bYyB++kaqKnEuxPkLTQgy3WWpIioQLr3vZxe3crW0myL2ABfVSPaECQQDAenGqzua4rPsGl2e6buI15PY2+WvgpbGgjUVCGjSt2GU7FT2UR4EnjBcrgYr+2fK9Y9MNnBuoXAnFtYPtlEyXAkEA8lZ4UihECkyDraJHXoFk9i4w3WnCuy4CLmOaXcBCEj5O53qJt3lmiREGRyC9tz4WRN6TUw9NVYsLiv/kMR56oQJARAXB0ASo41E2scCmRuvTBArzvL/vEQhduwjSFidewKV+OSArkBCpI0nOEnEIp0JtF+OEfgXSfHByf63Dfx3u5wJAG+QuL2H1uC5O5b3tv05nUEk86XqZORHo3xqZok35SVcuW8z3VvoM/44jNK1lDX4RbDzeFiA8nEE/vnjWIDG3tA==";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The appId the pay SDKs are registered under at the portal (h5.json authApps). */
    public static final String APP_ID = "YOUR_APP_ID";
    private static PayCodeServer running;

    private final HttpServer server;
    private final Map<String, JSONObject> authCodes = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Long> riskTokens = new HashMap<>();
    private final Map<String, String> sentSms = new HashMap<>();
    /** SMS checks of manual pay-password resets: validate id to the mobile checked. */
    private final Map<String, String> smsValidated = new HashMap<>();
    /** Pay passwords refused as too simple: one digit six times, or six digits counting up or down. */
    private static final String SIMPLE_PWD = "((\\d)\\2{5}|012345|123456|234567|345678|456789|987654|876543|765432|654321|543210)";
    /** SMS login tickets (logon-risk check) and the account each is for. */
    private final Map<String, String> loginTickets = new HashMap<>();
    /** Portal users (by user id) bound to a pay account. */
    private final Map<String, JSONObject> portalUsers = new HashMap<>();
    /** Access codes handed out with 2114, and the portal user each is for. */
    private final Map<String, String> accessCodes = new HashMap<>();
    /** Mobiles signed in by SMS on the login page, not yet bound. */
    private final java.util.Set<String> smsSignedIn = new java.util.HashSet<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, PayAuth> payAuths = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** Feature switches the switch service knows: key to "1" (open) or "0" (closed). */
    private final Map<String, String> switches = new LinkedHashMap<>(Map.of("keyboardDisorder", "1"));

    /** What the server keeps per user: pay password, whether the pay code is open, pay types. */
    private static final class Account {
        String payPwd;
        int wrongTries;
        boolean opened;
        boolean facePay;
        String verifyTicket;
        /** A pay-password reset the user applied for by hand, waiting for review. */
        JSONObject resetApplication;
        /** The signed debit card and the holder's ID number the risk checks compare with. */
        String signedCard;
        String idNo;
        /** Validate id of the last passed card check, and whether the holder's ID then passed. */
        String cardValidateId;
        boolean idChecked;
        /** Validate id of the last passed face check. */
        String faceValidateId;
        final List<JSONObject> payTypes = new ArrayList<>();
    }

    private static final class Session {
        String pass;
        JSONObject account;
    }

    /** An HTML answer: a page, or a redirect to location. */
    private static final class Page {
        final String html;
        final String location;

        Page(String html, String location) {
            this.html = html;
            this.location = location;
        }
    }

    private static final class PayAuth {
        String id;
        String key;
        String accountNo;
    }

    private static final class Order {
        String id;
        String accountNo;
        long amountFen;
        String token;
        boolean paid;
    }

    private PayCodeServer(int port) throws IOException, org.json.JSONException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        JSONObject seed = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/stubserver/paycode/seed.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < seed.getJSONArray("users").length(); i++) {
            JSONObject u = seed.getJSONArray("users").getJSONObject(i);
            String code = issueAuthCode(u.getString("accountNo"), u.getString("name"), u.getString("mobile"),
                    u.getString("payPwd"), u.getString("idNo"));
            accounts.get(u.getString("accountNo")).opened = u.getBoolean("opened");
            portalUsers.put(u.getString("portalUser"), new JSONObject(authCodes.get(code).toString()).put("authFlag", "0"));
        }
    }

    /**
     * Starts the server once per process on the port of the app's setting mivaro_server_base
     * (waiting while another run holds it); later calls return the running one.
     */
    public static synchronized PayCodeServer start(android.content.Context app) throws Exception {
        for (int i = 0; running == null; i++) {
            try {
                running = new PayCodeServer(android.net.Uri.parse(app.getString(
                        com.ixlavik.intelligenceportal.R.string.mivaro_server_base)).getPort());
                running.server.start();
            } catch (java.net.BindException e) {
                if (i == 360) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        return running;
    }

    /** Stops the running server; the next start begins from the seed again. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The authorisation the host app obtains for a user: an auth code the exchange accepts. */
    public synchronized String issueAuthCode(String accountNo, String name, String mobile, String payPwd) {
        return issueAuthCode(accountNo, name, mobile, payPwd, idNumber("3201011990010" + accountNo.substring(accountNo.length() - 4)));
    }

    private String issueAuthCode(String accountNo, String name, String mobile, String payPwd, String idNo) {
        Account a = accounts.computeIfAbsent(accountNo, k -> new Account());
        a.payPwd = payPwd;
        a.signedCard = "622202" + accountNo;
        a.idNo = idNo;
        try {
            a.payTypes.add(new JSONObject().put("rcrCode", "EPP_BALANCE"));
            a.payTypes.add(new JSONObject().put("rcrCode", "DEBIT_QUICKPAYMENT").put("bankName", "示例银行")
                    .put("cardNoLater", accountNo.substring(accountNo.length() - 4)));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        String code = token();
        authCodes.put(code, new JSONObject(Map.of("accountNo", accountNo, "name", name,
                "bindMobile", mobile, "logonId", mobile, "idType", "01", "idNo", a.idNo)));
        return code;
    }

    /** A merchant scans a pay code: the payer's pending order, or null for a code no user holds now. */
    public synchronized String merchantScan(String payCode, long amountFen) {
        PayAuth auth = payerOf(payCode);
        if (auth == null) {
            return null;
        }
        Order o = new Order();
        o.id = "M" + (orders.size() + 1) + token().substring(0, 6);
        o.accountNo = auth.accountNo;
        o.amountFen = amountFen;
        o.token = token();
        orders.put(o.id, o);
        return o.id;
    }

    /** A logon-risk check by SMS for this account: the ticket the binding query would hand out. */
    public synchronized String smsLoginTicket(String accountNo) {
        String t = token();
        loginTickets.put(t, accountNo);
        return t;
    }

    /** The text message last sent to this mobile number (what the user would read). */
    public synchronized String lastSms(String mobile) {
        return sentSms.get(mobile);
    }

    /** The signed debit card of this account (what its holder types in the card check). */
    public synchronized String signedCardOf(String accountNo) {
        return accounts.get(accountNo).signedCard;
    }

    /** The ID number of this account's holder. */
    public synchronized String idNoOf(String accountNo) {
        return accounts.get(accountNo).idNo;
    }

    /** The 17 digits with the check digit of a resident ID number. */
    private static String idNumber(String first17) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * w[i];
        }
        return first17 + "10X98765432".charAt(sum % 11);
    }

    /** The pay password the server holds for this account (what a later pay check compares with). */
    public synchronized String payPwdOf(String accountNo) {
        Account a = accounts.get(accountNo);
        return a == null ? null : a.payPwd;
    }

    /** The cashier took the money for this order (only a test calls this). */
    public synchronized void recordPayment(String orderId) {
        orders.get(orderId).paid = true;
    }

    private PayAuth payerOf(String payCode) {
        if (payCode == null || !payCode.startsWith("8")) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        long now = System.currentTimeMillis();
        PayCodeThreeJNI gen = new PayCodeThreeJNI();
        for (PayAuth a : payAuths.values()) {
            for (long t = now - 180_000; t <= now + 60_000; t += 1000) {
                if (payCode.substring(1).equals(gen.createpaycode(f.format(new Date(t)), a.id, a.key))) {
                    return a;
                }
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            reply(ex);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private void reply(HttpExchange ex) throws IOException, org.json.JSONException {
        Object out;
        List<String> setCookies = new ArrayList<>();
        try {
            out = dispatch(ex, setCookies);
        } catch (Exception e) {
            out = answer("9999", "server error: " + e.getMessage());
        }
        for (String c : setCookies) {
            ex.getResponseHeaders().add("Set-Cookie", c);
        }
        if (out instanceof Page && ((Page) out).location != null) {
            ex.getResponseHeaders().set("Location", ((Page) out).location);
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        byte[] body = (out instanceof Page ? ((Page) out).html : out.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof Page ? "text/html;charset=UTF-8" : "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** What the SDK's analytics sent: SA batches ({"sys","biz"}) and Cloudytrace forms, by path. */
    public synchronized List<String> collected(String pathEnd) {
        List<String> out = new ArrayList<>();
        for (String[] c : collected) {
            if (c[0].endsWith(pathEnd)) {
                out.add(c[1]);
            }
        }
        return out;
    }

    private final List<String[]> collected = new ArrayList<>();

    /** The device risk info that came with the request a risk token was issued for. */
    public synchronized JSONObject riskInfoOf(String token) {
        return riskInfos.get(token);
    }

    private final Map<String, JSONObject> riskInfos = new HashMap<>();

    /** The analytics collectors: SA settings and batches under /sa, Cloudytrace forms under /ct. */
    private JSONObject collect(HttpExchange ex, String path) throws IOException, org.json.JSONException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        if ("gzip".equals(ex.getRequestHeaders().getFirst("ctmam-Encoding"))) {
            try (java.io.InputStream in = new java.util.zip.InflaterInputStream(new java.io.ByteArrayInputStream(raw))) {
                raw = in.readAllBytes();
            }
        }
        String body = new String(raw, StandardCharsets.UTF_8);
        if (path.endsWith("/sa/setting")) {
            return new JSONObject().put("sdkConfig", new JSONObject()
                    .put("serverTime", String.valueOf(System.currentTimeMillis())).put("ip", "127.0.0.1"));
        }
        if (path.endsWith("/httpSampling.gif")) {
            return new JSONObject().put("https", false);
        }
        collected.add(new String[] {path, path.startsWith("/ct/") ? URLDecoder.decode(body, "UTF-8") : body});
        return new JSONObject().put("responseCode", "0000");
    }

    private synchronized Object dispatch(HttpExchange ex, List<String> setCookies) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/sa/") || path.startsWith("/ct/")) {
            return collect(ex, path);
        }
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.endsWith("h5/login.htm")) {
            return loginPage(q.get("quickPhoneNo"), q.get("service"), "");
        }
        if (path.endsWith("openMerchants/sendSmsCode") || path.endsWith("openMerchants/loginBySmsCode")) {
            Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!form.containsKey("rpd")) { // the login page's own forms
                JSONObject checked = smsCheck(path, form.get("mobile"), form.get("scmCode"));
                if (!"0000".equals(checked.getString("responseCode")) || path.endsWith("sendSmsCode")) {
                    boolean sent = "0000".equals(checked.getString("responseCode"));
                    return loginPage(form.get("mobile"), form.get("service"), sent ? "验证码已发送" : checked.getString("responseMsg"));
                }
                smsSignedIn.add(form.get("mobile"));
                return new Page(null, form.get("service"));
            }
            String key = rsaDecrypt(form.get("rpd"));
            JSONObject asked = new JSONObject(aesDecrypt(key, form.get("data")));
            String accountNo = loginTickets.get(asked.optString("smsLoginTicket"));
            if (accountNo == null) {
                return answer("4001", "验证已失效，请重新登录");
            }
            JSONObject user = null;
            for (JSONObject a : authCodes.values()) {
                if (accountNo.equals(a.optString("accountNo"))) {
                    user = a;
                }
            }
            JSONObject checked = smsCheck(path, user.getString("bindMobile"), asked.optString("scmCode"));
            if (!"0000".equals(checked.getString("responseCode")) || path.endsWith("sendSmsCode")) {
                return checked;
            }
            loginTickets.remove(asked.optString("smsLoginTicket"));
            // The SDK reads the user object as a response of its own (ExchangeRmdNumResponse): it
            // carries its own responseCode.
            return answer("0000", "").put("responseData", new JSONObject(user.toString()).put("responseCode", "0000"));
        }
        if (path.endsWith("merchantBinding/queryBindingRelations.do")) {
            JSONObject asked = new JSONObject(rsaDecrypt(q.get("data")));
            String owner = stubserver.portal.H5Actions.tokenUser(asked.optString("accessToken"), APP_ID);
            JSONObject user = portalUsers.get(String.valueOf(owner));
            Session s = new Session();
            s.pass = asked.getString("randomPwd");
            s.account = user;
            String sid = token();
            sessions.put(sid, s);
            setCookies.add("ftpgs=" + sid + "; Path=/");
            if (user == null) {
                String accessCode = token();
                accessCodes.put(accessCode, owner);
                return answer("2114", "未绑定支付账户").put("accessCode", accessCode).put("phoneNo", "");
            }
            return answer("0000", "").put("responseData", new JSONObject(user.toString()).put("responseCode", "0000"));
        }
        if (path.endsWith("passwordExchange/exchangeByAuthorizationCode.do")) {
            JSONObject account = authCodes.get(ex.getRequestHeaders().getFirst("eppVersion"));
            if (account == null) {
                return answer("2001", "授权码无效");
            }
            String data = URLDecoder.decode(q.getOrDefault("data", ""), "UTF-8");
            Session s = new Session();
            s.pass = new JSONObject(rsaDecrypt(data)).getString("randomPwd");
            s.account = account;
            String sid = token();
            sessions.put(sid, s);
            setCookies.add("ftpgs=" + sid + "; Path=/");
            JSONObject r = answer("0000", "");
            for (java.util.Iterator<String> it = account.keys(); it.hasNext(); ) {
                String k = it.next();
                r.put(k, account.get(k));
            }
            return r;
        }
        if (path.endsWith("switch/getFunctionsNew.do")) {
            org.json.JSONArray asked = new JSONObject(rsaDecrypt(q.get("data"))).getJSONArray("functionList");
            org.json.JSONArray data = new org.json.JSONArray();
            for (int i = 0; i < asked.length(); i++) {
                String key = asked.getJSONObject(i).getString("functionKey");
                org.json.JSONArray sw = new org.json.JSONArray();
                if (switches.containsKey(key)) {
                    sw.put(new JSONObject().put("k", key).put("s", switches.get(key)));
                }
                data.put(new JSONObject().put("functionKey", key).put("switch", sw));
            }
            return answer("0000", "").put("responseData", data);
        }
        if (path.endsWith("switch/getFunctions.do")) {
            String key = new JSONObject(URLDecoder.decode(q.get("data"), "UTF-8")).optString("functionKey");
            org.json.JSONArray sw = new org.json.JSONArray();
            if (switches.containsKey(key)) {
                sw.put(new JSONObject().put("k", key).put("s", switches.get(key)));
            }
            return answer("0000", "").put("responseData", new JSONObject().put("switch", sw));
        }
        if (path.endsWith("riskInfo/getAppToken.do")) {
            JSONObject info = new JSONObject(q.get("data"));
            if (info.optString("deviceId").isEmpty()) {
                return answer("3201", "设备信息不全");
            }
            String t = token();
            riskTokens.put(t, System.currentTimeMillis() + 1_800_000L);
            riskInfos.put(t, info);
            return answer("0000", "").put("appToken", t).put("expiresIn", 1800);
        }
        Session s = sessions.get(cookie(ex, "ftpgs"));
        if (s != null && path.endsWith("merchantBinding/bindAccount.do")) {
            return bindAccount(s, new JSONObject(pbeDecrypt(s.pass, q.get("data"))).optString("accessCode"));
        }
        if (s == null || s.account == null) {
            return answer("5015", "请先登录");
        }
        String accountNo = s.account.getString("accountNo");
        Account acct = accounts.get(accountNo);
        JSONObject data = q.containsKey("data") ? new JSONObject(pbeDecrypt(s.pass, q.get("data"))) : new JSONObject();
        if (path.endsWith("PaymentCode/authorizationCodeAging.do")) {
            if (!accountNo.equals(data.optString("userNo"))) {
                return answer("3001", "用户不一致");
            }
            if (!acct.opened) {
                return answer("3005", "付款码未开通");
            }
            PayAuth a = new PayAuth();
            a.id = token();
            a.key = token();
            a.accountNo = accountNo;
            payAuths.put(a.id, a);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return answer("0000", "").put("payAuthId", a.id).put("payAuthFactorSec", a.key)
                    .put("payAuthExpirationTime", f.format(new Date(System.currentTimeMillis() + 86_400_000L * 7)))
                    .put("pollingTime", 2000);
        }
        if (path.endsWith("safe/safeHandler.do") && "queryRiskList".equals(q.get("service"))) {
            // No password yet: setting one needs no check; otherwise the signed card or the face.
            if (acct.payPwd == null) {
                return answer("0000", "").put("skipCheck", "1");
            }
            return answer("0000", "").put("riskList", new org.json.JSONArray()
                    .put(new JSONObject().put("riskType", "1000000").put("riskName", "验证签约银行卡"))
                    .put(new JSONObject().put("riskType", "0100000").put("riskName", "刷脸验证")));
        }
        if (path.endsWith("safe/querySignBankList.do")) {
            String card = acct.signedCard;
            return answer("0000", "").put("usableBanks", new org.json.JSONArray().put(new JSONObject()
                    .put("cardNo", card).put("bankName", "示例银行").put("signStatus", "1")
                    .put("cardTailNo", card.substring(card.length() - 4)))).put("unusableBanks", new org.json.JSONArray());
        }
        if (path.endsWith("safe/validateSignBankCard.do")) {
            acct.idChecked = false;
            if (!acct.signedCard.equals(data.optString("cardNo"))) {
                acct.cardValidateId = null;
                return answer("3111", "银行卡信息不正确");
            }
            acct.cardValidateId = token();
            return answer("0000", "").put("validateId", acct.cardValidateId);
        }
        if (path.endsWith("safe/validateFace.do")) {
            java.awt.image.BufferedImage shot = javax.imageio.ImageIO.read(
                    new java.net.URL(data.getJSONObject("images").getString("imageBest")));
            if (shot == null || stubserver.identity.LiveBodyServer.spread(shot) < stubserver.identity.LiveBodyServer.MIN_SPREAD) {
                acct.faceValidateId = null;
                return answer("3113", "人脸验证未通过");
            }
            acct.faceValidateId = token();
            return answer("0000", "").put("faceValidateId", acct.faceValidateId);
        }
        if (path.endsWith("safe/validateIdNo.do")) {
            if (acct.cardValidateId == null || !acct.idNo.equalsIgnoreCase(data.optString("idNo"))) {
                return answer("3112", "身份信息验证不通过");
            }
            acct.idChecked = true;
            return answer("0000", "").put("checkResult", token());
        }
        if (path.endsWith("safe/safeHandler.do") && "setPayPwd".equals(q.get("service"))) {
            boolean noCheckNeeded = "10".equals(data.optString("code")) && acct.payPwd == null;
            boolean cardChecked = acct.idChecked && acct.cardValidateId != null
                    && acct.cardValidateId.equals(data.optString("signbankCardValidateId"));
            boolean faceChecked = acct.faceValidateId != null && acct.faceValidateId.equals(data.optString("ocrFaceValidateId"));
            if (!noCheckNeeded && !cardChecked && !faceChecked) {
                return answer("3108", "请先完成身份验证");
            }
            acct.cardValidateId = null;
            acct.idChecked = false;
            acct.faceValidateId = null;
            String pwd = rsaDecrypt(data.getString("payPwd"));
            if (!pwd.matches("\\d{6}") || java.util.regex.Pattern.compile(SIMPLE_PWD).matcher(pwd).find()) {
                return answer("3109", "支付密码过于简单");
            }
            acct.payPwd = pwd;
            acct.wrongTries = 0;
            return answer("0000", "");
        }
        if (path.endsWith("paytype/queryJotPay.do")) {
            return answer("0000", "").put("jotStatus", "0");
        }
        if (path.endsWith("paymentSimplepwd/getSimplepwdReg.do")) {
            return answer("0000", "").put("simplepwdReg", SIMPLE_PWD);
        }
        if (path.endsWith("updatePayPwd/getPwdApplyStatus.do")) {
            return answer("0000", "").put("reviewStatus", acct.resetApplication != null ? "1" : "0");
        }
        if (path.endsWith("updatePayPwd/validateNewMobileSmsCode.do")) {
            String mobile = data.optString("mobileNo");
            if ("sendNewMobileSmsCode".equals(q.get("service"))) {
                sentSms.put(mobile, String.format("%06d", RANDOM.nextInt(1_000_000)));
                return answer("0000", "");
            }
            if (!data.optString("smsCode").equals(sentSms.get(mobile))) {
                return answer("3105", "短信验证码错误");
            }
            sentSms.remove(mobile);
            String id = token();
            smsValidated.put(id, mobile);
            return answer("0000", "").put("smsValidateId", id);
        }
        if (path.endsWith("lui/queryLoginUserInfo.do")) {
            return answer("0000", "").put("verifyType", "0");
        }
        if (path.endsWith("updatePayPwd/changePayPwdApply.do")) {
            String mobile = smsValidated.remove(data.optString("smsValidateId"));
            if (mobile == null || !mobile.equals(data.optString("contactPhone"))) {
                return answer("3110", "短信验证已失效");
            }
            acct.resetApplication = new JSONObject().put("contactPhone", mobile)
                    .put("payPwd", rsaDecrypt(data.getString("payPwd")));
            return answer("0000", "");
        }
        if (path.endsWith("payQrcode/queryPaymentSetting.do")) {
            return answer("0000", "").put("state", acct.opened ? "1" : "0");
        }
        if (path.endsWith("payment/faceAccountQuery")) {
            return new JSONObject().put("errorCode", "0000").put("configureFileValue", acct.facePay ? "10" : "00");
        }
        if (path.endsWith("payment/querySimplepwdStatus")) {
            return answer("0000", "").put("respMsg", new JSONObject().put("status", "1").put("isLock", acct.wrongTries >= 3));
        }
        if (path.endsWith("paymentPwd/verifyPaymentPwd.do")) {
            Long until = riskTokens.get(data.optString("appToken"));
            if (until == null || until < System.currentTimeMillis()) {
                return answer("3103", "设备环境存在风险");
            }
            if (acct.wrongTries >= 3) {
                return answer("3104", "支付密码已锁定");
            }
            String expected = acct.payPwd == null ? null : "1".equals(data.optString("pwdType")) ? md5(acct.payPwd) : acct.payPwd;
            if (expected == null || !expected.equals(data.optString("passWord"))) { // none set yet: no password is his
                acct.wrongTries++;
                return answer("3102", "支付密码错误，还可输入" + (3 - acct.wrongTries) + "次");
            }
            acct.wrongTries = 0;
            acct.verifyTicket = token();
            return answer("0000", "").put("verifyTicket", acct.verifyTicket);
        }
        if (path.endsWith("paymentPassWord/sendSmsCode.do")) {
            String mobile = s.account.getString("bindMobile");
            sentSms.put(mobile, String.format("%06d", RANDOM.nextInt(1_000_000)));
            return answer("0000", "");
        }
        if (path.endsWith("paymentPassWord/validateSmsCode.do")) {
            String sms = sentSms.get(s.account.getString("bindMobile"));
            if (acct.verifyTicket == null || !acct.verifyTicket.equals(data.optString("verifyTicket"))) {
                return answer("3106", "请先验证支付密码");
            }
            if (sms == null || !sms.equals(data.optString("smsCode"))) {
                return answer("3105", "短信验证码错误");
            }
            sentSms.remove(s.account.getString("bindMobile"));
            acct.verifyTicket = null;
            acct.opened = true;
            acct.facePay = "10".equals(data.optString("faceToFacePay"));
            return answer("0000", "");
        }
        if (path.endsWith("paytype/queryUserPayTypes.do")) {
            return answer("0000", "").put("responseData",
                    new JSONObject().put("sortpayTypes", new org.json.JSONArray(acct.payTypes)));
        }
        if (path.endsWith("paytype/defineUserPayTypes.do")) {
            JSONObject chosen = data.getJSONArray("payTypeInfo").getJSONObject(0);
            for (int i = 0; i < acct.payTypes.size(); i++) {
                JSONObject t = acct.payTypes.get(i);
                if (t.optString("rcrCode").equals(chosen.optString("rcrCode"))
                        && t.optString("cardNoLater").equals(chosen.optString("cardNoLater"))) {
                    acct.payTypes.add(0, acct.payTypes.remove(i));
                    return answer("0000", "");
                }
            }
            return answer("3107", "支付方式不存在");
        }
        if (path.endsWith("payQrcode/queryNoPayOrder.do")) {
            for (Order o : orders.values()) {
                if (o.accountNo.equals(accountNo) && !o.paid) {
                    return answer("0000", "").put("merchantOrderId", o.id).put("status", "WAIT_PAY")
                            .put("channel", "").put("token", o.token);
                }
            }
            return answer("2004", "无待支付订单");
        }
        if (path.endsWith("paySuccess/queryPaySuccess.do")) {
            Order o = orders.get(data.optString("merchantOrderId"));
            if (o == null || !o.accountNo.equals(accountNo)) {
                return answer("2005", "订单不存在");
            }
            JSONObject r = answer("0000", "").put("state", o.paid ? "1" : "0").put("amount", o.amountFen);
            return o.paid ? r.put("url", "https://respay.example/acquirer/result") : r;
        }
        return answer("4004", "unknown action " + path);
    }

    /** The SMS-code sign-in of a mobile: sendSmsCode texts a new code, loginBySmsCode takes only that code. */
    private JSONObject smsCheck(String path, String mobile, String code) throws org.json.JSONException {
        if (path.endsWith("sendSmsCode")) {
            sentSms.put(mobile, String.format("%06d", RANDOM.nextInt(1_000_000)));
            return answer("0000", "");
        }
        if (code == null || !code.equals(sentSms.get(mobile))) {
            return answer("4002", "短信验证码错误");
        }
        sentSms.remove(mobile);
        return answer("0000", "");
    }

    /** The login page: the mobile to text a code to, then the code; a sign-in goes on to service. */
    private static Page loginPage(String mobile, String service, String message) {
        String hidden = "<input type=\"hidden\" name=\"service\" value=\"" + html(service) + "\">";
        return new Page("<html><head><meta charset=\"utf-8\"><title>登录</title></head><body><p>" + html(message) + "</p>"
                + "<form method=\"post\" action=\"/ftpgs/openMerchants/sendSmsCode\">" + hidden
                + "<input name=\"mobile\" value=\"" + html(mobile) + "\"><button>获取验证码</button></form>"
                + "<form method=\"post\" action=\"/ftpgs/openMerchants/loginBySmsCode\">" + hidden
                + "<input type=\"hidden\" name=\"mobile\" value=\"" + html(mobile) + "\">"
                + "<input name=\"scmCode\"><button>登录</button></form></body></html>", null);
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Binds the portal user an access code was handed out for, once his mobile has signed in on the
     * login page: his pay account is made from his portal record as issueAuthCode makes one, and is
     * the session's from then on.
     */
    private JSONObject bindAccount(Session s, String accessCode) throws Exception {
        String owner = accessCodes.get(accessCode);
        JSONObject portal = null;
        for (String mobile : smsSignedIn) {
            JSONObject u = stubserver.portal.MeActions.user(mobile);
            portal = u != null && owner != null && owner.equals(u.optString("userId")) ? u : portal;
        }
        if (portal == null) {
            return answer("5015", "请先登录");
        }
        accessCodes.remove(accessCode);
        smsSignedIn.remove(portal.getString("mobile"));
        String accountNo = "600100" + owner.replaceAll("\\D", "");
        String code = issueAuthCode(accountNo, portal.getString("userName"), portal.getString("mobile"), null,
                portal.getString("idNumber"));
        s.account = new JSONObject(authCodes.get(code).toString()).put("authFlag", "0");
        portalUsers.put(owner, s.account);
        JSONObject r = answer("0000", "");
        for (java.util.Iterator<String> it = s.account.keys(); it.hasNext(); ) {
            String k = it.next();
            r.put(k, s.account.get(k));
        }
        return r;
    }

    private static JSONObject answer(String code, String msg) throws org.json.JSONException {
        return new JSONObject().put("responseCode", code).put("responseMsg", msg);
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String token() {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String h : headers) {
                for (String part : h.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                String[] kv = p.split("=", 2);
                m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return m;
    }

    private static String rsaDecrypt(String b64) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        byte[] all = Base64.getDecoder().decode(b64);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < all.length; i += 128) {
            out.write(c.doFinal(all, i, Math.min(128, all.length - i)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String aesDecrypt(String key, String hex) throws Exception {
        byte[] in = new byte[hex.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                java.security.MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
        return new String(c.doFinal(in), StandardCharsets.UTF_8);
    }

    private static String pbeDecrypt(String pass, String b64) throws Exception {
        byte[] all = Base64.getDecoder().decode(b64);
        byte[] salt = new byte[8];
        System.arraycopy(all, 0, salt, 0, 8);
        Cipher c = Cipher.getInstance("PBEWithMD5AndDES");
        c.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(pass.toCharArray())),
                new PBEParameterSpec(salt, 50));
        return new String(c.doFinal(all, 8, all.length - 8), StandardCharsets.UTF_8);
    }
}
