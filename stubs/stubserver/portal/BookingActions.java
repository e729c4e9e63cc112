// Part of the portal backend replacement (see PortalServer), answered through BillsActions: the hospital
// booking actions. It keeps the 12320 account each user binds (checked
// against the accounts of bills.json), the family members each user adds (each with its booking
// account), the bookings made on the doctors' schedules of bills.json (a slot's places go down on
// booking and up on cancelling), the auto-bookings members ask for, the default member and removals,
// and answers the recommended doctors, a department's doctors, a doctor's slots, booking
// again, the search by name and the hospital tables (their versions and rows, from the seed hospitals
// and doctors).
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
    /** Auto-bookings: "account/docId" to the request that made it. */
    private static final Map<String, JSONObject> autos = new HashMap<String, JSONObject>();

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
        } else if ("reservation/modifyReservationBind.action".equals(action)) {
            // optType "0": this member becomes the default (iscurr "0"), the others not; "1": the member is removed
            JSONObject chosen = null;
            for (JSONObject m : list(user)) {
                chosen = m.optString("yuyueAccount").equals(params.optString("yuyueAccount")) ? m : chosen;
            }
            if (chosen == null || !"0".equals(params.optString("optType")) && !"1".equals(params.optString("optType"))) {
                throw new PortalServer.Refused(1, "就诊人不存在");
            }
            if ("1".equals(params.optString("optType"))) {
                list(user).remove(chosen);
            } else {
                for (JSONObject m : list(user)) {
                    m.put("iscurr", m == chosen ? "0" : "1");
                }
            }
            body.put("returnFlag", "0");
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
        } else if ("reservation/yuueDoctorNext.action".equals(action)) {
            // booking again: the booking's doctor while the seed still has him, and the slots of its department
            JSONArray doctors = new JSONArray();
            JSONArray slots = new JSONArray();
            JSONArray all = seed.getJSONArray("doctors");
            for (int i = 0; i < all.length(); i++) {
                JSONObject doctor = all.getJSONObject(i);
                if (doctor.getString("hosName").equals(params.optString("hosName"))
                        && doctor.getString("depName").equals(params.optString("depName"))) {
                    for (JSONObject hao : haos(doctor)) {
                        slots.put(hao);
                    }
                    if (doctor.getString("docName").equals(params.optString("docName"))) {
                        JSONObject d = new JSONObject(doctor.toString());
                        d.remove("schedule");
                        doctors.put(d);
                    }
                }
            }
            if (doctors.length() == 0 && slots.length() == 0) {
                throw new PortalServer.Refused(1, "该科室暂无可预约的号源");
            }
            body.put("doctorList", doctors);
            body.put("departZkList", slots);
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
                b.put("cancel", "1");
                taken.put(b.getString("schCode"), taken.get(b.getString("schCode")) - 1);
            }
        } else if ("reservation/queryNewTabVersion.action".equals(action)) {
            // each table's version: a digest of its rows, so a changed seed is loaded again
            JSONArray versions = new JSONArray();
            for (String table : new String[] {"hospital", "depart", "departType"}) {
                versions.put(new JSONObject().put("tableName", table)
                        .put("tableVersion", Integer.toHexString(rows(seed, table).hashCode())));
            }
            body.put("tableList", versions);
        } else if ("reservation/queryUpdateDate.action".equals(action)) {
            String table = params.optString("tableName");
            BillsActions.compressed(new JSONObject().put(table, rows(seed, table)), body);
        } else if ("reservation/queryHosByName.action".equals(action)) {
            search(seed, params, body);
        } else if ("reservation/createAutoYuyue.action".equals(action)) {
            // optType "0": book the doctor's next free slot for the member once one opens; "1": stop that
            if (!owns(user, params.optString("yuyueAccount"))) {
                throw new PortalServer.Refused(1, "就诊人不存在");
            }
            String key = params.optString("yuyueAccount") + "/" + params.optString("docId");
            if ("1".equals(params.optString("optType"))) {
                autos.remove(key);
            } else {
                autos.put(key, params);
            }
            body.put("returnFlag", "0");
        } else if ("reservation/queryAutoList.action".equals(action)) {
            JSONArray out = new JSONArray();
            JSONArray all = seed.getJSONArray("doctors");
            for (int i = 0; i < all.length(); i++) {
                JSONObject d = all.getJSONObject(i);
                if (autos.containsKey(params.optString("yuyueAccount") + "/" + d.getString("docId"))) {
                    JSONObject item = new JSONObject();
                    for (String key : new String[] {"docName", "hosName", "depName", "hosCode", "depId", "docId"}) {
                        item.put(key, d.getString(key));
                    }
                    out.put(item);
                }
            }
            body.put("doctorAutoList", out);
        } else if ("reservation/querydjzCount.action".equals(action)) {
            // bookings of this user's members still to be seen
            int count = 0;
            for (JSONObject b : bookings) {
                count += "2".equals(b.getString("state")) && owns(user, b.getString("checkId")) ? 1 : 0;
            }
            body.put("djzCount", String.valueOf(count));
        } else if ("reservation/queryYuYueCountById.action".equals(action)) {
            int count = 0;
            for (JSONObject b : bookings) {
                count += owns(user, b.getString("checkId")) ? 1 : 0;
            }
            body.put("yuYueCount", String.valueOf(count));
        } else if ("reservation/createReservationCheck.action".equals(action)) {
            // links the booking account again: its password is checked against the account's own
            JSONObject account = null;
            for (List<JSONObject> list : members.values()) {
                for (JSONObject m : list) {
                    account = m.getString("yuyueAccount").equals(params.optString("yuyueAccount")) ? m : account;
                }
            }
            if (account == null || !account.getString("password").equals(params.optString("password"))) {
                throw new PortalServer.Refused(1, "账号或密码错误");
            }
            for (JSONObject m : list(user)) {
                if (m.getString("yuyueAccount").equals(account.getString("yuyueAccount"))) {
                    m.put("password", account.getString("password"));
                }
            }
            body.put("yuyueAccount", account.getString("yuyueAccount"));
            body.put("password", account.getString("password"));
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
        // when to fetch the number: the session's start that day (morning 08:00, afternoon 14:00), as yyyyMMddHHmm
        b.put("fetchTime", slot.getString("workDate").replace("-", "") + ("上午".equals(slot.getString("workTime")) ? "0800" : "1400"));
        b.put("charge", slot.getString("charge"));
        b.put("state", "2");
        b.put("cancel", "0"); // "0": the booking may still be cancelled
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

    private static boolean owns(String user, String account) {
        for (JSONObject m : list(user)) {
            if (m.optString("yuyueAccount").equals(account)) {
                return true;
            }
        }
        return false;
    }

    /** A hospital table as the app loads it: one "###"-separated record a line, from the seed hospitals and doctors. */
    private static String rows(JSONObject seed, String table) throws Exception {
        StringBuilder out = new StringBuilder();
        java.util.Set<String> seen = new java.util.HashSet<String>();
        JSONArray hospitals = seed.getJSONArray("hospitals");
        JSONArray doctors = seed.getJSONArray("doctors");
        if ("hospital".equals(table)) {
            for (int i = 0; i < hospitals.length(); i++) {
                JSONObject h = hospitals.getJSONObject(i);
                out.append(String.join("###", h.getString("hosCode"), h.getString("hosName"), h.getString("hosType"),
                        h.getString("hosTraffic"), h.getString("hosFlag"), "0", "", "", "", "", "7", "", h.getString("longitude"),
                        h.getString("latitude"), String.valueOf(i + 1))).append('\n');
            }
        }
        for (int i = 0; i < doctors.length() && !"hospital".equals(table); i++) {
            JSONObject d = doctors.getJSONObject(i);
            if ("depart".equals(table) && seen.add(d.getString("hosCode") + d.getString("depId"))) {
                out.append(String.join("###", d.getString("hosCode"), d.getString("hosName"), d.getString("hosFlag"),
                        d.getString("depId"), d.getString("depName"), "1", "0", d.getString("depType"),
                        d.getString("depTypeName"), String.valueOf(i + 1))).append('\n');
            } else if ("departType".equals(table) && seen.add(d.getString("depType"))) {
                out.append(String.join("###", d.getString("depType"), d.getString("depTypeName"), d.getString("depType")))
                        .append('\n');
            }
        }
        return out.toString();
    }

    /** Hospitals ("type" 0), departments (1) or doctors (2) whose name holds the keyword, a page at a time. */
    private static void search(JSONObject seed, JSONObject params, JSONObject body) throws Exception {
        String word = params.optString("keyword");
        String type = params.optString("type", "0");
        JSONArray found = new JSONArray();
        java.util.Set<String> seen = new java.util.HashSet<String>();
        JSONArray all = "0".equals(type) ? seed.getJSONArray("hospitals") : seed.getJSONArray("doctors");
        String name = "0".equals(type) ? "hosName" : "1".equals(type) ? "depName" : "docName";
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = new JSONObject(all.getJSONObject(i).toString());
            row.remove("schedule");
            if (row.getString(name).contains(word) && seen.add(row.getString(name) + row.optString("hosCode"))) {
                found.put(row);
            }
        }
        int size = Math.max(1, params.optInt("pageSize", 30));
        int from = (Math.max(1, params.optInt("index", 1)) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < found.length() && i < from + size; i++) {
            page.put(found.get(i));
        }
        body.put("searchList", page);
    }
}
