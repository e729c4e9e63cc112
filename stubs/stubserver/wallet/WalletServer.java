/*
 * Replacement of the wallet server that the wallet's pay-code tab talks to (WalletService through
 * WalletApi, address R.string.lz_wallet_server_url): the user behind an access token, the wallet's
 * pay ways, pay codes and pay-password checks, for the users in seed.json, each a portal user: an
 * access token is resolved through the portal's token check (H5Actions.tokenUser). Requests and answers
 * use the app's own AES envelope (AesUtils); the user lookup answers plain JSON. A pay code is
 * only shown, never charged: only scanPayCode, which a test calls in place of a merchant's
 * scanner, asks the wallet for the pay password on its RabbitMQ queue.
 */
package stubserver.wallet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daldetro.lzpaysdk.util.AesUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WalletServer extends FormServer {

    private final MqBroker broker;
    private final Map<String, JSONObject> usersByPortalUser = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> usersById = new ConcurrentHashMap<>();
    /** pay code -> the queue of the wallet that shows it */
    private final Map<String, String> payCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private static WalletServer running;

    /**
     * Starts the wallet server once per process on the app's setting lz_wallet_server_url, with the
     * broker (MqBroker.start); later calls return the running one.
     */
    public static synchronized WalletServer start(android.content.Context app) throws Exception {
        if (running == null) {
            MqBroker broker = MqBroker.start(app);
            running = bound(() -> new WalletServer(port(app, com.daldetro.lzpaysdk.R.string.lz_wallet_server_url), broker));
        }
        return running;
    }

    /** Stops the running wallet server; the next start begins from the seed again. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    private WalletServer(int port, MqBroker broker) throws IOException {
        super(port);
        this.broker = broker;
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(CashierServer.SEED)), StandardCharsets.UTF_8));
        for (Object o : seed.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            usersByPortalUser.put(user.getString("portalUser"), user);
            usersById.put(user.getString("userId"), user);
        }
    }

    /** A merchant scanned this pay code: the wallet showing it is asked for the pay password. */
    public boolean scanPayCode(String payCode) {
        String queue = payCodes.get(payCode);
        if (queue == null) {
            return false;
        }
        broker.publish(queue, "{\"queueMsg\":\"0\"}");
        return true;
    }

    @Override
    String answer(String path, Map<String, String> fields) {
        if (path.equals("/small/assembleUrl")) {
            JSONObject user = usersByPortalUser.get(String.valueOf(
                    stubserver.portal.H5Actions.tokenUser(fields.get("accessToken"), APP_ID)));
            if (user == null) {
                return response("1001", "用户未登录", null);
            }
            JSONObject info = new JSONObject();
            for (String key : new String[] {"userId", "mobile", "idNumber", "userName"}) {
                info.put(key, user.getString(key));
            }
            info.put("devid", fields.get("devId"));
            info.put("timestamp", String.valueOf(System.currentTimeMillis()));
            info.put("token", fields.get("accessToken"));
            return response("0000", "成功", info);
        }
        JSONObject req = JSON.parseObject(AesUtils.decrypt(String.valueOf(fields.get("data"))));
        JSONObject user = req == null ? null : usersById.get(String.valueOf(req.getString("userId")));
        if (user == null || !user.getString("portalUser").equals(stubserver.portal.H5Actions.tokenUser(req.getString("token"), APP_ID))) {
            return AesUtils.encrypt(response("1001", "用户未登录", null));
        }
        return AesUtils.encrypt(walletAnswer(path, req, user));
    }

    private String walletAnswer(String path, JSONObject req, JSONObject user) {
        switch (path) {
            case "/barcode/queryUserAccount": {
                if (user.getString("walletUserId") == null) {
                    return response("2002", "未开通电子钱包", null);
                }
                if (!user.getBooleanValue("payCodeOpen")) {
                    return response("2006", "未开通付款码", null);
                }
                JSONObject data = new JSONObject();
                data.put("walletUserId", user.getString("walletUserId"));
                data.put("njBankPayList", user.getJSONArray("njBankPayList"));
                data.put("unionPayList", user.getJSONArray("unionPayList"));
                return response("0000", "成功", data);
            }
            case "/barcode/openPayMentCode":
                if (!passwordMatches(req, user)) {
                    return response("3001", "支付密码错误", null);
                }
                user.put("payCodeOpen", true);
                return response("0000", "成功", null);
            case "/barcode/getPayCode":
            case "/unionPay/getPayCode": {
                if (user.getString("walletUserId") == null || !user.getBooleanValue("payCodeOpen")) {
                    return response("2006", "未开通付款码", null);
                }
                boolean union = path.startsWith("/unionPay");
                StringBuilder code = new StringBuilder(union ? "62" : "28");
                while (code.length() < 19) {
                    code.append(random.nextInt(10));
                }
                payCodes.put(code.toString(), (union ? "YL" : "") + user.getString("walletUserId"));
                JSONObject data = new JSONObject();
                data.put(union ? "qrNo" : "payCode", code.toString());
                return response("0000", "成功", data);
            }
            case "/barcode/checkPassword":
            case "/unionPay/checkPassword":
                return passwordMatches(req, user) ? response("0000", "支付成功", null) : response("3001", "支付密码错误", null);
            default:
                return null;
        }
    }

    /** The app sends the six digits Base64-encoded. */
    private static boolean passwordMatches(JSONObject req, JSONObject user) {
        String sent = req.getString("password");
        if (sent == null) {
            return false;
        }
        String digits = new String(Base64.getMimeDecoder().decode(sent), StandardCharsets.UTF_8);
        return digits.equals(user.getString("payPassword"));
    }

    private static String response(String code, String message, Object data) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("message", message);
        r.put("data", data);
        return r.toJSONString();
    }
}
