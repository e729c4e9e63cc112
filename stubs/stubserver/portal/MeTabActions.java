// Part of the portal backend replacement (see PortalServer): the me tab's actions that
// MeActions does not answer: the me tab's insurance row, the user's roles (the recommend-a-friend
// right, metab.json), the avatar and picture uploads (multipart, read by PortalServer), a car's
// registration with its photo, the BestPay account opened or bound (kept beside the accounts of
// me.json) and its trade password reset, the home-bill fee orders paid through BestPay (the amount owed computed from bills.json's
// readings; once the pay channel reports the order paid, which only a test's own markPaid does, the
// bills are settled and the trade joins the payer's BestPay records and balance) and the traffic-fine
// orders (from me.json's offences), and the offences' photos: the picture a camera took (2942, answered in
// plain JSON as the app reads it) and the files of the server's folders (loadpic.jsp, FILES below) that
// the config FileDownload points at. What requests store stays for the life of the process.
package stubserver.portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeTabActions implements Actions {
    /** Uploaded pictures by id, each user's avatar picture id, car registrations waiting for review. */
    private static final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private static final Map<String, String> avatars = new HashMap<String, String>();
    private static final List<JSONObject> carRequests = new ArrayList<JSONObject>();
    /** Fee orders by order id (account, transCode, amount), and those the pay channel reported paid. */
    private static final Map<String, JSONObject> feeOrders = new HashMap<String, JSONObject>();
    private static final Set<String> paidOrders = new HashSet<String>();
    private static final Set<String> settledOrders = new HashSet<String>();
    private static int nextId = 1;

    /** The avatar picture {@code userId} uploaded last (null when none). */
    public static synchronized byte[] avatar(String userId) {
        return avatars.containsKey(userId) ? pictures.get(avatars.get(userId)) : null;
    }

    /** The car registrations the server keeps for review (plate, owner number, picture id, user). */
    public static synchronized List<JSONObject> carRequests() {
        return new ArrayList<JSONObject>(carRequests);
    }

    /** The pay channel reports {@code orderId} paid: a test's own call (the channel answers unpaid). */
    public static synchronized void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    @Override
    public boolean answer(String action, JSONObject header, JSONObject params, JSONObject body) throws Exception {
        synchronized (MeTabActions.class) {
            return pictures(action, header, params, body) || wallet(action, header, params, body)
                    || traffic(action, header, params, body) || offencePhotos(action, params, body);
        }
    }

    /** The month ("yyyy-MM") a social-insurance account of me.json is paid up to: that of its latest payment. */
    static String paidUpTo(JSONObject social) throws Exception {
        String paid = "";
        JSONArray months = social.getJSONArray("monthJnList");
        for (int i = 0; i < months.length(); i++) {
            String date = months.getJSONObject(i).optString("paydate");
            paid = date.compareTo(paid) > 0 ? date : paid;
        }
        return paid.length() >= 7 ? paid.substring(0, 7) : paid;
    }

    private static String signedIn(JSONObject header) throws PortalServer.Refused {
        String user = PortalServer.userId(header);
        if (user.length() == 0) {
            throw new PortalServer.Refused(2, "请先登录");
        }
        return user;
    }

    private boolean pictures(String action, JSONObject header, JSONObject params, JSONObject body) throws Exception {
        if ("user/queryRoleList.action".equals(action)) {
            JSONArray roles = PortalServer.seed("metab.json").getJSONObject("roles").optJSONArray(signedIn(header));
            body.put("roleList", roles == null ? new JSONArray() : roles);
        } else if ("me/socialSecurity/querySocialNewPay.action".equals(action)) {
            // the me tab's insurance row: bound ("0", with the account and the month paid up to) or not ("2")
            JSONObject social = PortalServer.seed("me.json").getJSONObject("socials").optJSONObject(params.optString("idNumber").toUpperCase());
            if (social == null) {
                body.put("isBind", "2");
            } else {
                body.put("isBind", "0");
                body.put("accountId", social.optString("accountId"));
                body.put("info", "社保已缴至####");
                body.put("date", paidUpTo(social));
            }
        } else if ("commons/upload.action".equals(action) || "commons/uploadPicXianXia.action".equals(action)) {
            // a JPEG or PNG picture in the field "image", for the form's user ("userid")
            byte[] image = java.util.Base64.getDecoder().decode(params.optString("image"));
            boolean jpeg = image.length > 3 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
            boolean png = image.length > 8 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
            if (!jpeg && !png) {
                throw new PortalServer.Refused(1, "上传的文件不是图片");
            }
            // the offline registration's photo of the user holding the ID card is one of these too
            String id = ("commons/uploadPicXianXia.action".equals(action) ? "UL" : "P") + nextId++;
            pictures.put(id, image);
            // module 4 is the user's avatar
            if ("4".equals(params.optString("module")) && params.optString("userid").length() > 0) {
                avatars.put(params.optString("userid"), id);
            }
            body.put("picId", id);
            body.put("underLinePicId", id);
        } else if ("dLicense/queryDriverCarByUserId.action".equals(action) && params.optString("driverCarId").length() > 0) {
            // a car registered with its photo: the plate must be a car the traffic records know, of the
            // owner number given; it waits for review
            String user = signedIn(header);
            if (!pictures.containsKey(params.optString("dLicensePicId"))) {
                throw new PortalServer.Refused(1, "请上传您与车的合影");
            }
            JSONObject car = null;
            JSONArray cars = PortalServer.seed("me.json").getJSONArray("cars");
            for (int i = 0; i < cars.length(); i++) {
                if (cars.getJSONObject(i).optString("driverCarId").equalsIgnoreCase(params.optString("driverCarId"))) {
                    car = cars.getJSONObject(i);
                }
            }
            if (car == null || !car.optString("idNumber").equalsIgnoreCase(params.optString("ownernum"))) {
                throw new PortalServer.Refused(1, "车牌号与证件号不符");
            }
            carRequests.add(new JSONObject().put("userId", user).put("driverCarId", car.optString("driverCarId"))
                    .put("ownernum", params.optString("ownernum")).put("picId", params.optString("dLicensePicId")));
        } else {
            return false;
        }
        return true;
    }

    private boolean wallet(String action, JSONObject header, JSONObject params, JSONObject body) throws Exception {
        JSONObject accounts = PortalServer.seed("me.json").getJSONObject("epayAccounts");
        if ("tuxedo/addBandEpay.action".equals(action)) {
            // "isOpen" 0 binds the phone's BestPay account (same person), else opens one for it
            signedIn(header);
            String phone = params.optString("bandingAccount");
            JSONObject account = accounts.optJSONObject(phone);
            if ("0".equals(params.optString("isOpen"))) {
                if (account == null || !account.optString("owner").equals(params.optString("accountName"))) {
                    throw new PortalServer.Refused(1, "未找到该手机号的翼支付账户");
                }
                account.put("isOpen", "0");
            } else {
                if (account != null) {
                    throw new PortalServer.Refused(1, "该手机号已开通翼支付");
                }
                if (phone.length() != 11 || params.optString("idnumber").length() != 18) {
                    throw new PortalServer.Refused(1, "开户信息不完整");
                }
                accounts.put(phone, new JSONObject().put("owner", params.optString("accountName"))
                        .put("idnumber", params.optString("idnumber")).put("balance", "0.00").put("isOpen", "0"));
            }
        } else if ("tuxedo/epayPasswordReset.action".equals(action)) {
            // a forgotten trade password: the holder's sign-in password unlocks the phone's BestPay account (same person) for a new one
            String user = signedIn(header);
            JSONObject holder = MeActions.user(params.optString("bandingAccount"));
            if (holder == null || !holder.optString("userId").equals(user) || !holder.optString("password").equals(params.optString("password"))) {
                throw new PortalServer.Refused(1, "登录密码错误");
            }
            JSONObject account = accounts.optJSONObject(params.optString("bandingAccount"));
            if (account == null || !account.optString("owner").equals(params.optString("accountName"))
                    || !account.optString("idnumber").equalsIgnoreCase(params.optString("idnumber"))) {
                throw new PortalServer.Refused(1, "未找到该手机号的翼支付账户");
            }
        } else if ("tuxedo/queryFeeResult.action".equals(action)) {
            // the amount owed on a home-bill account (SF water, DF electricity, RQ gas) as a new order,
            // with the pay channels: BestPay (the payer's balance) and Alipay
            signedIn(header);
            BigDecimal owed = owed(params.optString("transCode"), params.optString("account"), false);
            if (owed.signum() <= 0) {
                throw new PortalServer.Refused(1, "该户号暂无欠费");
            }
            String orderId = String.format("FE%s%04d", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()), nextId++);
            feeOrders.put(orderId, new JSONObject().put("account", params.optString("account"))
                    .put("transCode", params.optString("transCode")).put("amount", money(owed)));
            JSONObject epay = accounts.optJSONObject(params.optString("agentAccNbr"));
            boolean hasAccount = epay != null && "0".equals(epay.optString("isOpen"));
            JSONArray channels = new JSONArray();
            channels.put(new JSONObject().put("confKey", "ZF0001").put("confName", "翼支付").put("state", "0")
                    .put("keywork1", hasAccount ? epay.optString("balance") : "0.00").put("keywork2", params.optString("agentAccNbr")));
            channels.put(new JSONObject().put("confKey", "ZF0002").put("confName", "支付宝").put("state", "0"));
            body.put("orderId", orderId);
            body.put("feeMoney", money(owed));
            body.put("hasAccount", hasAccount ? "1" : "0");
            body.put("epayZFList", channels);
        } else if ("tuxedo/createFeeResult.action".equals(action)) {
            // the result of a paid order: the bills of its account are settled once the channel reported it paid
            signedIn(header);
            JSONObject order = feeOrders.get(params.optString("orderId"));
            if (order == null || !order.optString("account").equals(params.optString("account"))) {
                throw new PortalServer.Refused(1, "订单不存在");
            }
            if (!paidOrders.contains(params.optString("orderId"))) {
                throw new PortalServer.Refused(1, "订单未支付");
            }
            if (settledOrders.add(params.optString("orderId"))) {
                owed(order.optString("transCode"), order.optString("account"), true);
                // a BestPay trade of the payer's account, taken from its balance
                JSONObject epay = accounts.optJSONObject(params.optString("agentAccNbr"));
                if (epay != null) {
                    epay.put("balance", money(new BigDecimal(epay.optString("balance", "0")).subtract(new BigDecimal(order.optString("amount")))));
                }
                String merchant = "SF".equals(order.optString("transCode")) ? "自来水公司" : "DF".equals(order.optString("transCode")) ? "供电公司" : "燃气公司";
                PortalServer.seed("me.json").getJSONArray("epayRecords").put(new JSONObject()
                        .put("bandingAccount", params.optString("agentAccNbr")).put("merchantName", merchant)
                        .put("acceptSeqNo", params.optString("orderId")).put("txnAmount", order.optString("amount"))
                        .put("acceptTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()))
                        .put("cancelFlag", "成功"));
            }
            body.put("imgUrl", "pay/success/" + params.optString("orderId") + ".png");
            body.put("paymentCharge", order.optString("amount"));
        } else {
            return false;
        }
        return true;
    }

    /** The unpaid amount of a water (SF), electricity (DF) or gas (RQ) account of bills.json; {@code settle} marks those bills paid. */
    private static BigDecimal owed(String transCode, String account, boolean settle) throws Exception {
        JSONObject seed = PortalServer.seed("bills.json");
        String kind = "SF".equals(transCode) ? "water" : "DF".equals(transCode) ? "power" : "RQ".equals(transCode) ? "gas" : "";
        JSONObject a = kind.length() == 0 ? null : seed.getJSONObject(kind).optJSONObject(account);
        if (a == null) {
            throw new PortalServer.Refused(1, "户号不存在");
        }
        JSONArray bills = a.getJSONArray("gas".equals(kind) ? "readings" : "bills");
        BigDecimal owed = BigDecimal.ZERO;
        for (int i = 0; i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            if (!bill.getBoolean("paid")) {
                double usage = "power".equals(kind) ? bill.getDouble("dl") : "water".equals(kind) ? bill.getDouble("accWaterSum")
                        : bill.getDouble("currentCount") - bill.getDouble("lastCount");
                owed = owed.add(BigDecimal.valueOf(usage).multiply(BigDecimal.valueOf(a.getDouble("price"))));
                if (settle) {
                    bill.put("paid", true);
                }
            }
        }
        return owed;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private boolean traffic(String action, JSONObject header, JSONObject params, JSONObject body) throws Exception {
        if (!"dLicense/insertTrafficFee.action".equals(action)) {
            return false;
        }
        // an order for the chosen offences (the body is the app's Map.toString: {trafficFee={...}}): each must be
        // an unhandled offence of that car with that fine, and AllFine their sum; the answer is the form the
        // fine-payment page is posted
        signedIn(header);
        JSONObject fee = params.optJSONObject("trafficFee");
        JSONArray items = fee == null ? null : fee.optJSONArray("info");
        if (items == null || items.length() == 0) {
            throw new PortalServer.Refused(1, "请至少选择一条违章");
        }
        JSONArray offences = PortalServer.seed("me.json").getJSONArray("peccancies");
        BigDecimal total = BigDecimal.ZERO;
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject found = null;
            for (int k = 0; k < offences.length(); k++) {
                JSONObject o = offences.getJSONObject(k);
                if (o.optString("caremaid").equals(item.optString("XH")) && o.optString("carnum").equals(item.optString("FULL_CAR_NO"))
                        && "0".equals(o.optString("isHandled"))) {
                    found = o;
                }
            }
            if (found == null || new BigDecimal(found.optString("fine")).compareTo(new BigDecimal(item.optString("FINE"))) != 0) {
                throw new PortalServer.Refused(1, "违章信息不符：" + item.optString("XH"));
            }
            total = total.add(new BigDecimal(found.optString("fine")));
            numbers.append(numbers.length() == 0 ? "" : ",").append(found.optString("caremaid"));
        }
        if (total.compareTo(new BigDecimal(fee.optString("AllFine", "-1"))) != 0) {
            throw new PortalServer.Refused(1, "罚款金额不符");
        }
        body.put("trafficFee", "OrderID=TF" + nextId++ + "&AllFine=" + total.toPlainString() + "&XH=" + numbers
                + "&Mobile=" + fee.optString("Mobile"));
        return true;
    }

    /** The server's picture folders (loadpic.jsp?path=...): the traffic cameras' photos under znmh_wzzp/. */
    static final String FILES = PortalServer.DIR + "files";

    private boolean offencePhotos(String action, JSONObject params, JSONObject body) throws Exception {
        if ("loadpic.jsp".equals(action)) {
            java.io.File file = new java.io.File(FILES, params.optString("path"));
            if (!file.getCanonicalPath().startsWith(new java.io.File(FILES).getCanonicalPath() + java.io.File.separator) || !file.isFile()) {
                throw new PortalServer.Refused(1, "图片不存在");
            }
            body.put(PortalServer.RAW, java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(file.toPath())));
            return true;
        }
        if (!"dLicense/queryDLicensePic.action".equals(action)) {
            return false;
        }
        // photo PhotoNum of offence PhotoID, asked with the car's plate, type and engine number: its address
        // under FileDownload (isURL "0") or the picture itself in Base64; "false" when the car or photo is unknown
        JSONObject image = new JSONObject().put("picNum", params.optString("PhotoNum")).put("result", "false");
        JSONObject car = null;
        JSONArray cars = PortalServer.seed("me.json").getJSONArray("cars");
        for (int i = 0; i < cars.length(); i++) {
            JSONObject c = cars.getJSONObject(i);
            if (c.optString("driverCarId").equals(params.optString("HPHM")) && c.optString("driverCarType").equals(params.optString("HPZL"))
                    && c.optString("fdjh").equals(params.optString("FDJH"))) {
                car = c;
            }
        }
        JSONArray offences = PortalServer.seed("me.json").getJSONArray("peccancies");
        for (int i = 0; car != null && i < offences.length(); i++) {
            JSONObject o = offences.getJSONObject(i);
            String path = "/znmh_wzzp/wzzp/img_source/" + (o.optString("doc").length() > 0 ? o.optString("doc") + "/" : "")
                    + o.optString("caremaid") + "_" + params.optString("PhotoNum") + ".jpg";
            if (o.optString("caremaid").equals(params.optString("PhotoID")) && o.optString("carnum").equals(car.optString("driverCarId"))
                    && params.optString("PhotoNum").matches("[1-9][0-9]*") && new java.io.File(FILES, path).isFile()) {
                image.put("result", "true");
                if ("0".equals(params.optString("isURL"))) {
                    image.put("imageURL", "loadpic.jsp?path=" + path);
                } else {
                    image.put("value", java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(new java.io.File(FILES, path).toPath())));
                }
            }
        }
        JSONObject reply = new JSONObject().put("header", new JSONObject().put("retStatus", 0).put("retMessage", "成功")).put("body", image);
        body.put(PortalServer.RAW, java.util.Base64.getEncoder().encodeToString(reply.toString().getBytes("UTF-8")));
        return true;
    }
}
