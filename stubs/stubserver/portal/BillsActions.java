// Part of the portal backend replacement (see PortalServer): the home-bill actions:
// gas, water and electricity accounts a user binds, their bills and history computed from
// the meter readings in bills.json (amount = usage x unit price, owed = the unpaid amounts), the
// utility companies, the electricity messages and pay points, and the community
// service (home/community/sendReqToEpoint: the agencies of a district, their messages, teams, doctors,
// parking and parcels, and the ratings given).
package stubserver.portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BillsActions implements Actions {
    /** Gas and water bindings of each user (header userId), in the order they were made. */
    private static final Map<String, List<JSONObject>> bindings = new HashMap<String, List<JSONObject>>();
    /** Electricity account numbers (zhh) each user bound. */
    private static final Map<String, List<String>> powerCards = new HashMap<String, List<String>>();
    private static int nextId = 1;
    /** Ratings given through the community service: agency row guid, score, remark. */
    static final List<String[]> ratings = new ArrayList<String[]>();

    @Override
    public boolean answer(String action, JSONObject header, JSONObject params, JSONObject body) throws Exception {
        JSONObject seed = PortalServer.seed("bills.json");
        String user = PortalServer.userId(header);
        if (BookingActions.answer(action, user, seed, params, body)) {
            return true;
        }
        if ("config/queryDictionaryConfig.action".equals(action)) {
            JSONArray list = seed.getJSONObject("companies").optJSONArray(params.optString("type"));
            body.put("configEntityList", list == null ? new JSONArray() : list);
        } else if ("home/addBandBiz.action".equals(action)) {
            JSONObject binding = bind(seed, user, params);
            for (Iterator<String> keys = binding.keys(); keys.hasNext();) {
                String key = keys.next();
                body.put(key, binding.get(key));
            }
        } else if ("home/deleteBandBiz.action".equals(action)) {
            if (!unbind(user, params.optString("id"))) {
                throw new PortalServer.Refused(1, "未找到该绑定");
            }
        } else if ("gas/gasList.action".equals(action)) {
            JSONArray list = new JSONArray();
            for (JSONObject b : bound(user, "3")) {
                JSONObject item = new JSONObject(b.toString());
                item.put("arrearage", money(owedGas(seed.getJSONObject("gas").getJSONObject(b.getString("bandingAccount")))));
                list.put(item);
            }
            body.put("gasList", list);
        } else if ("gas/gasFeeList.action".equals(action)) {
            // the gas accounts the user bound, each with what it owes (status 1 while anything is unpaid)
            JSONArray list = new JSONArray();
            for (JSONObject b : bound(user, "3")) {
                BigDecimal owed = owedGas(seed.getJSONObject("gas").getJSONObject(b.getString("bandingAccount")));
                list.put(new JSONObject().put("id", b.optString("id")).put("account", b.getString("bandingAccount"))
                        .put("unit", b.optString("orgName")).put("agentCode", b.optString("agentCode")).put("familyId", b.optString("familyId"))
                        .put("homeAddr", seed.getJSONObject("gas").getJSONObject(b.getString("bandingAccount")).optString("position"))
                        .put("fee", money(owed)).put("arrearage", money(owed)).put("status", owed.signum() > 0 ? "1" : "0").put("type", 3));
            }
            body.put("gasFeeList", list);
            body.put("familyId", params.optString("familyId"));
            body.put("dataFromNet", true);
        } else if ("gas/gasDetail.action".equals(action)) {
            gasDetail(seed, params, body);
        } else if ("water/water.action".equals(action)) {
            JSONArray list = new JSONArray();
            for (JSONObject b : bound(user, "1")) {
                list.put(waterInfo(seed, b.getString("bandingAccount"), b));
            }
            body.put("details", list);
            body.put("familyId", params.optString("familyId"));
            body.put("dataFromNet", true);
        } else if ("water/waterInfo.action".equals(action)) {
            String account = params.optString("waterAccount");
            body.put("waterInfo", waterInfo(seed, account, find(user, "1", account)));
        } else if ("water/waterDetail.action".equals(action)) {
            JSONObject account = seed.getJSONObject("water").getJSONObject(params.getString("waterAccount"));
            // the bills read before lastDate (the history's cursor: today, then the last row's date), newest first, at
            // most rowNumber
            JSONArray list = new JSONArray();
            for (JSONObject bill : page(account.getJSONArray("bills"), "readDate", params.optString("lastDate"),
                    params.optInt("rowNumber", 10))) {
                list.put(waterFee(account, bill));
            }
            body.put("waterDetails", list);
        } else if ("power/listBindingPowerCard.action".equals(action)) {
            JSONArray list = new JSONArray();
            for (String zhh : cards(user)) {
                JSONObject card = new JSONObject();
                card.put("zhh", zhh);
                card.put("status", "1");
                card.put("busiid", zhh);
                card.put("busitime", "");
                card.put("arrearage", money(owedPower(seed.getJSONObject("power").getJSONObject(zhh))));
                list.put(card);
            }
            body.put("powerBingList", list);
        } else if ("power/getDefaultPower.action".equals(action)) {
            // how many electricity accounts the user bound; the first one's latest bill and what it owes
            List<String> zhhs = new ArrayList<String>(cards(user));
            body.put("totalCount", String.valueOf(zhhs.size()));
            if (!zhhs.isEmpty()) {
                JSONObject account = seed.getJSONObject("power").getJSONObject(zhhs.get(0));
                JSONObject last = account.getJSONArray("bills").getJSONObject(0);
                body.put("zhh", zhhs.get(0));
                body.put("dfny", last.getString("dfny"));
                body.put("df", money(BigDecimal.valueOf(last.getDouble("dl")).multiply(BigDecimal.valueOf(account.getDouble("price")))));
                body.put("status", last.getBoolean("paid") ? "1" : "0");
                body.put("powerFee", money(owedPower(account)));
            }
        } else if ("power/bindingPowerCard.action".equals(action)) {
            String zhh = params.optString("zhh");
            if (!seed.getJSONObject("power").has(zhh)) {
                throw new PortalServer.Refused(1, "户号不存在");
            }
            if (!cards(user).contains(zhh)) {
                cards(user).add(zhh);
            }
            body.put("zhh", zhh);
            body.put("busiid", zhh);
            body.put("busitime", "");
        } else if ("power/querytPowerStatus.action".equals(action)) {
            boolean bound = cards(user).contains(params.optString("zhh"));
            body.put("status", bound ? "1" : "2");
            body.put("returnMsg", bound ? "" : "户号不存在");
        } else if ("power/unBundlingPowerCard.action".equals(action)) {
            if (!cards(user).remove(params.optString("zhh"))) {
                throw new PortalServer.Refused(1, "未绑定该户号");
            }
        } else if ("power/showPowerDetail.action".equals(action)
                || "power/payPowerHistory.action".equals(action)
                || "power/querytPowerDetailStatus.action".equals(action)) {
            powerDetail(seed, params, body);
        } else if ("power/receiveMessageList.action".equals(action)) {
            JSONArray list = new JSONArray();
            for (String zhh : cards(user)) {
                JSONArray messages = seed.getJSONObject("power").getJSONObject(zhh).optJSONArray("messages");
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    list.put(messages.getJSONObject(i));
                }
            }
            body.put("powerMessageList", list);
            body.put("dataFromNet", true);
        } else if ("power/getReceiveMessageCount.action".equals(action)) {
            int count = 0;
            for (String zhh : cards(user)) {
                JSONArray messages = seed.getJSONObject("power").getJSONObject(zhh).optJSONArray("messages");
                count += messages == null ? 0 : messages.length();
            }
            body.put("messageCount", String.valueOf(count));
        } else if ("power/queryPlaceList.action".equals(action)) {
            compressed(new JSONObject().put("powerFeePlaceList", seed.getJSONArray("powerPlaces")), body);
        } else if ("tuxedo/queryEpayUserIsPayment.action".equals(action)) {
            // no pay campaign runs
            body.put("activityMark", "");
            body.put("activityURL", "");
            body.put("icon1", "");
        } else if ("home/community/sendReqToEpoint.action".equals(action)) {
            community(seed.getJSONObject("community"), params, body);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The community service: params {method, paras}; the body is {method, DATA} where DATA holds the
     * agency (RetturnInfo) or a list (MessageList).
     */
    private static void community(JSONObject seed, JSONObject params, JSONObject body) throws Exception {
        String method = params.optString("method");
        JSONObject paras = params.optJSONObject("paras");
        if (paras == null) {
            paras = new JSONObject();
        }
        JSONObject district = seed.getJSONObject("districts").optJSONObject(paras.optString("XiaQuCode"));
        JSONObject data = new JSONObject();
        JSONArray list = new JSONArray();
        if (Arrays.asList("getJWHInfo", "getWuYeInfo", "getPCSInfo", "getWSZInfo").contains(method)) {
            data.put("RetturnInfo", district == null || !district.has(method) ? "" : district.getJSONObject(method));
        } else if ("getCheWei".equals(method)) {
            data.put("RetturnInfo", district == null ? "" : district.getJSONObject("parking"));
        } else if ("getDelivery".equals(method)) {
            int n = district == null ? 0 : district.getJSONArray("parcels").length();
            data.put("RetturnInfo", new JSONObject().put("NUM", String.valueOf(n)));
        } else if ("getDeliveryList".equals(method)) {
            list = district == null ? list : district.getJSONArray("parcels");
        } else if ("getInformation".equals(method) || "getShiWuInfo".equals(method)) {
            String type = "getShiWuInfo".equals(method) ? "shiwu" : paras.optString("MessageType");
            JSONArray all = seed.getJSONArray("messages");
            int size = paras.optInt("pagesize", 15);
            int skip = (paras.optInt("pagenum", 1) - 1) * size;
            for (int i = 0; i < all.length() && list.length() < size; i++) {
                JSONObject m = all.getJSONObject(i);
                if (m.getString("GLGuid").equals(paras.optString("GLGuid")) && m.getString("MessageType").equals(type)
                        && skip-- <= 0) {
                    list.put(m);
                }
            }
        } else if ("getInfoDetail".equals(method)) {
            JSONArray all = seed.getJSONArray("messages");
            Object found = "";
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("ROWGUID").equals(paras.optString("RowGuid"))) {
                    found = all.getJSONObject(i);
                }
            }
            data.put("RetturnInfo", found);
        } else if ("getFuWuDuiWu".equals(method)) {
            JSONObject teams = seed.getJSONObject("teams").optJSONObject(paras.optString("GLGuid"));
            JSONArray team = teams == null ? null : teams.optJSONArray(paras.optString("Type"));
            list = team == null ? list : team;
        } else if ("getYWRYInfoList".equals(method)) {
            JSONArray doctors = seed.getJSONObject("doctors").optJSONArray(paras.optString("GLGuid"));
            list = doctors == null ? list : doctors;
        } else if ("addPingJia".equals(method)) {
            int score = paras.optInt("Score");
            if (score < 1 || score > 5 || paras.optString("RowGuid").length() == 0) {
                throw new PortalServer.Refused(1, "评分无效");
            }
            synchronized (ratings) {
                ratings.add(new String[] {paras.getString("RowGuid"), String.valueOf(score), paras.optString("Remark")});
            }
        } else {
            throw new PortalServer.Refused(1, "unknown community method " + method);
        }
        if (!data.has("RetturnInfo")) {
            data.put("MessageList", list);
        }
        body.put("method", method);
        body.put("DATA", data);
    }

    /** home/addBandBiz: bandingType "3" gas (account and password must match), "1" water (account and holder's name). */
    private static JSONObject bind(JSONObject seed, String user, JSONObject params) throws Exception {
        String type = params.optString("bandingType");
        String account = params.optString("bandingAccount");
        JSONObject accounts = seed.getJSONObject("3".equals(type) ? "gas" : "water");
        JSONObject known = accounts.optJSONObject(account);
        if (known == null || ("3".equals(type) && !known.getString("password").equals(params.optString("bandingPassword")))) {
            throw new PortalServer.Refused(1, "户号或密码错误");
        }
        if ("1".equals(type) && !known.getString("name").equals(params.optString("bandingAccountName").trim())) {
            throw new PortalServer.Refused(1, "户号与户名不符");
        }
        if (find(user, type, account) != null) {
            throw new PortalServer.Refused(1, "该户号已绑定");
        }
        JSONObject binding = new JSONObject();
        for (String key : new String[] {"familyId", "bandingAccount", "bandingPassword", "bandingAccountName",
                "orgCode", "orgName", "agentCode"}) {
            binding.put(key, params.optString(key));
        }
        binding.put("bandingType", type);
        binding.put("delFlag", "0");
        synchronized (bindings) {
            binding.put("id", String.valueOf(nextId++));
            list(user).add(binding);
        }
        return binding;
    }

    private static boolean unbind(String user, String id) {
        synchronized (bindings) {
            for (Iterator<JSONObject> it = list(user).iterator(); it.hasNext();) {
                if (id.equals(it.next().optString("id"))) {
                    it.remove();
                    return true;
                }
            }
        }
        return false;
    }

    private static List<JSONObject> list(String user) {
        List<JSONObject> list = bindings.get(user);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            bindings.put(user, list);
        }
        return list;
    }

    private static List<JSONObject> bound(String user, String type) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        synchronized (bindings) {
            for (JSONObject b : list(user)) {
                if (type.equals(b.optString("bandingType"))) {
                    out.add(b);
                }
            }
        }
        return out;
    }

    private static JSONObject find(String user, String type, String account) {
        for (JSONObject b : bound(user, type)) {
            if (account.equals(b.optString("bandingAccount"))) {
                return b;
            }
        }
        return null;
    }

    private static List<String> cards(String user) {
        synchronized (powerCards) {
            List<String> list = powerCards.get(user);
            if (list == null) {
                list = new ArrayList<String>();
                powerCards.put(user, list);
            }
            return list;
        }
    }

    /** gas/gasDetail: userName is the gas account, password its password; readings older than payDate. */
    private static void gasDetail(JSONObject seed, JSONObject params, JSONObject body) throws Exception {
        JSONObject account = seed.getJSONObject("gas").optJSONObject(params.optString("userName"));
        if (account == null || !account.getString("password").equals(params.optString("password"))) {
            throw new PortalServer.Refused(1, "户号或密码错误");
        }
        JSONArray list = new JSONArray();
        for (JSONObject r : page(account.getJSONArray("readings"), "readingTime", params.optString("payDate"),
                params.optInt("count", 5))) {
            BigDecimal amount = BigDecimal.valueOf(r.getDouble("currentCount") - r.getDouble("lastCount"))
                    .multiply(BigDecimal.valueOf(account.getDouble("price")));
            JSONObject info = new JSONObject();
            info.put("gasAccount", params.optString("userName"));
            info.put("orgCode", account.getString("orgCode"));
            info.put("agentCode", params.optString("agentCode"));
            info.put("readingTime", r.getString("readingTime"));
            info.put("currentCount", r.getString("currentCount"));
            info.put("gasMoney", money(amount));
            info.put("penalty", "0.00");
            info.put("gasTotal", money(amount));
            info.put("payDate", r.optString("payDate"));
            info.put("payPlace", r.optString("payPlace"));
            info.put("gasStatus", r.getBoolean("paid") ? "1" : "0");
            list.put(info);
        }
        body.put("gasDetails", list);
        body.put("arrearage", money(owedGas(account)));
    }

    private static BigDecimal owedGas(JSONObject account) throws Exception {
        BigDecimal owed = BigDecimal.ZERO;
        JSONArray readings = account.getJSONArray("readings");
        for (int i = 0; i < readings.length(); i++) {
            JSONObject r = readings.getJSONObject(i);
            if (!r.getBoolean("paid")) {
                owed = owed.add(BigDecimal.valueOf(r.getDouble("currentCount") - r.getDouble("lastCount"))
                        .multiply(BigDecimal.valueOf(account.getDouble("price"))));
            }
        }
        return owed;
    }

    private static JSONObject waterInfo(JSONObject seed, String number, JSONObject binding) throws Exception {
        JSONObject account = seed.getJSONObject("water").getJSONObject(number);
        JSONObject info = new JSONObject();
        info.put("account", number);
        info.put("waterAddr", account.getString("addr"));
        info.put("waterFee", waterFee(account, account.getJSONArray("bills").getJSONObject(0)));
        info.put("bindingID", binding == null ? "" : binding.optString("id"));
        info.put("orgCode", account.getString("orgCode"));
        info.put("orgName", binding == null ? "" : binding.optString("orgName"));
        info.put("agentCode", binding == null ? "" : binding.optString("agentCode"));
        return info;
    }

    private static JSONObject waterFee(JSONObject account, JSONObject bill) throws Exception {
        BigDecimal fee = BigDecimal.valueOf(bill.getDouble("accWaterSum")).multiply(BigDecimal.valueOf(account.getDouble("price")));
        JSONObject out = new JSONObject();
        out.put("readDate", bill.getString("readDate"));
        out.put("accWaterSum", bill.getString("accWaterSum"));
        out.put("waterFee", money(fee));
        out.put("penalty", "0.00");
        out.put("payDate", bill.optString("payDate"));
        out.put("payPlace", bill.optString("payPlace"));
        out.put("arrearage", money(bill.getBoolean("paid") ? BigDecimal.ZERO : fee));
        return out;
    }

    /** power/showPowerDetail and the history: bills older than dfny, at most num. */
    private static void powerDetail(JSONObject seed, JSONObject params, JSONObject body) throws Exception {
        String zhh = params.optString("zhh");
        JSONObject account = seed.getJSONObject("power").optJSONObject(zhh);
        if (account == null) {
            throw new PortalServer.Refused(1, "户号不存在");
        }
        JSONArray list = new JSONArray();
        String owed = money(owedPower(account));
        for (JSONObject bill : page(account.getJSONArray("bills"), "dfny", params.optString("dfny"), params.optInt("num", 20))) {
            JSONObject item = new JSONObject();
            item.put("dz", account.getString("address"));
            item.put("dfny", bill.getString("dfny"));
            item.put("dl", bill.getString("dl"));
            item.put("df", money(BigDecimal.valueOf(bill.getDouble("dl")).multiply(BigDecimal.valueOf(account.getDouble("price")))));
            item.put("jfrq", bill.optString("jfrq"));
            item.put("jfzt", bill.getBoolean("paid") ? "03" : "01");
            item.put("powerFee", owed);
            item.put("powerFeeDouble", Double.parseDouble(owed));
            list.put(item);
        }
        body.put("zhh", zhh);
        body.put("status", "1");
        body.put("dataFromNet", true);
        body.put("busiid", params.optString("busiid"));
        body.put("busitime", params.optString("busitime"));
        body.put("powerDetailList", list);
    }

    private static BigDecimal owedPower(JSONObject account) throws Exception {
        BigDecimal owed = BigDecimal.ZERO;
        JSONArray bills = account.getJSONArray("bills");
        for (int i = 0; i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            if (!bill.getBoolean("paid")) {
                owed = owed.add(BigDecimal.valueOf(bill.getDouble("dl")).multiply(BigDecimal.valueOf(account.getDouble("price"))));
            }
        }
        return owed;
    }

    /** The entries (newest first) whose {@code key} is before {@code after} ("" = from the newest), at most n. */
    private static List<JSONObject> page(JSONArray all, String key, String after, int n) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length() && out.size() < n; i++) {
            JSONObject e = all.getJSONObject(i);
            if (after.length() == 0 || e.getString(key).compareTo(after) < 0) {
                out.add(e);
            }
        }
        return out;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Answers an action the app reads compressed (pay points, bike stations, hospital tables: the request
     * codes RestClient gunzips) as it reads it: the reply envelope gzipped, in Base64, encrypted with the
     * app's key, sent as it is.
     */
    static void compressed(JSONObject answer, JSONObject body) throws Exception {
        JSONObject envelope = new JSONObject().put("header", new JSONObject().put("retStatus", 0).put("retMessage", "成功"));
        java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
        java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(zipped);
        out.write(envelope.put("body", answer).toString().getBytes("UTF-8"));
        out.close();
        String text = com.ixlavik.intelligenceportal.utils.CipherUtil.encrypt(
                java.util.Base64.getEncoder().encodeToString(zipped.toByteArray()),
                com.ixlavik.intelligenceportal.common.AppConstants.storagePath);
        body.put(PortalServer.RAW, java.util.Base64.getEncoder().encodeToString(text.getBytes("UTF-8")));
    }
}
