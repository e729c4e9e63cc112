/*
 * Replacement of the cashier server that LzCashActivity talks to (CashService through ApiClient,
 * address R.string.lz_cash_server_url): answers the order and the pay information of each pay
 * channel from the orders in seed.json, with the app's own AES envelope (AesUtils). It takes no
 * payment: only markPaid, which a test calls in place of a pay channel's callback, marks an order
 * paid and tells the cashier on the order's RabbitMQ queue. The wallet link goes only to a user
 * whose access token the portal's token check (H5Actions.tokenUser) knows.
 */
package stubserver.wallet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daldetro.lzpaysdk.util.AesUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CashierServer extends FormServer {

    public static final String SEED = "stubs/stubserver/wallet/seed.json";

    private final int port;
    private final MqBroker broker;
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private static CashierServer running;

    /**
     * Starts the cashier once per process on the app's setting lz_cash_server_url, with the broker
     * (MqBroker.start); later calls return the running one.
     */
    public static synchronized CashierServer start(android.content.Context app) throws Exception {
        if (running == null) {
            MqBroker broker = MqBroker.start(app);
            running = bound(() -> new CashierServer(port(app, com.daldetro.lzpaysdk.R.string.lz_cash_server_url), broker));
        }
        return running;
    }

    /** Stops the running cashier; the next start begins from the seed again. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    private CashierServer(int port, MqBroker broker) throws IOException {
        super(port);
        this.port = port;
        this.broker = broker;
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        for (Object o : seed.getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            orders.put(order.getString("order_id"), order);
        }
    }

    /** The pay channel reported the order paid: the cashier listening on the order's queue is told. */
    public void markPaid(String orderId) {
        if (orders.containsKey(orderId) && paid.add(orderId)) {
            JSONObject msg = new JSONObject();
            msg.put("order_id", orderId);
            msg.put("status", "paid");
            broker.publish(orderId, msg.toJSONString());
        }
    }

    @Override
    String contentType(String path) {
        return path.equals("/pay/wxH5") || path.equals("/pay/result") ? "text/html; charset=utf-8" : super.contentType(path);
    }

    @Override
    String answer(String path, Map<String, String> fields) {
        if (path.equals("/pay/wxH5")) {
            JSONObject order = orders.get(fields.get("order_id"));
            return order == null ? null : "<html><body><p>" + order.getString("order_name") + "</p><p>¥"
                    + order.getString("order_total") + "</p><a href=\"weixin://wap/pay?order_id="
                    + order.getString("order_id") + "\">微信支付</a> <a href=\"/pay/result?order_id=" + order.getString("order_id")
                    + "\">已完成支付</a></body></html>";
        }
        if (path.equals("/pay/result")) { // the H5 pay result page: what the server knows of the order
            String orderId = fields.get("order_id");
            return orders.containsKey(orderId) ? "<html><body><p>" + (paid.contains(orderId) ? "支付成功" : "尚未支付")
                    + "</p></body></html>" : null;
        }
        boolean plainId = path.equals("/pay/walletPayOrder");
        String orderId = plainId ? fields.get("order_id") : AesUtils.decrypt(fields.get("order_id"));
        JSONObject order = orders.get(orderId);
        if (order == null) {
            return error("订单不存在");
        }
        if (paid.contains(orderId)) {
            return error("订单已支付");
        }
        switch (path) {
            case "/order/sdkGetOrder":
                return ok(AesUtils.encrypt(order.toJSONString()));
            case "/pay/aliPayOrder":
                return ok(AesUtils.encrypt("out_trade_no=" + orderId + "&total_amount=" + order.getString("order_total")
                        + "&subject=" + order.getString("order_name")));
            case "/pay/wxH5PayOrder":
                return ok(AesUtils.encrypt("http://127.0.0.1:" + port + "/pay/wxH5?order_id=" + orderId));
            case "/pay/ylPayOrder":
                return ok(AesUtils.encrypt("TN" + orderId));
            case "/pay/walletPayOrder":
                if (stubserver.portal.H5Actions.tokenUser(fields.get("accessToken"), APP_ID) == null) {
                    return error("用户未登录");
                }
                try {
                    return ok("demowallet://module?key=pay&arg=" + URLEncoder.encode("order_id=" + orderId
                            + "&devId=" + fields.get("devId") + "&token=" + fields.get("accessToken"), "UTF-8"));
                } catch (IOException e) {
                    return error(e.getMessage());
                }
            default:
                return null;
        }
    }

    private static String ok(String data) {
        JSONObject r = new JSONObject();
        r.put("code", 0);
        r.put("msg", "");
        r.put("data", data);
        return r.toJSONString();
    }

    private static String error(String msg) {
        JSONObject r = new JSONObject();
        r.put("code", -1);
        r.put("msg", msg);
        r.put("data", "");
        return r.toJSONString();
    }
}
