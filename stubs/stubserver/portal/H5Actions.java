// Part of the portal backend replacement (see PortalServer): the actions of the h5 part's screens
// (module search, citizen card owner, push registration code, privacy consent upload, pay code,
// web-module access tokens, scanned codes, share and location records).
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

    /** Shares (config/addShareRecord) and location uploads (infoUpload/createInfoUpload) a page reported. */
    static final List<JSONObject> shareRecords = new ArrayList<JSONObject>();
    static final List<JSONObject> infoUploads = new ArrayList<JSONObject>();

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
        } else if ("infoUpload/createInfoUpload.action".equals(action)) {
            if (params.optString("latitude").length() == 0 || params.optString("longitude").length() == 0) {
                throw new PortalServer.Refused(1, "位置为空");
            }
            synchronized (infoUploads) {
                infoUploads.add(params);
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
            String owner;
            synchronized (accessTokens) {
                owner = accessTokens.get(params.optString("accessToken"));
            }
            if (owner == null || !owner.startsWith(user + "|")) {
                throw new PortalServer.Refused(1, "授权已失效");
            }
            body.put("success", "true");
            body.put("appId", owner.substring(owner.indexOf('|') + 1));
            if (action.startsWith("auth/getUserInfo")) {
                body.put("userId", PortalServer.userId(header));
            }
        } else {
            return false;
        }
        return true;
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
