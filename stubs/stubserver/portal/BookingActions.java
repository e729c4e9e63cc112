// Part of the portal backend replacement (see PortalServer), answered through BillsActions: the hospital
// booking actions of the bills part (issue 6). It keeps the 12320 account each user binds (checked
// against the accounts of bills.json), the family members each user adds (each with its booking
// account), the bookings made on the doctors' schedules of bills.json (a slot's places go down on
// booking and up on cancelling), and answers the recommended doctors, a department's doctors and a
// doctor's slots.
package stubserver.portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class BookingActions {
    /** Family members (booking accounts) of each user. */
    private static final Map<String, List<JSONObject>> members = new HashMap<String, List<JSONObject>>();
    /** All bookings, oldest first. */
    private static final List<JSONObject> bookings = new ArrayList<JSONObject>();
    /** Places taken on each schedule code. */
    private static final Map<String, Integer> taken = new HashMap<String, Integer>();
    /** The 12320 booking account each user bound to the service. */
    private static final Map<String, JSONObject> bound = new HashMap<String, JSONObject>();
    private static int next = 1;

    private BookingActions() {
    }

    /** {@code action} without the leading slash some request codes put before it. */
    static synchronized boolean answer(String action, String user, JSONObject seed, JSONObject params, JSONObject body)
            throws Exception {
        while (action.startsWith("/")) {
            action = action.substring(1);
        }
        if ("reservation/queryReservationBind.action".equals(action)) {
            // returnFlag "4": this user has bound an account (its fields follow); "1": not yet
            JSONObject account = bound.get(user);
            body.put("returnFlag", account == null ? "1" : "4");
            copy(account, body);
        } else if ("reservation/createReservationBind.action".equals(action)) {
            JSONObject account = null;
            JSONArray known = seed.getJSONArray("bookingAccounts");
            for (int i = 0; i < known.length(); i++) {
                if (known.getJSONObject(i).getString("yuyueAccount").equals(params.optString("yuyueAccount"))) {
                    account = known.getJSONObject(i);
                }
            }
            if (account == null || !account.getString("password").equals(params.optString("password"))) {
                throw new PortalServer.Refused(1, "账号或密码错误");
            }
            bound.put(user, account);
            copy(account, body);
        } else if ("reservation/callReservationForModify.action".equals(action)) {
            JSONObject member = member(user, params);
            if (member == null) {
                throw new PortalServer.Refused(1, "账号或密码错误");
            }
            member.put("phone", params.optString("phone"));
        } else if ("reservation/queryTotalYuYueCount.action".equals(action)) {
            int count = 0;
            for (JSONObject b : bookings) {
                count += "0".equals(b.getString("state")) ? 0 : 1;
            }
            body.put("yuYueCount", String.valueOf(count));
        } else if ("reservation/queryAllReservationBind.action".equals(action)) {
            body.put("reservationList", new JSONArray(list(user)));
        } else if ("reservation/callReservationForAdd.action".equals(action)) {
            addMember(user, params, body);
        } else if ("reservation/queryDocTuijian.action".equals(action)) {
            JSONArray doctors = new JSONArray();
            JSONArray all = seed.getJSONArray("doctors");
            for (int i = 0; i < all.length(); i++) {
                JSONObject doctor = new JSONObject(all.getJSONObject(i).toString());
                doctor.remove("schedule");
                doctors.put(doctor);
            }
            body.put("docTuijianList", doctors);
        } else if ("reservation/queryDepartDoctor.action".equals(action)) {
            // a department's doctors and its clinic slots (non-segmented: one entry per slot)
            JSONArray doctors = new JSONArray();
            JSONArray slots = new JSONArray();
            JSONArray all = seed.getJSONArray("doctors");
            for (int i = 0; i < all.length(); i++) {
                JSONObject doctor = all.getJSONObject(i);
                if (doctor.getString("hosCode").equals(params.optString("hosCode"))
                        && doctor.getString("depId").equals(params.optString("depId"))) {
                    JSONObject d = new JSONObject(doctor.toString());
                    d.remove("schedule");
                    doctors.put(d);
                    for (JSONObject hao : haos(doctor)) {
                        slots.put(hao);
                    }
                }
            }
            body.put("doctorList", doctors);
            body.put("departZkList", slots);
            body.put("isSeg", "0");
        } else if ("reservation/callReservationForDoctor.action".equals(action)) {
            JSONArray slots = new JSONArray();
            JSONArray all = seed.getJSONArray("doctors");
            for (int i = 0; i < all.length(); i++) {
                JSONObject doctor = all.getJSONObject(i);
                if (doctor.getString("docId").equals(params.optString("docId"))) {
                    for (JSONObject hao : haos(doctor)) {
                        slots.put(hao);
                    }
                }
            }
            body.put("reservationDoctorHaoList", slots);
            body.put("isSeg", "0");
            body.put("doctorState", "");
        } else if ("reservation/callReservationForYuYue.action".equals(action)) {
            book(user, seed, params, body);
        } else if ("reservation/callReservationForYuYueRecord.action".equals(action)) {
            JSONArray out = new JSONArray();
            String state = params.optString("state");
            for (int i = bookings.size() - 1; i >= 0; i--) {
                JSONObject b = bookings.get(i);
                if (b.getString("checkId").equals(params.optString("checkId"))
                        && (state.length() == 0 || state.equals(b.getString("state")))) {
                    out.put(b);
                }
            }
            body.put("reservationYuYueList", out);
            body.put("returnFlag", "0");
        } else if ("reservation/callReservationForcancle.action".equals(action)) {
            JSONObject member = member(user, params);
            body.put("returnFlag", member == null ? "2" : "0");
            if (member != null) {
                JSONObject b = find(params.optString("reservcode"), member.getString("yuyueAccount"));
                if (b == null || !"2".equals(b.getString("state"))) {
                    throw new PortalServer.Refused(1, "该预约不能取消");
                }
                b.put("state", "0");
                taken.put(b.getString("schCode"), taken.get(b.getString("schCode")) - 1);
            }
        } else {
            return false;
        }
        return true;
    }

    private static void copy(JSONObject from, JSONObject to) throws Exception {
        for (java.util.Iterator<String> keys = from == null ? null : from.keys(); keys != null && keys.hasNext();) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }

    private static List<JSONObject> list(String user) {
        List<JSONObject> list = members.get(user);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            members.put(user, list);
        }
        return list;
    }

    /** The user's member whose booking account and password the request names (checkId or yuyueAccount). */
    private static JSONObject member(String user, JSONObject params) {
        String account = params.has("checkId") ? params.optString("checkId") : params.optString("yuyueAccount");
        for (JSONObject m : list(user)) {
            if (m.optString("yuyueAccount").equals(account) && m.optString("password").equals(params.optString("password"))) {
                return m;
            }
        }
        return null;
    }

    /**
     * A new member gets a booking account; an ID number some user's member already has is answered
     * returnFlag "1" (link that account instead). With a booking account and its password given, that
     * member is linked.
     */
    private static void addMember(String user, JSONObject params, JSONObject body) throws Exception {
        String account = params.optString("yuyueAccount");
        JSONObject member = null;
        for (List<JSONObject> list : members.values()) {
            for (JSONObject m : list) {
                if (account.length() > 0 ? m.getString("yuyueAccount").equals(account)
                        : m.getString("idnumber").equalsIgnoreCase(params.optString("idnumber"))) {
                    member = m;
                }
            }
        }
        if (account.length() == 0 && member != null) {
            body.put("returnFlag", "1");
            return;
        }
        if (account.length() > 0) {
            if (member == null || !member.getString("password").equals(params.optString("password"))) {
                throw new PortalServer.Refused(1, "账号或密码错误");
            }
            member = new JSONObject(member.toString());
        } else {
            member = new JSONObject();
            member.put("yuyueAccount", "12320" + String.format("%06d", next++));
            member.put("password", params.optString("password").length() > 0 ? params.optString("password") : "123456");
            member.put("name", params.optString("name"));
            member.put("idnumber", params.optString("idnumber"));
        }
        member.put("phone", params.optString("phone").length() > 0 ? params.optString("phone") : member.optString("phone"));
        member.put("iscurr", list(user).isEmpty() ? "0" : "1");
        member.put("djzNum", "0");
        list(user).add(member);
        body.put("returnFlag", "0");
        body.put("yuyueAccount", member.getString("yuyueAccount"));
    }

    /** Books the slot schCode of the seed schedules for the member checkId, while it has places left. */
    private static void book(String user, JSONObject seed, JSONObject params, JSONObject body) throws Exception {
        JSONObject member = member(user, params);
        if (member == null) {
            body.put("returnFlag", "2"); // the account does not match: the screen asks to link it again
            return;
        }
        JSONObject doctor = null;
        JSONObject slot = null;
        JSONArray doctors = seed.getJSONArray("doctors");
        for (int i = 0; i < doctors.length() && slot == null; i++) {
            JSONArray schedule = doctors.getJSONObject(i).getJSONArray("schedule");
            for (int j = 0; j < schedule.length(); j++) {
                if (schedule.getJSONObject(j).getString("schCode").equals(params.optString("schCode"))) {
                    doctor = doctors.getJSONObject(i);
                    slot = schedule.getJSONObject(j);
                }
            }
        }
        if (slot == null) {
            throw new PortalServer.Refused(1, "号源不存在");
        }
        int used = taken.containsKey(slot.getString("schCode")) ? taken.get(slot.getString("schCode")) : 0;
        if (used >= slot.getInt("places")) {
            throw new PortalServer.Refused(1, "该号源已约满");
        }
        taken.put(slot.getString("schCode"), used + 1);
        JSONObject b = new JSONObject();
        b.put("checkId", member.getString("yuyueAccount"));
        b.put("schCode", slot.getString("schCode"));
        b.put("reserveCode", "R" + String.format("%06d", next++));
        b.put("verifyCode", String.format("%04d", (used + 1)));
        b.put("hosCode", doctor.getString("hosCode"));
        b.put("hosName", doctor.getString("hosName"));
        b.put("depName", doctor.getString("depName"));
        b.put("docName", doctor.getString("docName"));
        b.put("depId", doctor.getString("depId"));
        b.put("docId", doctor.getString("docId"));
        b.put("hosFlag", doctor.optString("hosFlag", "0"));
        b.put("reservedDate", slot.getString("workDate"));
        b.put("reservedTime", slot.getString("workTime"));
        b.put("charge", slot.getString("charge"));
        b.put("state", "2");
        b.put("cancel", "1");
        b.put("yuYueCount", String.valueOf(used + 1));
        bookings.add(b);
        for (java.util.Iterator<String> keys = b.keys(); keys.hasNext();) {
            String key = keys.next();
            body.put(key, b.get(key));
        }
        body.put("returnFlag", "0");
    }

    /** A doctor's schedule as the app's slots: schState "0" while places are left, "3" when full. */
    private static List<JSONObject> haos(JSONObject doctor) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray schedule = doctor.getJSONArray("schedule");
        for (int j = 0; j < schedule.length(); j++) {
            JSONObject slot = schedule.getJSONObject(j);
            Integer used = taken.get(slot.getString("schCode"));
            JSONObject hao = new JSONObject();
            for (String key : new String[] {"hosCode", "hosFlag", "depId", "docId"}) {
                hao.put(key, doctor.optString(key));
            }
            for (String key : new String[] {"schCode", "workDate", "workTime", "charge"}) {
                hao.put(key, slot.getString(key));
            }
            hao.put("schState", used != null && used >= slot.getInt("places") ? "3" : "0");
            out.add(hao);
        }
        return out;
    }

    private static JSONObject find(String reserveCode, String account) throws Exception {
        for (JSONObject b : bookings) {
            if (b.getString("reserveCode").equals(reserveCode) && b.getString("checkId").equals(account)) {
                return b;
            }
        }
        return null;
    }
}
