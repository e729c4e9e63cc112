// Part of the portal backend replacement (see PortalServer): the account and "my" actions:
// login, password reset and registration with SMS codes the server "sends" to itself, the
// calendar, password change, feedback, login history and logout; the user's records and the me tab's
// person data built from them. Users start from me.json beside this file; what requests store stays for
// the life of the process.
package stubserver.portal;

import com.ixlavik.intelligenceportal.utils.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MeActions implements Actions {
    /** Accounts by login name (the mobile number, or the e-mail). */
    private static final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    /** The last SMS code sent to each phone. */
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    /** The phone a device asked a registration code for, and whether the code was checked. */
    private static final Map<String, String> registeringPhone = new HashMap<String, String>();
    private static final Set<String> verifiedDevices = new HashSet<String>();
    /** The account each device resets without its old phone (register type 9999), by user id. */
    private static final Map<String, String> resettingByDevice = new HashMap<String, String>();
    /** The phone each device checked in the invite-code flow (bindType 10), then the password 41 keeps for its activation. */
    private static final Map<String, JSONObject> activating = new HashMap<String, JSONObject>();
    /** Accounts whose password-reset code was checked, with that code (41 sending it may then set a new password). */
    private static final Map<String, String> resetAllowed = new HashMap<String, String>();
    /** Each user's calendar tasks by task id, feedback and login history. */
    private static final Map<String, Map<String, JSONObject>> tasks = new HashMap<String, Map<String, JSONObject>>();
    private static final Map<String, List<JSONObject>> feedback = new HashMap<String, List<JSONObject>>();
    private static final Map<String, List<JSONObject>> logins = new HashMap<String, List<JSONObject>>();
    private static final Set<String> loggedOut = new HashSet<String>();
    /** "userId|message id" of the messages a user has read. */
    private static final Set<String> readMessages = new HashSet<String>();
    /** The device each user signed in from last (a later sign-in elsewhere ends this device's session). */
    private static final Map<String, String> lastDevice = new HashMap<String, String>();
    /** "userId|devId" pairs that passed the second-step SMS check (users with "safeCheck": "1" need it on a new device). */
    private static final Set<String> trustedDevices = new HashSet<String>();
    /** "userId|channelType" of the real-name channels a user passed; licences (by number) each user bound. */
    private static final Set<String> realnamePassed = new HashSet<String>();
    private static final Map<String, Set<String>> boundLicences = new HashMap<String, Set<String>>();
    /** The cars (by id) each user removed from his list. */
    private static final Map<String, Set<String>> removedCars = new HashMap<String, Set<String>>();
    /** The friends each user recommended (phone, ID number, time), newest first. */
    private static final Map<String, List<JSONObject>> recommended = new HashMap<String, List<JSONObject>>();
    /** The sessions the portal issued, each with the user id it was issued to. */
    private static final Map<String, String> sessions = new HashMap<String, String>();
    private static final Random random = new Random();
    private static int nextId = 2000; // above the seed accounts' ids (u1001 ...)
    private static boolean seeded;

    /** The SMS code the server last sent to {@code phone} (null when none): what the user reads off the phone. */
    public static synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The account stored under {@code loginName}, as the server keeps it (null when none). */
    public static synchronized JSONObject user(String loginName) {
        return users.get(loginName);
    }

    /** The session check the cloud server asks: the user id {@code sessionToken} was issued to, or null. */
    public static synchronized String sessionUser(String sessionToken) {
        return sessions.get(sessionToken);
    }

    /** Another phone ({@code devId}) signs in to the account {@code loginName}: a test's own call. */
    public static synchronized void signedInElsewhere(String loginName, String devId) {
        lastDevice.put(users.get(loginName).optString("userId"), devId);
    }

    /** The calendar tasks the server keeps for {@code userId}, in the order they were added. */
    public static synchronized List<JSONObject> tasks(String userId) {
        Map<String, JSONObject> mine = tasks.get(userId);
        return mine == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(mine.values());
    }

    /** The feedback {@code userId} sent, newest first. */
    public static synchronized List<JSONObject> feedback(String userId) {
        List<JSONObject> rows = feedback.get(userId);
        return rows == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(rows);
    }

    /** Whether {@code userId} sent the logout log since its last login. */
    public static synchronized boolean loggedOut(String userId) {
        return loggedOut.contains(userId);
    }

    @Override
    public boolean answer(String action, JSONObject header, JSONObject params, JSONObject body) throws Exception {
        synchronized (MeActions.class) {
            if (!seeded) {
                JSONArray seed = PortalServer.seed("me.json").getJSONArray("users");
                for (int i = 0; i < seed.length(); i++) {
                    JSONObject u = seed.getJSONObject(i);
                    users.put(u.optString("loginName", u.getString("userId")), u); // an invite-code account has no login name yet
                }
                seeded = true;
            }
            return unusedPhone(action, header, params, body) || account(action, header, params, body)
                    || mine(action, header, params, body) || records(action, header, params, body);
        }
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The account a request speaks for: the header's user id, found as a user id or a login name. */
    private static JSONObject caller(JSONObject header) {
        return account(PortalServer.userId(header));
    }

    private static JSONObject account(String id) {
        if (users.containsKey(id)) {
            return users.get(id);
        }
        for (JSONObject u : users.values()) {
            if (u.optString("userId").equals(id)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject signedIn(JSONObject header) throws PortalServer.Refused {
        JSONObject u = caller(header);
        if (u == null) {
            throw new PortalServer.Refused(2, "请先登录");
        }
        return u;
    }

    private static void login(JSONObject u, JSONObject header, JSONObject body) throws Exception {
        for (String k : new String[] {"userId", "userName", "mobile", "idNumber", "realNameState", "idType", "email", "developFlag"}) {
            body.put(k, u.optString(k));
        }
        body.put("resultFlag", 1);
        body.put("token", "t" + random.nextInt(1000000));
        // the session the portal issues for the account, which the app hands on to the cloud drive
        body.put("sessionToken", "s" + Long.toHexString(random.nextLong()));
        sessions.put(body.getString("sessionToken"), u.optString("userId"));
        body.put("sessionRandom", String.format("%06d", random.nextInt(1000000)));
        body.put("loginName", u.optString("loginName"));
        body.put("encryptToken", "");
        body.put("isRoleAuth", "");
        body.put("squred", u.optString("squred"));
        loggedOut.remove(u.optString("userId"));
        lastDevice.put(u.optString("userId"), header.optString("devId"));
        List<JSONObject> rows = logins.get(u.optString("userId"));
        if (rows == null) {
            logins.put(u.optString("userId"), rows = new ArrayList<JSONObject>());
        }
        JSONObject row = new JSONObject();
        row.put("loginTime", now("yyyy-MM-dd HH:mm:ss"));
        row.put("deviceModel", header.optString("devType").equals("1") ? "Android" : header.optString("devType"));
        rows.add(0, row);
    }

    /**
     * The password reset without the old phone (register type 9999): its SMS code request names the account
     * by name and ID number (answered with its user id, then sent on as any registration code); once the new
     * phone's code is checked, 2351 sets that account's phone and password. And the invite-code activation
     * (2620) of the account with that ID number and code: it gets the checked phone and the password 41 kept.
     */
    private boolean unusedPhone(String action, JSONObject header, JSONObject params, JSONObject body) throws Exception {
        String device = header.optString("devId");
        if ("user/sendSmsNew.action".equals(action) && "9999".equals(params.optString("bindType"))) {
            JSONObject named = null;
            for (JSONObject u : users.values()) {
                if (u.optString("userName").equals(params.optString("userName"))
                        && u.optString("idNumber").equalsIgnoreCase(params.optString("idNumber"))) {
                    named = u;
                }
            }
            if (named == null) {
                throw new PortalServer.Refused(1, "未找到该姓名和证件号码的账号");
            }
            resettingByDevice.put(device, named.optString("userId"));
            body.put("userId", named.optString("userId"));
            return false; // the code itself is sent as for a registration (account below)
        } else if ("user/modifyUserPwdForUnusedPhone.action".equals(action)) {
            JSONObject u = caller(header);
            String phone = params.optString("newMobile");
            if (u == null || !u.optString("userId").equals(resettingByDevice.get(device))
                    || !verifiedDevices.contains(device) || !phone.equals(registeringPhone.get(device))) {
                throw new PortalServer.Refused(1, "请先验证手机号");
            }
            if (users.containsKey(phone) && users.get(phone) != u) {
                throw new PortalServer.Refused(1, "该手机号已注册");
            }
            if (params.optString("newPwd").length() < 6) {
                throw new PortalServer.Refused(1, "新密码不符合要求");
            }
            users.remove(u.optString("loginName"));
            users.put(phone, u.put("loginName", phone).put("mobile", phone).put("password", params.optString("newPwd")));
            resettingByDevice.remove(device);
            verifiedDevices.remove(device);
            smsCodes.remove(phone);
        } else if ("user/activeUser.action".equals(action)) {
            // resultFlag 1: activated now (its user id follows), 2: not the account's code, 3: no such account, 4: activated before
            JSONObject kept = activating.get(device);
            String phone = params.optString("phone");
            if (kept == null || !kept.has("password") || !phone.equals(kept.optString("phone"))) {
                throw new PortalServer.Refused(1, "请先验证手机号");
            }
            JSONObject named = null;
            for (JSONObject u : users.values()) {
                if (u.has("activeCode") && u.optString("idNumber").equalsIgnoreCase(params.optString("idNumber"))) {
                    named = u;
                }
            }
            body.put("resultFlag", named == null ? 3 : !named.optString("activeCode").equals(params.optString("activeCode")) ? 2
                    : "0".equals(named.optString("realNameState")) ? 4 : 1);
            if (body.getInt("resultFlag") == 1) {
                if (users.containsKey(phone)) {
                    throw new PortalServer.Refused(1, "该手机号已注册");
                }
                users.values().remove(named);
                users.put(phone, named.put("loginName", phone).put("mobile", phone).put("password", kept.getString("password"))
                        .put("realNameState", "0"));
                activating.remove(device);
                smsCodes.remove(phone);
                body.put("userId", named.optString("userId"));
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean account(String action, JSONObject header, JSONObject params, JSONObject body) throws Exception {
        if ("user/userLogin.action".equals(action)) {
            JSONObject u = account(params.optString("loginName")); // a login name, or the user id registration signs in with
            if (u == null) {
                body.put("resultFlag", 2);
                return true;
            }
            // the login screens send the salted MD5 of the password typed (registration and resets send it as typed)
            if (params.optString("password").equals(Md5Util.md5Salted(u.optString("password")))) {
                login(u, header, body);
                if ("1".equals(u.optString("safeCheck"))
                        && !trustedDevices.contains(u.optString("userId") + "|" + header.optString("devId"))) {
                    body.put("resultFlag", 9);
                }
            } else {
                body.put("resultFlag", 0);
                body.put("retMessage", "用户名或密码错误");
            }
        } else if ("user/guestUserLogin.action".equals(action)) {
            JSONObject guest = new JSONObject();
            guest.put("userId", "guest" + header.optString("devId"));
            guest.put("userName", "游客");
            guest.put("realNameState", "2");
            login(guest, header, body);
        } else if ("user/queryRegUserForModify.action".equals(action)) {
            JSONObject u = caller(header);
            if (u == null) {
                body.put("resultFlag", 0);
            } else if (params.has("idNumber") && !params.optString("idNumber").equalsIgnoreCase(u.optString("idNumber"))) {
                body.put("resultFlag", 3);
            } else {
                body.put("resultFlag", 1);
                body.put("userId", u.optString("userId"));
                body.put("realNameState", u.optString("realNameState"));
            }
        } else if ("user/sendSmsNew.action".equals(action) || "user/sendSmsUpdateMobile.action".equals(action)) {
            String phone = params.optString("phone");
            if (phone.length() != 11) {
                throw new PortalServer.Refused(1, "手机号码不正确");
            }
            smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
            registeringPhone.put(header.optString("devId"), phone);
            verifiedDevices.remove(header.optString("devId"));
            activating.remove(header.optString("devId"));
        } else if ("safe/sendSmsForSafeCheck.action".equals(action)) {
            JSONObject u = users.get(params.optString("phone"));
            if (u == null) {
                throw new PortalServer.Refused(1, "手机号码未注册");
            }
            smsCodes.put(params.optString("phone"), String.format("%06d", random.nextInt(1000000)));
        } else if ("safe/checkSmsCodeForSafeCheck.action".equals(action)) {
            String phone = params.optString("phone");
            String code = smsCodes.get(phone);
            if (code == null || !code.equals(params.optString("smsidcode"))) {
                throw new PortalServer.Refused(1, "验证码不正确");
            }
            smsCodes.remove(phone);
            trustedDevices.add(users.get(phone).optString("userId") + "|" + header.optString("devId"));
        } else if ("user/checkSmsAndRealname.action".equals(action)) {
            JSONObject u = caller(header);
            String code = u == null ? null : smsCodes.get(u.optString("mobile"));
            if (u == null || code == null || !code.equals(params.optString("smsIdCode"))) {
                body.put("retflag", 0);
            } else if (params.has("idNumber") && params.optString("idNumber").length() > 0
                    && !params.optString("idNumber").equalsIgnoreCase(u.optString("idNumber"))) {
                body.put("retflag", 2);
            } else {
                smsCodes.remove(u.optString("mobile"));
                resetAllowed.put(u.optString("loginName"), code);
                body.put("retflag", 1);
            }
        } else if ("user/modifyUserPassword.action".equals(action)) {
            JSONObject u = caller(header);
            JSONObject kept = activating.get(header.optString("devId"));
            if (u != null && params.optString("smsIdCode").equals(resetAllowed.remove(u.optString("loginName"))) && params.optString("password").length() >= 6) {
                u.put("password", params.optString("password"));
                body.put("resultFlag", 1);
            } else if (kept != null && params.optString("password").length() >= 6) {
                kept.put("password", params.optString("password")); // the invite-code flow: set by its activation (2620)
                body.put("resultFlag", 1);
            } else {
                body.put("resultFlag", 0);
            }
        } else if ("user/checkRandom.action".equals(action)) {
            String device = header.optString("devId");
            String code = smsCodes.get(registeringPhone.get(device));
            if (code == null || !code.equals(params.optString("smsIdCode"))) {
                throw new PortalServer.Refused(1, "验证码不正确");
            }
            verifiedDevices.add(device);
            if ("10".equals(params.optString("bindType"))) {
                activating.put(device, new JSONObject().put("phone", registeringPhone.get(device)));
            }
        } else if ("user/registerUserNew.action".equals(action) && "11".equals(params.optString("bindType"))) {
            // e-mail ("fast") registration: the header's user id is the e-mail, no phone is checked
            String mail = PortalServer.userId(header);
            if (!com.ixlavik.intelligenceportal.utils.InputValidator.isValidEmail(mail) || params.optString("password").length() < 6) {
                throw new PortalServer.Refused(1, "注册信息不完整");
            }
            if (users.containsKey(mail)) {
                throw new PortalServer.Refused(1, "该邮箱已注册");
            }
            JSONObject u = new JSONObject().put("loginName", mail).put("email", mail).put("userId", "u" + (nextId++))
                    .put("userName", params.optString("registerId")).put("password", params.optString("password"))
                    .put("realNameState", "1");
            users.put(mail, u);
            login(u, header, body);
        } else if ("user/registerUserNew.action".equals(action) && "8".equals(params.optString("bindType"))) {
            // the hand-held ID photo: the SMS code of the phone this device registers and the uploaded photo; staff check it later
            String phone = registeringPhone.get(header.optString("devId"));
            String code = phone == null ? null : smsCodes.get(phone);
            if (code == null || !code.equals(params.optString("smsIdCode")) || !params.optString("underLinePicId").startsWith("UL")) {
                throw new PortalServer.Refused(1, "验证码或照片无效");
            }
            if (users.containsKey(phone)) {
                throw new PortalServer.Refused(1, "该手机号已注册");
            }
            JSONObject u = new JSONObject().put("loginName", phone).put("mobile", phone).put("userId", "u" + (nextId++))
                    .put("userName", params.optString("userName")).put("password", params.optString("password"))
                    .put("realNameState", params.optString("realNameState")).put("underLinePicId", params.optString("underLinePicId"));
            users.put(phone, u);
            smsCodes.remove(phone);
            body.put("userId", u.getString("userId"));
        } else if ("user/registerUserNew.action".equals(action)) {
            unionPayCard(params, header);
            String device = header.optString("devId");
            String phone = registeringPhone.get(device);
            if (!verifiedDevices.contains(device) || phone == null) {
                throw new PortalServer.Refused(1, "请先验证手机号");
            }
            if (users.containsKey(phone)) {
                throw new PortalServer.Refused(1, "该手机号已注册");
            }
            if (params.optString("password").length() < 6 || params.optString("userName").length() == 0
                    || params.optString("idNumber").length() == 0) {
                throw new PortalServer.Refused(1, "注册信息不完整");
            }
            JSONObject u = new JSONObject();
            u.put("loginName", phone);
            u.put("mobile", phone);
            u.put("userId", "u" + (nextId++));
            u.put("userName", params.optString("userName"));
            u.put("idNumber", params.optString("idNumber"));
            u.put("idType", params.optString("idType", "1"));
            u.put("password", params.optString("password"));
            u.put("realNameState", params.optString("realNameState", "0"));
            users.put(phone, u);
            verifiedDevices.remove(device);
            smsCodes.remove(phone);
            body.put("userId", u.getString("userId"));
        } else if ("user/modifyUserPwd.action".equals(action)) {
            JSONObject u = signedIn(header);
            if (!u.optString("password").equals(params.optString("oldPwd"))) {
                throw new PortalServer.Refused(1, "原密码错误");
            }
            if (params.optString("newPwd").length() < 6 || !params.optString("newPwd").equals(params.optString("repeatNewPwd"))) {
                throw new PortalServer.Refused(1, "新密码不符合要求");
            }
            u.put("password", params.optString("newPwd"));
        } else if ("log/modifyLogStatus.action".equals(action)) {
            JSONObject u = caller(header);
            if (u != null) {
                loggedOut.add(u.optString("userId"));
            }
        } else if ("log/queryLoginHistory.action".equals(action)) {
            List<JSONObject> rows = logins.get(signedIn(header).optString("userId"));
            body.put("historys", new JSONArray(rows == null ? new ArrayList<JSONObject>() : rows));
        } else if ("user/modifyUserMobile.action".equals(action)) {
            JSONObject u = signedIn(header);
            String phone = params.optString("phone");
            String code = smsCodes.get(phone);
            if (code == null || !code.equals(params.optString("smsidcode"))) {
                throw new PortalServer.Refused(1, "验证码不正确");
            }
            if (users.containsKey(phone)) {
                throw new PortalServer.Refused(1, "该手机号已注册");
            }
            smsCodes.remove(phone);
            users.remove(u.optString("loginName"));
            u.put("loginName", phone);
            u.put("mobile", phone);
            users.put(phone, u);
        } else if ("user/queryUserMsg.action".equals(action)) {
            // the user's messages, newest first, a page of currRecNum older than insertTime (when given)
            String user = signedIn(header).optString("userId");
            JSONArray all = PortalServer.seed("me.json").getJSONArray("messages");
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                String before = params.optString("insertTime");
                if (m.optString("userId").equals(user) && (before.length() == 0 || m.optString("insertTime").compareTo(before) < 0)) {
                    JSONObject row = new JSONObject();
                    copy(m, row);
                    row.remove("userId");
                    row.put("readflag", readMessages.contains(user + "|" + m.optString("id")) ? "1" : "0");
                    mine.add(row);
                }
            }
            java.util.Collections.sort(mine, new java.util.Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return b.optString("insertTime").compareTo(a.optString("insertTime"));
                }
            });
            int page = params.optInt("currRecNum", 10);
            body.put("userMessageList", new JSONArray(mine.subList(0, Math.min(page, mine.size()))));
        } else if ("user/modifyUserMsg.action".equals(action)) {
            readMessages.add(signedIn(header).optString("userId") + "|" + params.optString("id"));
            body.put("id", params.optString("id")); // the list marks the row of this id read
        } else if ("fund/fundList.action".equals(action)) {
            JSONObject fund = PortalServer.seed("me.json").getJSONObject("funds").optJSONObject(params.optString("idNumber").toUpperCase());
            if (fund == null) {
                throw new PortalServer.Refused(1, "未查询到公积金账户");
            }
            body.put("infoList", new JSONArray().put(fund));
        } else if ("me/socialSecurity/querySocialRycbxz.action".equals(action)) {
            JSONObject social = PortalServer.seed("me.json").getJSONObject("socials").optJSONObject(params.optString("identifier").toUpperCase());
            if (social == null) {
                throw new PortalServer.Refused(1, "未查询到社保信息");
            }
            copy(social, body);
            body.put("identifier", params.optString("identifier"));
            body.put("reqTime", now("yyyyMMddHHmmss"));
        } else if ("me/queryPersonalInfo.action".equals(action)) {
            JSONObject u = signedIn(header);
            body.put("userName", u.optString("userName"));
            body.put("userType", "0".equals(u.optString("realNameState")) ? "实名用户" : "未实名用户");
            body.put("userScore", u.optString("userScore", "0"));
            body.put("pictureId", u.optString("pictureId"));
            body.put("dimenFlag", u.optString("dimenFlag", "1"));
        } else if ("me/updateUserRealInfo.action".equals(action)) {
            // the QR code's ID-number switch (dimenFlag 0/1), or the company or position the user gives
            JSONObject u = signedIn(header);
            String flag = params.optString("dimenFlag");
            if (params.has("dimenFlag") && !"0".equals(flag) && !"1".equals(flag)
                    || !params.has("dimenFlag") && !params.has("company") && !params.has("position")) {
                throw new PortalServer.Refused(1, "参数错误");
            }
            for (String k : new String[] {"dimenFlag", "company", "position"}) {
                if (params.has(k)) {
                    u.put(k, params.optString(k).trim());
                }
            }
        } else if ("me/queryUserRealInfo.action".equals(action)) {
            // what the user's real-name record holds, with the fund and social accounts of the ID number
            JSONObject u = signedIn(header);
            JSONObject seed = PortalServer.seed("me.json");
            JSONObject fund = seed.getJSONObject("funds").optJSONObject(u.optString("idNumber").toUpperCase());
            JSONObject social = seed.getJSONObject("socials").optJSONObject(u.optString("idNumber").toUpperCase());
            for (String k : new String[] {"userName", "mobile", "idNumber", "company", "position"}) {
                body.put(k, u.optString(k));
            }
            body.put("gjjNumber", fund == null ? "" : fund.optString("fundAccount"));
            body.put("socialNumber", social == null ? "" : social.optString("accountId"));
            body.put("citizenNumber", "");
        } else if ("dimension/createQR.action".equals(action)) {
            // the personal QR code: its id (qid, which keys its uses), who, whether it carries the ID number, and when it was made
            JSONObject u = signedIn(header);
            JSONObject resp = new JSONObject();
            resp.put("resultCode", "0");
            resp.put("qrCode", params.optString("qrType") + "?qid=" + qrId(u) + "&uid=" + u.optString("userId") + "&in="
                    + ("0".equals(u.optString("dimenFlag", "1")) ? u.optString("idNumber") : "") + "&ts="
                    + System.currentTimeMillis());
            body.put("resp", resp);
        } else if ("user/createFeedback.action".equals(action)) {
            JSONObject u = signedIn(header);
            if (params.optString("contend").trim().length() == 0) {
                throw new PortalServer.Refused(1, "请输入反馈内容");
            }
            List<JSONObject> rows = feedback.get(u.optString("userId"));
            if (rows == null) {
                feedback.put(u.optString("userId"), rows = new ArrayList<JSONObject>());
            }
            JSONObject row = new JSONObject();
            row.put("createTime", now("yyyy-MM-dd HH:mm:ss"));
            row.put("userSuggest", params.optString("contend"));
            row.put("replyContent", "");
            row.put("isReply", "0");
            rows.add(0, row);
        } else if ("user/queryFeedback.action".equals(action)) {
            List<JSONObject> rows = feedback.get(signedIn(header).optString("userId"));
            body.put("userSuggestList", new JSONArray(rows == null ? new ArrayList<JSONObject>() : rows));
        } else {
            return false;
        }
        return true;
    }

    /** The calendar: tasks keyed by id; createTime "yyyy-MM-dd HH:mm[:ss]" places them on a day. */
    private boolean mine(String action, JSONObject header, JSONObject params, JSONObject body) throws Exception {
        if (!action.startsWith("calendar/")) {
            return false;
        }
        String name = action.substring("calendar/".length());
        if ("queryCommCalTaskByDay.action".equals(name)) {
            body.put("commCalendarList", common(params.optString("currDate")));
            return true;
        }
        if ("queryCommonTaskDetail.action".equals(name)) {
            JSONArray common = common(now("yyyy-MM-dd"));
            for (int i = 0; i < common.length(); i++) {
                if (common.getJSONObject(i).optString("taskId").equals(params.optString("taskId"))) {
                    copy(common.getJSONObject(i), body);
                    return true;
                }
            }
            throw new PortalServer.Refused(1, "活动不存在");
        }
        if ("queryHistiryTodayByDay.action".equals(name)) {
            JSONArray all = PortalServer.seed("me.json").getJSONArray("historyToday");
            JSONArray day = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("date").equals(params.optString("hisdate"))) {
                    day.put(all.getJSONObject(i));
                }
            }
            body.put("historyTodayList", day);
            return true;
        }
        String user = signedIn(header).optString("userId");
        Map<String, JSONObject> mine = tasks.get(user);
        if (mine == null) {
            tasks.put(user, mine = new LinkedHashMap<String, JSONObject>());
        }
        if ("addCalendarTask.action".equals(name) || "updateCalendarTask.action".equals(name)) {
            if (params.optString("taskContent").trim().length() == 0) {
                throw new PortalServer.Refused(1, "日程内容不能为空");
            }
            String id = params.optString("taskId");
            if ("addCalendarTask.action".equals(name)) {
                id = String.valueOf(nextId++);
            } else if (!mine.containsKey(id)) {
                throw new PortalServer.Refused(1, "日程不存在");
            }
            JSONObject task = new JSONObject();
            task.put("taskId", id);
            task.put("taskName", params.optString("taskContent"));
            task.put("taskContent", params.optString("taskContent"));
            task.put("remindFlag", params.optString("remindFlag"));
            task.put("remindTime", params.optString("remindTime"));
            task.put("createTime", params.optString("createTime").trim());
            mine.put(id, task);
            copy(task, body);
        } else if ("queryTaskDetail.action".equals(name) || "deleteCalendarTask.action".equals(name)) {
            JSONObject task = "queryTaskDetail.action".equals(name) ? mine.get(params.optString("taskId"))
                    : mine.remove(params.optString("taskId"));
            if (task == null) {
                throw new PortalServer.Refused(1, "日程不存在");
            }
            copy(task, body);
        } else if ("queryMyCalendarByDay.action".equals(name)) {
            body.put("myCalendarList", onDay(new JSONArray(mine.values()), params.optString("currDate")));
        } else if ("queryMyCalendarByMonth.action".equals(name)) {
            // one entry per day of the month that has a task, flagged as the month view marks it
            String month = params.optString("currDate").length() >= 7 ? params.optString("currDate").substring(0, 7) : "";
            Map<String, JSONObject> days = new LinkedHashMap<String, JSONObject>();
            for (JSONObject task : mine.values()) {
                String created = task.optString("createTime");
                if (created.length() >= 10 && created.startsWith(month) && !days.containsKey(created.substring(0, 10))) {
                    JSONObject day = new JSONObject();
                    day.put("createTime", created.substring(0, 10) + " 00:00:00");
                    day.put("havMyTask", "1");
                    day.put("havComTask", "0");
                    days.put(created.substring(0, 10), day);
                }
            }
            body.put("myCalendarList", new JSONArray(days.values()));
        } else {
            return false;
        }
        return true;
    }

    /**
     * The user's records kept by the server's seed: social-insurance payments, driving licences, cars (which
     * a user may remove from his list), housing-fund transactions and loans, wallet trades and the real-name
     * channels (each computed from the request),
     * and the me tab's person data built from them.
     */
    private boolean records(String action, JSONObject header, JSONObject params, JSONObject body) throws Exception {
        JSONObject seed = PortalServer.seed("me.json");
        if ("data/getPersonInfo.action".equals(action)) {
            // the me tab's person data (2986) of the signed-in user, from the records the points, insurance, fund
            // and car screens read: a record the user has not is left out, and its row keeps the tab's empty state
            JSONObject u = signedIn(header);
            String id = u.optString("idNumber").toUpperCase();
            JSONObject person = new JSONObject().put("pictureId", u.optString("pictureId")).put("tags", new JSONArray())
                    .put("xyScore", new JSONArray());
            if (u.has("userScore")) {
                person.put("totalScore", u.optString("userScore"));
            }
            JSONObject social = seed.getJSONObject("socials").optJSONObject(id);
            if (social != null) {
                person.put("socialData", "已缴至##" + MeTabActions.paidUpTo(social) + "##");
            }
            JSONObject fund = seed.getJSONObject("funds").optJSONObject(id);
            if (fund != null) {
                String balance = new java.text.DecimalFormat("#,##0.00", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US))
                        .format(new java.math.BigDecimal(fund.optString("fundMoney")));
                person.put("fundData", new JSONObject().put("fundBalance", "余额##" + balance + "##元"));
            }
            List<JSONObject> cars = cars(seed, u, id);
            if (!cars.isEmpty()) {
                person.put("peccancyData", "##" + openOffences(seed, cars) + "##条未处理");
            }
            body.put("person", person);
            body.put("msgNumber", new JSONObject());
            body.put("payConfig", PortalServer.seed("start.json").getJSONObject("homeInfo").getJSONObject("payConfig"));
        } else if ("me/meNew.action".equals(action)) {
            // the user's summary (2915) that the me tab's car, licence and health rows ask for: his cars' unhandled
            // offences ("" without a car), the points of his own or a bound licence ("" without one), who he is
            JSONObject u = signedIn(header);
            String id = u.optString("idNumber").toUpperCase();
            List<JSONObject> cars = cars(seed, u, id);
            Set<String> bound = boundLicences.get(u.optString("userId"));
            String points = "";
            for (JSONObject l : where(seed.getJSONArray("licences"), null, null)) {
                if (points.length() == 0 && (l.optString("idNumber").equalsIgnoreCase(id) || (bound != null && bound.contains(l.optString("dLicenseId"))))) {
                    points = l.optString("integration");
                }
            }
            body.put("count", new JSONObject().put("count", cars.isEmpty() ? "" : String.valueOf(openOffences(seed, cars)))
                    .put("peccancyWords", cars.isEmpty() ? "添加车辆" : "####条违章未处理"));
            body.put("dlicense", new JSONObject().put("integration", points).put("integrationWords", "驾照剩余####分"));
            body.put("meInfo", new JSONObject().put("userName", u.optString("userName")).put("pictureId", u.optString("pictureId"))
                    .put("citizenCard", "").put("idNumber", u.optString("idNumber")).put("realnamestate", u.optString("realNameState")));
            body.put("homes", new JSONArray());
        } else if ("me/socialSecurity/querySocialShow.action".equals(action)) {
            // one page ("index" from 1, "pageSize" rows) of an account's payments of one insurance type
            List<JSONObject> rows = where(seed.getJSONArray("socialPayments"), "accountId", params.optString("accountId"));
            rows = where(new JSONArray(rows), "socialType", params.optString("socialType"));
            body.put("socialLsit", new JSONArray(page(rows, params.optInt("index", 1), params.optInt("pageSize", 30))));
        } else if ("dLicense/queryDLicenseById.action".equals(action)) {
            // a licence is found only by its number together with its file number; "isBand" 1 binds it to the user
            JSONObject u = signedIn(header);
            JSONObject found = null;
            for (JSONObject l : where(seed.getJSONArray("licences"), "dLicenseId", params.optString("dLicenseId"))) {
                if (l.optString("fileNumber").equals(params.optString("fileNumber"))) {
                    found = l;
                }
            }
            if (found == null) {
                throw new PortalServer.Refused(1, "驾驶证号与档案编号不符");
            }
            if ("1".equals(params.optString("isBand"))) {
                Set<String> mine = boundLicences.get(u.optString("userId"));
                if (mine == null) {
                    boundLicences.put(u.optString("userId"), mine = new HashSet<String>());
                }
                mine.add(found.optString("dLicenseId"));
            }
            licence(found, body);
        } else if ("dLicense/queryDLicenseList.action".equals(action)) {
            // the licence of the user's own ID number, then those the user bound
            JSONObject u = signedIn(header);
            Set<String> mine = boundLicences.get(u.optString("userId"));
            JSONArray list = new JSONArray();
            JSONArray all = seed.getJSONArray("licences");
            for (int i = 0; i < all.length(); i++) {
                JSONObject l = all.getJSONObject(i);
                if (l.optString("idNumber").equalsIgnoreCase(params.optString("idNumber"))
                        || (mine != null && mine.contains(l.optString("dLicenseId")))) {
                    list.put(licence(l, new JSONObject()));
                }
            }
            body.put("dLicenseEntities", list);
        } else if ("dLicense/queryDriverCarList.action".equals(action)) {
            // the cars of the ID number that the user has not removed, then those he registered that wait for review ("2")
            JSONObject u = signedIn(header);
            List<JSONObject> cars = cars(seed, u, params.optString("idNumber"));
            Set<String> listed = new HashSet<String>();
            for (JSONObject car : cars) {
                listed.add(car.optString("driverCarId"));
            }
            for (JSONObject request : MeTabActions.carRequests()) {
                if (request.optString("userId").equals(u.optString("userId")) && listed.add(request.optString("driverCarId"))) {
                    cars.add(new JSONObject().put("driverCarId", request.optString("driverCarId")).put("checkState", "2"));
                }
            }
            body.put("driverCarEntityList", new JSONArray(cars));
        } else if ("user/unbindUserRealname.action".equals(action)) {
            // a car of the user's list ("bindingId", its id) leaves it; an id that is not in his list is refused
            JSONObject u = signedIn(header);
            boolean his = false;
            for (JSONObject car : cars(seed, u, u.optString("idNumber"))) {
                his |= car.optString("id").equals(params.optString("bindingId"));
            }
            if (!his) {
                throw new PortalServer.Refused(1, "未找到该车辆");
            }
            if (!removedCars.containsKey(u.optString("userId"))) {
                removedCars.put(u.optString("userId"), new HashSet<String>());
            }
            removedCars.get(u.optString("userId")).add(params.optString("bindingId"));
        } else if ("dLicense/queryPeccancyList.action".equals(action)) {
            // a car's traffic offences (the plate, type and engine number must match a car the server knows),
            // handled or not, "currNum" of them older than "peccancyDate", newest first
            signedIn(header);
            boolean known = false;
            for (JSONObject car : where(seed.getJSONArray("cars"), "driverCarId", params.optString("carnum"))) {
                known |= car.optString("driverCarType").equals(params.optString("hpzl")) && car.optString("fdjh").equals(params.optString("fdjh"));
            }
            if (!known) {
                throw new PortalServer.Refused(1, "车辆信息不符");
            }
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject p : where(seed.getJSONArray("peccancies"), "carnum", params.optString("carnum"))) {
                if (p.optString("isHandled").equals(params.optString("isHandled"))
                        && p.optString("peccancyDate").compareTo(params.optString("peccancyDate")) < 0) {
                    rows.add(p);
                }
            }
            java.util.Collections.sort(rows, new java.util.Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return b.optString("peccancyDate").compareTo(a.optString("peccancyDate"));
                }
            });
            body.put("peccancyEntityList", new JSONArray(page(rows, 1, params.optInt("currNum", 20))));
            body.put("lastUpdateTime", now("yyyy-MM-dd HH:mm:ss"));
        } else if ("fund/findFundDetail.action".equals(action)) {
            // fundType 0: the fund account, 1: the housing subsidy; "rowNumber" transactions
            JSONObject fund = seed.getJSONObject("funds").optJSONObject(params.optString("accountId").toUpperCase());
            if (fund == null || !fund.optString("password").equals(params.optString("password"))) {
                throw new PortalServer.Refused(1, "未查询到公积金账户");
            }
            boolean subsidy = "1".equals(params.optString("fundType"));
            String account = fund.optString(subsidy ? "subsidyAccount" : "fundAccount");
            JSONArray all = seed.getJSONObject("fundRecords").optJSONArray(account);
            List<JSONObject> rows = where(all == null ? new JSONArray() : all, null, null);
            body.put("fundId", account);
            body.put("currentBalance", fund.optString(subsidy ? "subsidyMoney" : "fundMoney"));
            // "index" counts rows here (the first row not yet shown, from 1)
            int from = Math.min(rows.size(), Math.max(0, params.optInt("index", 1) - 1));
            body.put("fundList", new JSONArray(rows.subList(from, Math.min(rows.size(), from + Math.max(1, params.optInt("rowNumber", 10))))));
        } else if ("fund/queryFundLoan.action".equals(action) || "fund/queryFundLoanList.action".equals(action)) {
            // the fund account's loan ("loanid"; "" for an account without one, which has no summary and no rows):
            // its total and end date, the capital repaid and the last month paid, and "rowNumber" repayments from row "index"
            JSONObject fund = seed.getJSONObject("funds").optJSONObject(params.optString("accountId").toUpperCase());
            if (fund == null || !fund.optString("password").equals(params.optString("password"))
                    || !fund.optString("loanAccount").equals(params.optString("loanid"))) {
                throw new PortalServer.Refused(1, "未查询到贷款信息");
            }
            JSONArray all = seed.getJSONObject("fundRecords").optJSONArray(fund.optString("loanAccount"));
            List<JSONObject> rows = where(all == null ? new JSONArray() : all, null, null);
            if (fund.has("loanTotal")) {
                java.math.BigDecimal repaid = java.math.BigDecimal.ZERO;
                String last = "";
                for (JSONObject row : rows) {
                    repaid = repaid.add(new java.math.BigDecimal(row.optString("businessPer")));
                    last = row.optString("businessDate").compareTo(last) > 0 ? row.optString("businessDate") : last;
                }
                body.put("loanTotal", fund.optString("loanTotal")).put("loanEndDate", fund.optString("loanEndDate"))
                        .put("capitalOver", repaid.toPlainString()).put("lastPayMonth", last.length() >= 7 ? last.substring(0, 7) : last);
            }
            int from = Math.min(rows.size(), Math.max(0, params.optInt("index", 1) - 1));
            body.put("loanDetailList", new JSONArray(rows.subList(from, Math.min(rows.size(), from + Math.max(1, params.optInt("rowNumber", 10))))));
        } else if ("tuxedo/queryEpayHistoricalRecords.action".equals(action) || "tuxedo/queryEpayTodayRecords.action".equals(action)) {
            // the wallet's trades of the account, newest first, in pages of "maxRecord" ("startRecord" from 1)
            signedIn(header);
            List<JSONObject> rows = where(seed.getJSONArray("epayRecords"), "bandingAccount", params.optString("bandingAccount"));
            if (action.contains("Today")) {
                rows = where(new JSONArray(rows), null, null);
                for (java.util.Iterator<JSONObject> r = rows.iterator(); r.hasNext();) {
                    if (!r.next().optString("acceptTime").startsWith(now("yyyy-MM-dd"))) {
                        r.remove();
                    }
                }
            }
            java.util.Collections.sort(rows, new java.util.Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return b.optString("acceptTime").compareTo(a.optString("acceptTime"));
                }
            });
            body.put("recordsList", new JSONArray(page(rows, params.optInt("startRecord", 1), params.optInt("maxRecord", 30))));
        } else if ("dimension/queryQrUse.action".equals(action)) {
            // where a personal QR code (its qid; the user's own when none is named) was used, newest first, "size" rows from row "index"
            JSONObject u = signedIn(header);
            String qrId = params.optString("qrId");
            List<JSONObject> rows = where(seed.getJSONArray("qrUses"), "qrId", qrId.length() > 0 ? qrId : qrId(u));
            java.util.Collections.sort(rows, new java.util.Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return b.optString("createTime").compareTo(a.optString("createTime"));
                }
            });
            int from = Math.min(rows.size(), Math.max(0, params.optInt("index", 1) - 1));
            body.put("resp", new JSONArray(rows.subList(from, Math.min(rows.size(), from + Math.max(1, params.optInt("size", 30))))));
        } else if ("tuxedo/queryEpayBindRealName.action".equals(action)) {
            // the phone's BestPay account: "0" open (with its balance), "1" none yet; it must be the same person's
            signedIn(header);
            JSONObject account = seed.getJSONObject("epayAccounts").optJSONObject(params.optString("bandingAccount"));
            JSONObject user = new JSONObject();
            if (account == null) {
                user.put("isOpen", "1");
            } else if (!account.optString("owner").equals(params.optString("accountName"))
                    || !account.optString("idnumber").equalsIgnoreCase(params.optString("idnumber"))) {
                throw new PortalServer.Refused(1, "翼支付账户与实名信息不一致");
            } else {
                user.put("isOpen", account.optString("isOpen"));
                user.put("balance", account.optString("balance"));
                user.put("owner", account.optString("owner"));
            }
            body.put("epayUser", user);
        } else if ("tuxedo/queryEpayUserActivityList.action".equals(action)) {
            body.put("recordsList", new JSONArray()); // no wallet campaign runs
        } else if ("realName/list.action".equals(action)) {
            JSONObject u = signedIn(header);
            JSONArray channels = seed.getJSONArray("realnameChannels");
            JSONArray list = new JSONArray();
            for (int i = 0; i < channels.length(); i++) {
                JSONObject c = new JSONObject();
                copy(channels.getJSONObject(i), c);
                c.put("isPass", realnamePassed.contains(u.optString("userId") + "|" + c.optString("channelType")) ? "1" : "0");
                list.put(c);
            }
            body.put("list", list);
        } else if ("realName/mobileAuth.action".equals(action)) {
            // the operator's check: the phone is the account's and registered to the same name and ID number
            JSONObject u = signedIn(header);
            if (!u.optString("mobile").equals(params.optString("mobile")) || !u.optString("userName").equals(params.optString("userName"))
                    || !u.optString("idNumber").equalsIgnoreCase(params.optString("idNumber"))) {
                throw new PortalServer.Refused(1, "手机号与身份信息不一致");
            }
            realnamePassed.add(u.optString("userId") + "|141517");
            u.put("realNameState", "0");
        } else if ("realName/unionAuth.action".equals(action)) {
            // the bank's check: a valid card number (Luhn) the bank holds for this name, ID number and phone
            JSONObject u = signedIn(header);
            String card = params.optString("bankCard");
            boolean held = false;
            for (JSONObject c : where(seed.getJSONArray("bankCards"), "bankCard", card)) {
                held |= c.optString("userName").equals(params.optString("userName"))
                        && c.optString("idNumber").equalsIgnoreCase(params.optString("idNumber"))
                        && c.optString("mobile").equals(params.optString("mobile"));
            }
            if (!luhn(card) || !held) {
                throw new PortalServer.Refused(1, "银行卡信息与身份信息不一致");
            }
            realnamePassed.add(u.optString("userId") + "|20");
        } else if ("user/registerUserForActivation.action".equals(action)) {
            // a friend not yet registered, named by phone and a valid ID number
            JSONObject u = signedIn(header);
            String phone = params.optString("phone");
            if (phone.length() != 11 || !com.ixlavik.intelligenceportal.utils.InputValidator.isIdCard(params.optString("idNumber"))) {
                throw new PortalServer.Refused(1, "手机号或身份证号不正确");
            }
            if (users.containsKey(phone)) {
                throw new PortalServer.Refused(1, "该用户已注册");
            }
            List<JSONObject> mine = recommended.get(u.optString("userId"));
            if (mine == null) {
                recommended.put(u.optString("userId"), mine = new ArrayList<JSONObject>());
            }
            JSONObject row = new JSONObject();
            row.put("createtime", now("yyyy-MM-dd HH:mm:ss"));
            row.put("username", phone.substring(0, 3) + "****" + phone.substring(7));
            row.put("isactivation", "0");
            mine.add(0, row);
        } else if ("user/queryUserTuijian.action".equals(action)) {
            // "currRecNum" recommendations older than "createTime" (all when empty), and how many in all
            List<JSONObject> mine = recommended.get(signedIn(header).optString("userId"));
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject r : mine == null ? rows : mine) {
                String before = params.optString("createTime");
                if (before.length() == 0 || r.optString("createtime").compareTo(before) < 0) {
                    rows.add(r);
                }
            }
            body.put("userTuijianList", new JSONArray(page(rows, 1, params.optInt("currRecNum", 10))));
            body.put("codeCount", String.valueOf(mine == null ? 0 : mine.size()));
        } else if ("user/updateSquaredSwitch.action".equals(action)) {
            // the gesture-password switch: "0" on, "1" off
            String flag = params.optString("switchFlag");
            if (!"0".equals(flag) && !"1".equals(flag)) {
                throw new PortalServer.Refused(1, "参数错误");
            }
            signedIn(header).put("squred", flag);
        } else if ("user/querySsoRecord.action".equals(action)) {
            // "1" when the account signed in on another device after this one
            String last = lastDevice.get(signedIn(header).optString("userId"));
            body.put("isMatch", last != null && !last.equals(header.optString("devId")) ? "1" : "0");
        } else if ("user/userLogout.action".equals(action)) {
            JSONObject u = caller(header);
            if (u != null) {
                loggedOut.add(u.optString("userId"));
            }
        } else if ("user/queryInfoForFaceLogin.action".equals(action)) {
            // face login: an order for the credit service's face check of the account's owner
            JSONObject u = users.get(params.optString("loginName"));
            if (u == null) {
                throw new PortalServer.Refused(1, "用户不存在");
            }
            body.put("loginType", "8");
            body.put("idNumber", u.optString("idNumber"));
            body.put("bizNo", creditOrder(u.optString("idNumber"), u.optString("loginName")));
            body.put("url", CREDIT_PAGE + body.getString("bizNo"));
        } else if ("user/getZmxyResultForLogin.action".equals(action)) {
            // the face was certified: a one-time face password for user/faceLogin
            JSONObject order = creditOrders.get(params.optString("bizNo"));
            if (order == null || !order.optString("idNumber").equalsIgnoreCase(params.optString("idNumber"))) {
                throw new PortalServer.Refused(1, "认证单号不存在");
            }
            if (!facesCertified.contains(order.optString("idNumber").toUpperCase())) {
                throw new PortalServer.Refused(1, "人脸认证未通过");
            }
            String pass = Md5Util.md5(order.optString("loginName") + random.nextLong());
            facePasswords.put(order.optString("loginName"), pass);
            body.put("facepassword", pass);
        } else if ("user/faceLogin.action".equals(action)) {
            JSONObject u = users.get(params.optString("loginName"));
            String pass = facePasswords.remove(params.optString("loginName"));
            if (u == null || pass == null || !pass.equals(params.optString("facepassword"))) {
                body.put("resultFlag", 0);
                body.put("retMessage", "人脸登录失败");
            } else {
                login(u, header, body);
            }
        } else if ("safe/getZmxyUrlAPPNew.action".equals(action) || "zmxy/getZmxyUrlAPP.action".equals(action)) {
            // second step by face, or registration by credit: an order for the named person
            if (params.optString("idNumber").length() == 0 || params.optString("userName").length() == 0) {
                throw new PortalServer.Refused(1, "姓名或身份证号为空");
            }
            body.put("bizNo", creditOrder(params.optString("idNumber"), ""));
            body.put("url", CREDIT_PAGE + body.getString("bizNo") + "&schema=" + params.optString("schema"));
        } else if ("zmxy/getZmxyUrlThirdparty.action".equals(action)) {
            if (params.optString("oemId").length() == 0) {
                throw new PortalServer.Refused(1, "机构编码为空");
            }
            body.put("url", CREDIT_PAGE + creditOrder("", params.optString("oemId")) + "&schema=" + params.optString("schema"));
        } else if ("safe/getZmxyResultNew.action".equals(action)) {
            JSONObject order = creditOrders.get(params.optString("bizNo"));
            if (order == null) {
                throw new PortalServer.Refused(1, "认证单号不存在");
            }
            body.put("result", passedSecondStep(order.optString("idNumber"), header) ? "0" : "1");
        } else if ("zmxy/getZmxyResult.action".equals(action) || "safe/getZmxyResult.action".equals(action)) {
            // the credit page's redirect, signed by the credit service: "idNumber|passed" in hex
            String said = params.optString("params");
            if (!said.matches("([0-9a-f]{2})+") || !Md5Util.md5(said + CREDIT_KEY).equals(params.optString("sign"))) {
                throw new PortalServer.Refused(1, "验签失败");
            }
            String[] verdict = new String(new java.math.BigInteger(said, 16).toByteArray(), "UTF-8").trim().split("\\|");
            boolean passed = verdict.length == 2 && "1".equals(verdict[1]);
            if (passed && action.startsWith("safe/")) {
                passedSecondStep(verdict[0], header);
            }
            body.put("result", passed ? "0" : "1");
        } else if ("user/userLoginForsmk.action".equals(action)) {
            // the citizen card: unknown (1), not yet an account (2), an account that asks its password (3)
            List<JSONObject> cards = where(PortalServer.seed("register.json").getJSONArray("citizenCards"), "card", params.optString("smkh"));
            if (params.optString("smkh").length() == 0 || cards.isEmpty()) {
                throw new PortalServer.Refused(1, "该市民卡数据不存在");
            }
            JSONObject u = users.get(cards.get(0).optString("loginName"));
            if (u == null) {
                throw new PortalServer.Refused(2, "该市民卡未注册");
            }
            if (params.optString("password").length() == 0) {
                throw new PortalServer.Refused(3, "请输入密码");
            }
            if (!u.optString("password").equals(params.optString("password"))) {
                throw new PortalServer.Refused(1, "密码错误");
            }
            login(u, header, body);
        } else if ("user/checkQuickAccount.action".equals(action)) {
            // an e-mail account (the header's user id) and its password, to bind a citizen card to
            JSONObject u = null;
            for (JSONObject each : users.values()) {
                u = each.optString("email").equalsIgnoreCase(PortalServer.userId(header)) ? each : u;
            }
            if (u == null || !u.optString("password").equals(params.optString("password"))) {
                throw new PortalServer.Refused(1, "邮箱或密码错误");
            }
        } else if ("user/checkBankRecordNew.action".equals(action)) {
            // UnionPay registration: the SMS code, and a card the bank holds for this name, ID number and phone
            String mobile = params.optString("mobile");
            String code = smsCodes.get(mobile);
            if (code == null || !code.equals(params.optString("smsCode"))) {
                throw new PortalServer.Refused(1, "验证码不正确");
            }
            boolean held = false;
            for (JSONObject c : where(PortalServer.seed("register.json").getJSONArray("bankCards"), "bankCard", params.optString("bankCard"))) {
                held |= c.optString("userName").equals(params.optString("userName"))
                        && c.optString("idNumber").equalsIgnoreCase(params.optString("idNumber")) && c.optString("mobile").equals(mobile);
            }
            if (!luhn(params.optString("bankCard")) || !held) {
                throw new PortalServer.Refused(1, "银行卡信息与身份信息不一致");
            }
            registeringPhone.put(header.optString("devId"), mobile);
            verifiedDevices.add(header.optString("devId"));
        } else if ("realName/idCardScan.action".equals(action)) {
            // real name by ID card: the scanned card is the account holder's, with its photos
            JSONObject u = signedIn(header);
            if (!u.optString("userName").equals(params.optString("name"))
                    || !u.optString("idNumber").equalsIgnoreCase(params.optString("idNumber"))) {
                throw new PortalServer.Refused(1, "身份证信息与账户不一致");
            }
            if (!jpeg(params.optString("frontcompleteimg")) || !jpeg(params.optString("backcompleteimg"))) {
                throw new PortalServer.Refused(1, "请上传身份证照片");
            }
            realnamePassed.add(u.optString("userId") + "|99");
            u.put("realNameState", "0");
        } else if ("realName/ctidAuthForId.action".equals(action)) {
            JSONObject u = signedIn(header);
            if (!u.optString("userName").equals(params.optString("userName"))
                    || !u.optString("idNumber").equalsIgnoreCase(params.optString("idNumber"))) {
                throw new PortalServer.Refused(1, "身份信息与账户不一致");
            }
            String token = Md5Util.md5(u.optString("userId") + random.nextLong());
            certTokens.put(token, u.optString("userId"));
            body.put("cert_token", token);
        } else if ("realName/ctidResultForId.action".equals(action)) {
            // the face photo (in the header's funcId) against the CTID token the account was given
            JSONObject u = signedIn(header);
            if (!u.optString("userId").equals(certTokens.remove(params.optString("cert_token")))) {
                throw new PortalServer.Refused(1, "认证凭证无效");
            }
            boolean face = jpeg(header.optString("funcId"));
            body.put("success", face);
            body.put("msg", face ? "认证成功" : "未收到人脸照片");
            if (face) {
                realnamePassed.add(u.optString("userId") + "|CTID");
                u.put("realNameState", "0");
            }
        } else if ("redirectAuth/queryForAuth.action".equals(action)) {
            // a partner app's face check: its key, its business data; a token for the face photo
            String partner = PortalServer.seed("register.json").getJSONObject("facePartners").optString(params.optString("authKey"));
            if (partner.length() == 0) {
                throw new PortalServer.Refused(1, "未授权的应用");
            }
            String token = Md5Util.md5(params.optString("authKey") + random.nextLong());
            certTokens.put(token, "partner|" + params.optString("businessData"));
            body.put("cert_token", token);
        } else if ("redirectAuth/resultForAuth.action".equals(action)) {
            String held = certTokens.remove(params.optString("cert_token"));
            if (held == null || !held.startsWith("partner|")) {
                throw new PortalServer.Refused(1, "认证凭证无效");
            }
            if (!jpeg(header.optString("funcId"))) {
                throw new PortalServer.Refused(1, "未收到人脸照片");
            }
            body.put("data", new JSONObject().put("businessData", held.substring("partner|".length())).put("faceResult", "1").toString());
        } else if ("user/queryBankRecord.action".equals(action)) {
            // registration by UnionPay card: the request the bank's real-name page is opened with, under a flow number
            String day = now("yyyyMMdd") + "|" + params.optString("idnumber").toUpperCase();
            Integer tries = bankTries.get(day);
            if (users.containsKey(params.optString("phone"))) {
                body.put("retCode", "1");
            } else if (tries != null && tries >= 3) {
                body.put("retCode", "2");
            } else {
                bankTries.put(day, tries == null ? 1 : tries + 1);
                String flow = "UP" + String.format("%016x", random.nextLong());
                JSONObject person = new JSONObject().put("userName", params.optString("username"))
                        .put("idNumber", params.optString("idnumber")).put("mobile", params.optString("phone"));
                bankFlows.put(flow, person);
                body.put("retCode", "0");
                body.put("partnerFlowNo", flow);
                body.put("retParam", "partnerFlowNo=" + flow + "&name=" + java.net.URLEncoder.encode(person.getString("userName"), "UTF-8")
                        + "&idNumber=" + person.getString("idNumber") + "&mobile=" + person.getString("mobile"));
            }
        } else if ("safe/alipayAuthentication.action".equals(action)) {
            // second step by Alipay: the account of this name, phone and ID, and the keys its Alipay authorisation is signed with
            JSONObject u = users.get(params.optString("phone"));
            if (u == null || !u.optString("userName").equals(params.optString("userName"))
                    || !u.optString("idNumber").equalsIgnoreCase(params.optString("idNumber"))) {
                throw new PortalServer.Refused(1, "用户信息不一致");
            }
            JSONObject app = PortalServer.seed("register.json").getJSONObject("alipayApp");
            body.put("userName", u.optString("userName")).put("idNumber", u.optString("idNumber"))
                    .put("bindingAccount", u.optString("loginName")).put("bindingPassword", "")
                    .put("citizenCard", u.optString("citizenCard")).put("appID", app.optString("appID"))
                    .put("pID", app.optString("pID")).put("privateKey", alipayKey());
        } else {
            return false;
        }
        return true;
    }

    /** The id of the user's personal QR code (the qid its code carries). */
    private static String qrId(JSONObject u) {
        return "QR" + u.optString("userId");
    }

    /** A card number whose check digit is right (the Luhn sum of its digits ends in 0). */
    private static boolean luhn(String card) {
        if (!card.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int d = card.charAt(card.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private static JSONObject licence(JSONObject l, JSONObject out) throws Exception {
        out.put("userName", l.optString("userName"));
        out.put("bandingAccount", l.optString("dLicenseId"));
        out.put("integration", l.optString("integration"));
        out.put("factualTime", l.optString("factualTime"));
        return out;
    }

    /** The cars of the ID number {@code id} that the user {@code u} has not removed from his list. */
    private static List<JSONObject> cars(JSONObject seed, JSONObject u, String id) throws Exception {
        List<JSONObject> cars = where(seed.getJSONArray("cars"), "idNumber", id);
        Set<String> removed = removedCars.get(u.optString("userId"));
        for (java.util.Iterator<JSONObject> car = cars.iterator(); removed != null && car.hasNext();) {
            if (removed.contains(car.next().optString("id"))) {
                car.remove();
            }
        }
        return cars;
    }

    /** How many traffic offences of these cars are not handled yet. */
    private static int openOffences(JSONObject seed, List<JSONObject> cars) throws Exception {
        int open = 0;
        for (JSONObject car : cars) {
            open += where(new JSONArray(where(seed.getJSONArray("peccancies"), "carnum", car.optString("driverCarId"))), "isHandled", "0").size();
        }
        return open;
    }

    /** The rows of {@code all} whose {@code key} equals {@code value} (ignoring case); every row when key is null. */
    private static List<JSONObject> where(JSONArray all, String key, String value) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            if (key == null || all.getJSONObject(i).optString(key).equalsIgnoreCase(value)) {
                out.add(all.getJSONObject(i));
            }
        }
        return out;
    }

    /** Page {@code index} (from 1) of {@code size} rows. */
    private static List<JSONObject> page(List<JSONObject> rows, int index, int size) {
        int from = Math.min(rows.size(), Math.max(0, index - 1) * Math.max(1, size));
        return rows.subList(from, Math.min(rows.size(), from + Math.max(1, size)));
    }

    /** The public activities of a day: those of the seed that repeat daily, placed on that day. */
    private static JSONArray common(String currDate) throws Exception {
        String day = currDate.length() >= 10 ? currDate.substring(0, 10) : currDate;
        JSONArray all = PortalServer.seed("me.json").getJSONArray("commonTasks");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject seed = all.getJSONObject(i);
            if ("daily".equals(seed.optString("repeat"))) {
                JSONObject task = new JSONObject();
                copy(seed, task);
                task.remove("repeat");
                task.remove("time");
                task.put("createTime", day + " " + seed.optString("time"));
                task.put("startTime", day + " " + seed.optString("time"));
                task.put("endTime", day + " " + seed.optString("endTime"));
                out.put(task);
            }
        }
        return out;
    }

    /** The tasks whose createTime falls on the day of {@code currDate} ("yyyy-MM-dd ..."). */
    private static JSONArray onDay(JSONArray all, String currDate) throws Exception {
        String day = currDate.length() >= 10 ? currDate.substring(0, 10) : currDate;
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("createTime").startsWith(day)) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    private static void copy(JSONObject from, JSONObject to) throws Exception {
        for (java.util.Iterator<String> k = from.keys(); k.hasNext();) {
            String key = k.next();
            to.put(key, from.get(key));
        }
    }

    /** The real-name checks' state: credit-service orders (bizNo -> idNumber, loginName), faces it certified, one-time face passwords, CTID and partner tokens. */
    private static final Map<String, JSONObject> creditOrders = new HashMap<String, JSONObject>();
    private static final Set<String> facesCertified = new HashSet<String>();
    private static final Map<String, String> facePasswords = new HashMap<String, String>();
    private static final Map<String, String> certTokens = new HashMap<String, String>();
    /** The credit service's page (it is not run here) and the key its redirects are signed with. */
    private static final String CREDIT_PAGE = "http://127.0.0.1:" + PortalServer.PORT + "/zmxy/certify?bizNo=";
    private static final String CREDIT_KEY = "credit-service-stand-in";

    /** The credit service saw the face of the person with this ID number: a test's own call (no such service runs here). */
    public static synchronized void certifyFace(String idNumber) {
        facesCertified.add(idNumber.toUpperCase());
    }

    /** The credit service's redirect back to the app's scheme, "params=..&sign=..", saying whether that person's face passed. */
    public static synchronized String creditRedirect(String idNumber) throws Exception {
        String said = String.format("%x", new java.math.BigInteger(1, (idNumber + "|"
                + (facesCertified.contains(idNumber.toUpperCase()) ? "1" : "0")).getBytes("UTF-8")));
        return "params=" + said + "&sign=" + Md5Util.md5(said + CREDIT_KEY);
    }

    private static String creditOrder(String idNumber, String loginName) throws Exception {
        String bizNo = "ZM" + String.format("%016x", random.nextLong());
        creditOrders.put(bizNo, new JSONObject().put("idNumber", idNumber).put("loginName", loginName));
        return bizNo;
    }

    /** Whether this person's face was certified; if so the account holding the ID trusts the calling device. */
    private static boolean passedSecondStep(String idNumber, JSONObject header) {
        if (!facesCertified.contains(idNumber.toUpperCase())) {
            return false;
        }
        for (JSONObject u : users.values()) {
            if (u.optString("idNumber").equalsIgnoreCase(idNumber)) {
                trustedDevices.add(u.optString("userId") + "|" + header.optString("devId"));
            }
        }
        return true;
    }

    /** UnionPay card registrations: flow number -> the person the bank's page checks; requests per day and ID number. */
    private static final Map<String, JSONObject> bankFlows = new HashMap<String, JSONObject>();
    private static final Map<String, Integer> bankTries = new HashMap<String, Integer>();
    private static String alipayKey;

    /** A registration by UnionPay card (bindType 13) passes when its flow was issued for this person and the bank holds a card of theirs. */
    private static void unionPayCard(JSONObject params, JSONObject header) throws Exception {
        if (!"13".equals(params.optString("bindType"))) {
            return;
        }
        JSONObject person = bankFlows.remove(params.optString("partnerFlowNo"));
        boolean held = false;
        for (JSONObject c : where(PortalServer.seed("register.json").getJSONArray("bankCards"), "mobile", person == null ? "" : person.optString("mobile"))) {
            held |= c.optString("userName").equals(person.optString("userName")) && c.optString("userName").equals(params.optString("userName"))
                    && c.optString("idNumber").equalsIgnoreCase(person.optString("idNumber"))
                    && c.optString("idNumber").equalsIgnoreCase(params.optString("idNumber"));
        }
        if (!held) {
            throw new PortalServer.Refused(1, "银联卡实名认证未通过");
        }
        registeringPhone.put(header.optString("devId"), person.optString("mobile"));
        verifiedDevices.add(header.optString("devId"));
    }

    /** The app's Alipay signing key (PKCS#8, Base64), made once. */
    private static String alipayKey() throws Exception {
        if (alipayKey == null) {
            java.security.KeyPairGenerator gen = java.security.KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            alipayKey = java.util.Base64.getEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded());
        }
        return alipayKey;
    }

    /** Whether the Base64 text holds a JPEG picture. */
    private static boolean jpeg(String base64) {
        try {
            byte[] b = java.util.Base64.getMimeDecoder().decode(base64);
            return b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
