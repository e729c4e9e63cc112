// Part of the portal backend replacement (see PortalServer): the actions of the h5 part's screens
// (module search, citizen card owner, e-social-security cards and their codes, push registration code, privacy consent upload, pay code,
// web-module access tokens and their renewal, scanned codes, share records; for the web
// container's bridges: face check, real-name certification by ID, face-credit orders, pay orders and
// their keys, partner authorisation, video rooms, UnionPay user binding, payout pages, unread counts).
// Per-user state is keyed by the user id of the request header.
package stubserver.portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class H5Actions implements Actions {
    /** Module keys each user pinned through search/menuTop. */
    static final Map<String, Set<String>> pinned = new HashMap<String, Set<String>>();
    /** Registration codes the push receiver sent (reservation/registerDevice). */
    static final List<String> registerCodes = new ArrayList<String>();
    /** Privacy-agreement uploads (configure/uploadPrivacyAgreement), as sent. */
    static final List<JSONObject> privacyUploads = new ArrayList<JSONObject>();
    /** The pay code last issued to each user, and the codes a test marked paid (with the pay page). */
    static final Map<String, String> barcodes = new HashMap<String, String>();
    static final Map<String, String> paidBarcodes = new HashMap<String, String>();
    /** Access tokens issued to web modules (auth/getAccessTokenNew): token -> "user|appId". */
    static final Map<String, String> accessTokens = new HashMap<String, String>();
    private static final Random random = new Random();

    /** A test's own call: the cashier scanned this pay code; the next result poll opens payUrl. */
    public static synchronized void markPaid(String barcode, String payUrl) {
        paidBarcodes.put(barcode, payUrl);
    }

    /** The registration codes received so far (for a test of the push receiver). */
    public static List<String> registeredCodes() {
        synchronized (registerCodes) {
            return new ArrayList<String>(registerCodes);
        }
    }

    /** Push channels bound to users (push/bindUser): user id -> "service:registration id". */
    static final Map<String, String> pushBindings = new HashMap<String, String>();

    /** The push channel bound to {@code userId}, or null. */
    public static String pushChannel(String userId) {
        synchronized (pushBindings) {
            return pushBindings.get(userId);
        }
    }

    /** The privacy-agreement uploads received so far. */
    public static List<JSONObject> privacyUploads() {
        synchronized (privacyUploads) {
            return new ArrayList<JSONObject>(privacyUploads);
        }
    }

    /** Shares (config/addShareRecord) a page reported. */
    static final List<JSONObject> shareRecords = new ArrayList<JSONObject>();

    /** Whether a share of the module {@code key} was reported. */
    public static boolean shared(String key) {
        synchronized (shareRecords) {
            for (JSONObject record : shareRecords) {
                if (key.equals(record.optString("shareKey"))) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Whether a position was uploaded for the module {@code key} (infoUpload/createInfoUpload, kept by CityActions). */
    public static boolean infoUploaded(String key) {
        synchronized (CityActions.uploadedPositions) {
            for (JSONObject upload : CityActions.uploadedPositions) {
                if (key.equals(upload.optString("moudlekey"))) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The pay code issued last to any user (for a test that plays the cashier). */
    public static synchronized String lastBarcode() {
        String last = null;
        for (String code : barcodes.values()) {
            last = code;
        }
        return last;
    }

    @Override
    public boolean answer(String action, JSONObject header, JSONObject params, JSONObject body) throws Exception {
        String user = PortalServer.userId(header);
        if ("search/searchBykeyWord.action".equals(action)) {
            search(user, params.optString("keyWord").trim(), body);
        } else if ("search/menuTop.action".equals(action)) {
            String key = params.optString("menuKey");
            if (PortalServer.seed("seed.json").getJSONArray("moduleList").toString().indexOf("\"" + key + "\"") < 0) {
                throw new PortalServer.Refused(1, "模块不存在");
            }
            synchronized (pinned) {
                Set<String> set = pinned.get(user);
                if (set == null) {
                    set = new LinkedHashSet<String>();
                    pinned.put(user, set);
                }
                if ("1".equals(params.optString("isTop"))) {
                    set.add(key);
                } else {
                    set.remove(key);
                }
            }
            body.put("isTop", params.optString("isTop"));
        } else if ("search/visitMoudleHis.action".equals(action)) {
            body.put("moudleHis", visitedModules());
        } else if ("user/queryUserCiticardEntity.action".equals(action)) {
            String card = params.optString("citycardNumber");
            JSONObject cards = PortalServer.seed("h5.json").getJSONObject("citicards");
            if (!cards.has(card)) {
                throw new PortalServer.Refused(1, "未查询到该卡的持卡人");
            }
            body.put("userName", cards.getString(card));
        } else if ("reservation/registerDevice.action".equals(action)) {
            synchronized (registerCodes) {
                registerCodes.add(params.optString("registerCode"));
            }
        } else if ("config/queryShareConfig.action".equals(action)) {
            JSONObject share = PortalServer.seed("h5.json").getJSONObject("shares").optJSONObject(params.optString("sharekey"));
            if (share == null) {
                throw new PortalServer.Refused(1, "该模块暂不支持分享");
            }
            body.put("title", share.optString("title"));
            body.put("sharemsg", share.optString("sharemsg"));
            body.put("url", share.optString("url"));
        } else if ("push/bindUser.action".equals(action)) {
            if (params.optString("channelId").length() == 0) {
                throw new PortalServer.Refused(1, "推送标识为空");
            }
            synchronized (pushBindings) {
                pushBindings.put(params.optString("userid"), params.optString("pushUserId") + ":" + params.optString("channelId"));
            }
        } else if ("configure/uploadPrivacyAgreement.action".equals(action)) {
            synchronized (privacyUploads) {
                privacyUploads.add(params);
            }
        } else if ("barcode/getBarcodeNew.action".equals(action)) {
            requireSigned(params);
            String code;
            synchronized (H5Actions.class) {
                code = "28" + String.format("%016d", Math.abs(random.nextLong()) % 10000000000000000L);
                barcodes.put(user, code);
            }
            body.put("barcode", code);
            body.put("signContractFlag", "1");
        } else if ("barcode/queryBarcode.action".equals(action)) {
            // the e-social-security card's code, polled for its payment like the pay code
            requireSigned(params);
            String code;
            synchronized (H5Actions.class) {
                code = "91" + String.format("%016d", Math.abs(random.nextLong()) % 10000000000000000L);
                barcodes.put(user, code);
            }
            body.put("barcode", code);
        } else if ("data/getSocialInfo.action".equals(action)) {
            JSONArray cards = PortalServer.seed("h5.json").getJSONObject("socialCards").optJSONArray(user);
            if (cards == null) {
                throw new PortalServer.Refused(1, "未查询到您的社保卡");
            }
            String open = "0";
            for (int i = 0; i < cards.length(); i++) {
                if ("1".equals(cards.getJSONObject(i).optString("bindCardFlag"))) {
                    open = "1";
                }
            }
            body.put("socialData", cards);
            body.put("openFlag", open);
        } else if ("barcode/queryPayResult.action".equals(action)) {
            requireSigned(params);
            JSONObject result = new JSONObject();
            synchronized (H5Actions.class) {
                String code = barcodes.get(user);
                String payUrl = code == null ? null : paidBarcodes.get(code);
                result.put("resultCode", payUrl == null ? "3" : "0");
                result.put("resultMsg", payUrl == null ? "待支付" : "已扫码");
                result.put("payURL", payUrl == null ? "" : payUrl);
            }
            body.put("payResult", result);
        } else if ("dimension/scanQR.action".equals(action)) {
            // a scanned code the container hands on: a web address opens in the page, anything else is unknown here
            String content = params.optString("qrContent").trim();
            JSONObject resp = new JSONObject();
            if (content.matches("(?i)https?://\\S+")) {
                resp.put("respCode", "0");
                resp.put("url", content);
            } else {
                resp.put("respCode", "1");
                resp.put("respMsg", "无法识别的二维码");
            }
            body.put("resp", resp);
        } else if ("config/addShareRecord.action".equals(action)) {
            synchronized (shareRecords) {
                shareRecords.add(params);
            }
        } else if ("auth/getAccessTokenNew.action".equals(action)) {
            String appId = params.optString("appId");
            JSONObject app = PortalServer.seed("h5.json").getJSONObject("authApps").optJSONObject(appId);
            if (app == null || user.length() == 0) {
                throw new PortalServer.Refused(1, "应用未登记或用户未登录");
            }
            String token = String.format("%032x", new java.math.BigInteger(128, random));
            synchronized (accessTokens) {
                accessTokens.put(token, user + "|" + appId);
            }
            body.put("success", "true");
            body.put("accessToken", token);
            body.put("data", new JSONObject().put("accessToken", token)); // as the app-authorisation screen reads it
            body.put("appId", appId);
            body.put("isReliable", app.optString("reliable"));
            if (!"true".equals(app.optString("reliable"))) {
                // an app the user has to consent to: the consent screen lists what it gets
                body.put("name", app.optString("name"));
                body.put("desp", app.optString("desp"));
                body.put("auth", new JSONObject().put("authinfo", app.getJSONObject("authinfo")));
            }
        } else if ("auth/checkAccessToken.action".equals(action)
                || "auth/getUserInfoByToken.action".equals(action)) {
            ownedToken(user, params);
            String owner;
            synchronized (accessTokens) {
                owner = accessTokens.get(params.optString("accessToken"));
            }
            body.put("success", "true");
            body.put("appId", owner.substring(owner.indexOf('|') + 1));
            if (action.startsWith("auth/getUserInfo")) {
                body.put("userId", PortalServer.userId(header));
            }
        } else if ("auth/setRenewal.action".equals(action)) {
            ownedToken(user, params);
            body.put("success", "true");
            body.put("accessToken", params.optString("accessToken"));
            body.put("expiresIn", "7200");
        } else if ("ewallet/queryPayoutUrl.action".equals(action)) {
            String order = params.optString("data");
            if (!order.matches("[0-9A-Za-z-]{8,64}")) {
                throw new PortalServer.Refused(1, "提现单号无效");
            }
            body.put("url", BASE + "ewallet/payout?order=" + order);
        } else if ("faceRecognition/checkFaceResult.action".equals(action)) {
            // the photo travels in the header's funcId (RequestSender does so for these requests)
            if (!jpeg(header.optString("funcId"))) {
                throw new PortalServer.Refused(1, "未收到人脸照片");
            }
            body.put("result", "1");
            body.put("idNumber", masked(validId(params.optString("idNumber"))));
        } else if ("rz/getCertTokenForId.action".equals(action)) {
            String id = validId(params.optString("idNumber"));
            String token = String.format("%032x", new java.math.BigInteger(128, random));
            synchronized (certTokens) {
                certTokens.put(token, new JSONObject().put("user", user).put("name", params.optString("name"))
                        .put("idNumber", id).put("appId", params.optString("appId")));
            }
            body.put("cert_token", token);
        } else if ("rz/rzResultForId.action".equals(action)) {
            JSONObject cert;
            synchronized (certTokens) {
                cert = certTokens.remove(params.optString("cert_token"));
            }
            if (cert == null || !cert.getString("user").equals(user)) {
                throw new PortalServer.Refused(1, "认证凭证无效");
            }
            if (!jpeg(header.optString("funcId"))) {
                throw new PortalServer.Refused(1, "未收到人脸照片");
            }
            body.put("success", "true");
            body.put("msg", "实名认证通过");
            body.put("name", cert.getString("name"));
            body.put("idNumber", masked(cert.getString("idNumber")));
        } else if ("zmxyNew/getZmxyUrlThirdparty.action".equals(action)) {
            if (params.optString("oemId").length() == 0) {
                throw new PortalServer.Refused(1, "机构编码为空");
            }
            String bizNo = "ZM" + String.format("%016x", random.nextLong());
            synchronized (zmxyOrders) {
                zmxyOrders.put(bizNo, user + "|" + params.optString("oemId"));
            }
            body.put("bizNo", bizNo);
            body.put("url", BASE + "zmxy/certify?bizNo=" + bizNo);
        } else if ("zmxyNew/getZmxyResult.action".equals(action)) {
            String order;
            synchronized (zmxyOrders) {
                order = zmxyOrders.get(params.optString("bizNo"));
            }
            if (order == null || !order.equals(user + "|" + params.optString("oemId"))) {
                throw new PortalServer.Refused(1, "认证单号不存在");
            }
            // the credit service confirms no face certification here (its SDK stand-in never verifies)
            body.put("result", "false");
            body.put("zmFaceImg", "");
        } else if ("thirdPayment/queryForAlipyNew.action".equals(action)) {
            JSONObject order;
            try {
                order = new JSONObject(new String(java.util.Base64.getDecoder().decode(
                        params.optString("orderEncryptionStr")), "UTF-8"));
            } catch (Exception e) {
                throw new PortalServer.Refused(1, "订单信息有误");
            }
            String info = "out_trade_no=" + order.optString("out_trade_no") + "&total_amount="
                    + order.optString("total_amount") + "&subject=" + order.optString("subject")
                    + "&passback_params=" + params.optString("key");
            body.put("paymentResult", info + "&sign=" + md5(info));
        } else if ("thirdPayment/querykeyAndSavePayRecords.action".equals(action)) {
            // hands the module's private key to the app only for an order encrypted with the module's public key
            java.security.KeyPair pair = payKeys(params.optString("key"));
            try {
                javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(javax.crypto.Cipher.DECRYPT_MODE, pair.getPrivate());
                byte[] data = java.util.Base64.getDecoder().decode(
                        java.net.URLDecoder.decode(params.optString("cipherParams"), "UTF-8"));
                rsa.doFinal(data, 0, Math.min(128, data.length));
            } catch (Exception e) {
                throw new PortalServer.Refused(1, "订单签名校验失败");
            }
            synchronized (payRecords) {
                payRecords.add(params);
            }
            body.put("paymentType", params.optString("paymentType"));
            body.put("params", java.net.URLEncoder.encode(
                    java.util.Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()), "UTF-8"));
        } else if ("thirdPayment/userAuthorization.action".equals(action)) {
            JSONObject oem = PortalServer.seed("h5.json").getJSONObject("authOems").optJSONObject(params.optString("oemkey"));
            if (oem == null || user.length() == 0) {
                body.put("stateCode", "0");
                body.put("stateMes", "应用未登记");
            } else {
                body.put("stateCode", "1");
                body.put("stateMes", "允许授权");
                body.put("params", java.util.Base64.getEncoder().encodeToString(new JSONObject().put("userId", user)
                        .put("parameter", params.optString("parameter")).toString().getBytes("UTF-8")));
                body.put("paramsInfo", oem.optString("paramsInfo"));
            }
        } else if ("redirectAuth/queryForTencent.action".equals(action)) {
            JSONObject business = new JSONObject(params.optString("businessData", "{}"));
            if (business.optString("roomId").length() == 0 || params.optString("authKey").length() == 0) {
                throw new PortalServer.Refused(1, "视频业务参数有误");
            }
            body.put("result", new JSONObject().put("roomId", business.optString("roomId")).put("userId", user)
                    .put("userSig", md5(user + business.optString("roomId"))).toString());
        } else if ("metro/queryUserBind.action".equals(action)) {
            if (user.length() == 0) {
                throw new PortalServer.Refused(3, "用户未登录");
            }
            body.put("user_id", "UP" + md5(user).substring(0, 16));
        } else if ("metro/appSignature.action".equals(action)) {
            String authStr = params.optString("user_id") + "|" + params.optString("version") + "|"
                    + params.optString("sequence") + "|" + params.optString("random");
            body.put("user_id", params.optString("user_id"));
            body.put("authStr", authStr);
            body.put("signature", md5(authStr));
        } else if ("message/getDecryptedData.action".equals(action)) {
            JSONObject data;
            try {
                data = new JSONObject(new String(java.util.Base64.getDecoder().decode(params.optString("data")), "UTF-8"));
            } catch (Exception e) {
                throw new PortalServer.Refused(1, "消息数据解析失败");
            }
            body.put("oemid", params.optString("oemid"));
            body.put("userid", data.optString("userid"));
            body.put("count", data.optString("count"));
        } else {
            return false;
        }
        return true;
    }

    private static final String BASE = "http://127.0.0.1:" + PortalServer.PORT + "/";
    /** Real-name tokens issued (rz/getCertTokenForId), face-credit orders (zmxyNew) and pay records (thirdPayment). */
    static final Map<String, JSONObject> certTokens = new HashMap<String, JSONObject>();
    static final Map<String, String> zmxyOrders = new HashMap<String, String>();
    static final List<JSONObject> payRecords = new ArrayList<JSONObject>();
    private static final Map<String, java.security.KeyPair> payKeys = new HashMap<String, java.security.KeyPair>();

    /** The module's pay key pair (RSA 1024, made on first use); its merchant encrypts orders with the public half. */
    static synchronized java.security.KeyPair payKeys(String module) throws Exception {
        java.security.KeyPair pair = payKeys.get(module);
        if (pair == null) {
            java.security.KeyPairGenerator gen = java.security.KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            pair = gen.generateKeyPair();
            payKeys.put(module, pair);
        }
        return pair;
    }

    /** The module's public pay key, X.509 in Base64 (what a test playing the merchant encrypts an order with). */
    public static String payPublicKey(String module) throws Exception {
        return java.util.Base64.getEncoder().encodeToString(payKeys(module).getPublic().getEncoded());
    }

    /** The token check a partner's server asks (the pay servers): the user the token was issued to for appId, or null. */
    public static String tokenUser(String accessToken, String appId) {
        synchronized (accessTokens) {
            String owner = accessTokens.get(accessToken);
            return owner != null && owner.endsWith("|" + appId) ? owner.substring(0, owner.indexOf('|')) : null;
        }
    }

    private static void ownedToken(String user, JSONObject params) throws PortalServer.Refused {
        String owner;
        synchronized (accessTokens) {
            owner = accessTokens.get(params.optString("accessToken"));
        }
        if (owner == null || !owner.startsWith(user + "|")) {
            throw new PortalServer.Refused(1, "授权已失效");
        }
    }

    /** A resident ID number whose check digit is right (ISO 7064 MOD 11-2), or refused. */
    static String validId(String id) throws PortalServer.Refused {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        if (id.matches("\\d{17}[\\dXx]")) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * w[i];
            }
            if ("10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17))) {
                return id.toUpperCase();
            }
        }
        throw new PortalServer.Refused(1, "身份证号码有误");
    }

    /** Base64 text of a JPEG picture. */
    private static boolean jpeg(String base64) {
        try {
            byte[] b = java.util.Base64.getMimeDecoder().decode(base64);
            return b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String masked(String id) {
        return id.substring(0, 3) + "************" + id.substring(15);
    }

    private static String md5(String s) throws Exception {
        return String.format("%032x", new java.math.BigInteger(1,
                java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    private static void requireSigned(JSONObject params) throws PortalServer.Refused {
        if (!params.optString("sign").matches("[0-9a-fA-F]{32}") || params.optString("timestamp").length() == 0) {
            throw new PortalServer.Refused(1, "签名错误");
        }
    }

    /** Modules whose name or key holds the keyword, pinned ones first. */
    private static void search(String user, String keyWord, JSONObject body) throws Exception {
        JSONArray modules = PortalServer.seed("seed.json").getJSONArray("moduleList");
        Set<String> mine;
        synchronized (pinned) {
            mine = pinned.containsKey(user) ? new LinkedHashSet<String>(pinned.get(user)) : new LinkedHashSet<String>();
        }
        JSONArray top = new JSONArray();
        JSONArray rest = new JSONArray();
        for (int i = 0; keyWord.length() > 0 && i < modules.length(); i++) {
            JSONObject m = modules.getJSONObject(i);
            String key = m.optString("KEY");
            String name = m.optString("VALUE");
            if (!name.contains(keyWord) && !key.contains(keyWord)) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("menuKey", key);
            item.put("menuName", name);
            item.put("menuDesc", m.optString("DESC"));
            item.put("menuImg", "menu/" + key);
            item.put("topFlag", mine.contains(key) ? "1" : "0");
            (mine.contains(key) ? top : rest).put(item);
        }
        for (int i = 0; i < rest.length(); i++) {
            top.put(rest.get(i));
        }
        body.put("moudleList", top);
        body.put("topCount", String.valueOf(mine.size()));
    }

    /** Keys of the modules the behaviour log (log/uploadClientLog) says were entered, newest first. */
    private static String visitedModules() throws Exception {
        Set<String> keys = new LinkedHashSet<String>();
        synchronized (CoreActions.uploadedLogs) {
            for (int i = CoreActions.uploadedLogs.size() - 1; i >= 0; i--) {
                JSONObject row = new JSONObject(CoreActions.uploadedLogs.get(i));
                if ("moduleIn".equals(row.optString("operator")) && row.optString("moduleId").length() > 0) {
                    keys.add(row.optString("moduleId"));
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(sb.length() > 0 ? "," : "").append(k);
        }
        return sb.toString();
    }
}
