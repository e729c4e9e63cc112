// Part of the portal backend replacement (see PortalServer): the city services screens' actions:
// weather and AQI (also today's alone, for the shared weather), public bikes, emergency position upload, ID and same-name checks, help pictures, blood
// donation, medicine prices, medical reports and their files, flights, photo sharing records and the share texts of published photos (GynjAppInterface), plug-in versions, user
// settings. Lists only the server knows come from city.json; uploads and settings are kept in memory.
package stubserver.portal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CityActions implements Actions {
    /** Positions reported through infoUpload/createInfoUpload.action, in order. */
    static final List<JSONObject> uploadedPositions = new ArrayList<JSONObject>();
    /** Photo-sharing records (gynj/createGyPic, gynj/createGyShare), in order. */
    static final List<JSONObject> gynjRecords = new ArrayList<JSONObject>();
    /** setting/setUserSettings.action: per user (header userId), key to value. */
    static final Map<String, Map<String, String>> userSettings = new HashMap<String, Map<String, String>>();
    private static final Map<String, String> lastSettings = new HashMap<String, String>();
    private static final int MEDI_PAGE = 10;

    @Override
    public boolean answer(String action, JSONObject header, JSONObject params, JSONObject body) throws Exception {
        JSONObject seed = PortalServer.seed("city.json");
        if ("city/weather/queryWeaAndAqi.action".equals(action)) {
            weather(seed, body);
        } else if ("city/weather/queryWeaAndAqi2.action".equals(action)) {
            // the shared weather (DataSyncManager): today's record and the city's AQI, at the top of the body
            weather(seed, body);
            JSONObject today = body.getJSONArray("dayList").getJSONObject(0);
            for (String key : new String[] {"code", "wdate", "dayTemper", "nightTemper"}) {
                body.put(key, today.get(key));
            }
        } else if ("city/weather/getAqiFor24.action".equals(action)) {
            body.put("aqiFor24list", hours(seed, params.optString("point")));
        } else if ("city/weather/getAqiForYear.action".equals(action)) {
            body.put("aqiForYearlist", year(seed, params.optString("year")));
        } else if ("bicycle/queryPublicStations.action".equals(action)) {
            BillsActions.compressed(new JSONObject().put("bicycleEntities", stations(seed, false)), body);
        } else if ("bicycle/queryBicyleCount.action".equals(action)) {
            BillsActions.compressed(new JSONObject().put("bicycleEntities", stations(seed, true)), body);
        } else if ("infoUpload/createInfoUpload.action".equals(action)) {
            if (params.optString("latitude").length() == 0 || params.optString("longitude").length() == 0) {
                throw new PortalServer.Refused(1, "缺少位置信息");
            }
            synchronized (uploadedPositions) {
                uploadedPositions.add(params);
            }
        } else if ("identity/queryIdentity.action".equals(action)) {
            body.put("status", count(seed, params.optString("name"), params.optString("idCardNumber")) > 0 ? "0" : "1");
        } else if ("identity/queryName.action".equals(action)) {
            body.put("returnCount", String.valueOf(count(seed, params.optString("name"), null)));
        } else if ("commons/queryPicList.action".equals(action)) {
            JSONArray urls = seed.getJSONObject("picLists").optJSONArray(params.optString("moduleid"));
            JSONArray pics = new JSONArray();
            for (int i = 0; urls != null && i < urls.length(); i++) {
                pics.put(new JSONObject().put("PICURL", urls.getString(i)));
            }
            body.put("picList", pics);
        } else if ("bloodRec/queryBloodBankTotalEntity.action".equals(action)) {
            blood(seed, body);
        } else if ("bloodRec/queryBloodBcpEntity.action".equals(action)) {
            body.put("bloodBcpEntityList", seed.getJSONArray("bloodPoints"));
        } else if ("bloodRec/queryBloodRecNew.action".equals(action)) {
            donations(seed, params, body);
        } else if ("city/mediprice/queryMediHot.action".equals(action)) {
            hotMedicines(seed, params, body);
        } else if ("city/mediprice/queryMedi.action".equals(action)) {
            medicines(seed, params, body);
        } else if ("medicare/queryMedicareByNameNew.action".equals(action)) {
            reports(seed, params, body);
        } else if ("medicare/uploadMedicare.action".equals(action)) {
            if (findReport(seed, params.optString("path")) == null) {
                throw new PortalServer.Refused(1, "报告不存在");
            }
        } else if ("commons/download".equals(action)) {
            JSONObject report = findReport(seed, params.optString("filePath"));
            if (report == null) {
                return false;
            }
            // The report file: its record as text (the app only stores it and hands it to a reader app).
            String text = "report " + report.getString("medinum") + " " + report.getString("name") + " " + report.getString("path");
            body.put(PortalServer.RAW, java.util.Base64.getEncoder().encodeToString(text.getBytes("UTF-8")));
        } else if ("city/flight/queryLeftArrive.action".equals(action)) {
            JSONArray all = seed.getJSONArray("flights");
            JSONArray flights = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("infotype").equals(params.optString("infotype"))) {
                    flights.put(all.getJSONObject(i));
                }
            }
            body.put("flights", flights);
        } else if ("gynj/createGyPic.action".equals(action) || "gynj/createGyShare.action".equals(action)) {
            synchronized (gynjRecords) {
                gynjRecords.add(new JSONObject(params.toString()).put("action", action));
            }
        } else if ("/GynjAppInterface".equals(action)) {
            // a published photo (seed or createGyPic) by its number, the part of its image name after '_'
            JSONObject photo = photo(seed, params.optString("id"));
            JSONObject info = new JSONObject();
            if (photo != null) {
                String base = "http://127.0.0.1:" + PortalServer.PORT + "/gynj/";
                info.put("weburl", base + "photo.jsp?type=jpg&id=" + params.optString("id"))
                        .put("imgurl", base + photo.getString("imagename")).put("discription", photo.optString("description"));
            }
            body.put(PortalServer.RAW, java.util.Base64.getEncoder().encodeToString(info.toString().getBytes("UTF-8")));
        } else if ("version/getPlugVersion.action".equals(action)) {
            JSONArray all = seed.getJSONArray("plugList");
            JSONArray plugs = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                String name = params.optString("versionPlug");
                if (name.length() == 0 || name.equals(all.getJSONObject(i).getString("versionPlug"))) {
                    plugs.put(all.getJSONObject(i));
                }
            }
            body.put("plugList", plugs);
        } else if ("setting/setUserSettings.action".equals(action)) {
            synchronized (userSettings) {
                String user = header.optString("userId");
                if (!userSettings.containsKey(user)) {
                    userSettings.put(user, new HashMap<String, String>());
                }
                userSettings.get(user).put(params.getString("key"), params.optString("value"));
                lastSettings.put(params.getString("key"), params.optString("value"));
            }
        } else {
            return false;
        }
        return true;
    }

    /** The published photo with this number, from the seed or the uploads; null if none. */
    private static JSONObject photo(JSONObject seed, String id) throws Exception {
        List<JSONObject> photos = new ArrayList<JSONObject>();
        for (int i = 0; i < seed.getJSONArray("photos").length(); i++) {
            photos.add(seed.getJSONArray("photos").getJSONObject(i));
        }
        synchronized (gynjRecords) {
            photos.addAll(gynjRecords);
        }
        for (JSONObject photo : photos) {
            String name = photo.optString("imagename");
            if (id.length() > 0 && name.replaceFirst("\\.[^.]*$", "").endsWith("_" + id)) {
                return photo;
            }
        }
        return null;
    }

    /** The value last saved under key by setUserSettings, by any user; null if none. */
    public static String lastSetting(String key) {
        synchronized (userSettings) {
            return lastSettings.get(key);
        }
    }

    /** How many positions were reported for this module key. */
    public static int positions(String moudlekey) {
        int n = 0;
        synchronized (uploadedPositions) {
            for (JSONObject p : uploadedPositions) {
                n += moudlekey.equals(p.optString("moudlekey")) ? 1 : 0;
            }
        }
        return n;
    }

    /** People of the seed with this name (and this ID number, unless null). */
    private static int count(JSONObject seed, String name, String id) throws Exception {
        JSONArray people = seed.getJSONArray("people");
        int n = 0;
        for (int i = 0; i < people.length(); i++) {
            JSONObject p = people.getJSONObject(i);
            if (p.getString("name").equals(name) && (id == null || p.getString("idCardNumber").equalsIgnoreCase(id))) {
                n++;
            }
        }
        return n;
    }

    /** The air quality level of an AQI value (HJ 633 bands). */
    static String aqiLevel(int aqi) {
        String[] names = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
        int[] tops = {50, 100, 150, 200, 300};
        for (int i = 0; i < tops.length; i++) {
            if (aqi <= tops[i]) {
                return names[i];
            }
        }
        return names[5];
    }

    private static String aqiTip(int aqi) {
        if (aqi <= 50) {
            return "空气质量令人满意，适合户外活动。";
        } else if (aqi <= 100) {
            return "极少数敏感人群应减少户外活动。";
        } else if (aqi <= 200) {
            return "儿童、老人及心脏病、呼吸系统疾病患者应减少长时间户外活动。";
        }
        return "所有人群应避免户外活动。";
    }

    /** Today's and the next days' weather (dates from today), the city AQI as the mean of the monitors' latest hour. */
    private static void weather(JSONObject seed, JSONObject body) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar date = Calendar.getInstance();
        JSONArray days = seed.getJSONArray("weatherDays");
        JSONArray dayList = new JSONArray();
        for (int i = 0; i < days.length(); i++) {
            dayList.put(new JSONObject(days.getJSONObject(i).toString()).put("wdate", day.format(date.getTime())));
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        body.put("dayList", dayList);
        JSONArray monitors = seed.getJSONArray("aqiMonitors");
        JSONArray out = new JSONArray();
        int sum = 0;
        for (int i = 0; i < monitors.length(); i++) {
            JSONObject m = monitors.getJSONObject(i);
            JSONArray hours = m.getJSONArray("hours");
            int aqi = hours.getInt(hours.length() - 1);
            sum += aqi;
            out.put(new JSONObject().put("monitorName", m.getString("monitorName")).put("aqi", String.valueOf(aqi))
                    .put("aqiStr", aqiLevel(aqi)).put("trend", m.getString("trend")));
        }
        int aqi = monitors.length() == 0 ? 0 : Math.round(sum / (float) monitors.length());
        body.put("aqi", String.valueOf(aqi));
        body.put("aqiStr", aqiLevel(aqi));
        body.put("aqiStr2", aqiTip(aqi));
        body.put("aqiMonitors", out);
    }

    /** A monitor's hourly AQI; for no monitor ("") the hourly mean over all monitors. */
    private static JSONArray hours(JSONObject seed, String point) throws Exception {
        JSONArray monitors = seed.getJSONArray("aqiMonitors");
        List<JSONArray> chosen = new ArrayList<JSONArray>();
        for (int i = 0; i < monitors.length(); i++) {
            if (point.length() == 0 || point.equals(monitors.getJSONObject(i).getString("monitorName"))) {
                chosen.add(monitors.getJSONObject(i).getJSONArray("hours"));
            }
        }
        JSONArray list = new JSONArray();
        for (int h = 0; !chosen.isEmpty() && h < chosen.get(0).length(); h++) {
            int sum = 0;
            for (JSONArray hours : chosen) {
                sum += hours.getInt(h);
            }
            list.put(new JSONObject().put("aqi", String.valueOf(Math.round(sum / (float) chosen.size()))));
        }
        return list;
    }

    /** Three readings a month (days 01, 11, 21) of the year asked for, up to this month in the current year. */
    private static JSONArray year(JSONObject seed, String yearText) throws Exception {
        Calendar now = Calendar.getInstance();
        int year = yearText.length() >= 4 ? Integer.parseInt(yearText.substring(0, 4)) : now.get(Calendar.YEAR);
        int months = year < now.get(Calendar.YEAR) ? 12 : year == now.get(Calendar.YEAR) ? now.get(Calendar.MONTH) + 1 : 0;
        JSONArray monthly = seed.getJSONArray("aqiMonths");
        JSONArray list = new JSONArray();
        for (int m = 0; m < months; m++) {
            JSONArray values = monthly.getJSONArray(m);
            for (int k = 0; k < values.length(); k++) {
                list.put(new JSONObject().put("aqi", String.valueOf(values.getInt(k)))
                        .put("curdate", String.format(Locale.US, "%d-%02d-%02d", year, m + 1, 10 * k + 1)));
            }
        }
        return list;
    }

    /** The stations; with counts only id and the bikes to hire and docks free. */
    private static JSONArray stations(JSONObject seed, boolean counts) throws Exception {
        JSONArray all = seed.getJSONArray("bikeStations");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            JSONObject e = new JSONObject().put("id", s.getString("id"));
            if (counts) {
                e.put("arailableCount", String.valueOf(s.getInt("bikes")));
                e.put("vacanciesCount", String.valueOf(s.getInt("docks") - s.getInt("bikes")));
            } else {
                for (String k : new String[] {"stationName", "areaName", "areaid", "latitude", "longitude"}) {
                    e.put(k, s.getString(k));
                }
            }
            out.put(e);
        }
        return out;
    }

    /** Stock per blood group, its level from the units in stock (under 200 short, under 500 low). */
    private static void blood(JSONObject seed, JSONObject body) throws Exception {
        JSONObject stock = seed.getJSONObject("bloodStock");
        JSONObject status = new JSONObject();
        for (String g : new String[] {"A", "B", "O", "AB"}) {
            int units = stock.getInt(g);
            status.put("blood" + g, String.valueOf(units));
            status.put(g + "Status", units < 200 ? "紧缺" : units < 500 ? "偏低" : "正常");
        }
        status.put("bloodMessage", seed.getString("bloodMessage"));
        status.put("bloodNote", seed.getString("bloodNote"));
        body.put("bloodStatusEntity", status);
        body.put("bloodBankEntityList", seed.getJSONArray("bloodBanks"));
    }

    /** The donor's donations by ID number and name: status 1 with the list, 0 when there are none. */
    private static void donations(JSONObject seed, JSONObject params, JSONObject body) throws Exception {
        JSONArray all = seed.getJSONArray("donations");
        JSONArray mine = new JSONArray();
        JSONObject first = null;
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            if (d.getString("identityId").equalsIgnoreCase(params.optString("idnumber"))
                    && d.getString("name").equals(params.optString("name"))) {
                first = first == null ? d : first;
                mine.put(new JSONObject().put("colTime", d.getString("colTime")).put("colBlood", d.getString("colBlood"))
                        .put("colType", d.getString("colType")).put("num", d.getString("num")));
            }
        }
        body.put("status", first == null ? "0" : "1");
        if (first != null) {
            body.put("name", first.getString("name"));
            body.put("identityId", first.getString("identityId"));
            body.put("bloodgroup", first.getString("bloodgroup"));
        }
        body.put("collections", mine);
    }

    /** The hot medicines' names, count of them from position sn (1-based). */
    private static void hotMedicines(JSONObject seed, JSONObject params, JSONObject body) throws Exception {
        JSONArray all = seed.getJSONArray("medicines");
        int from = Math.max(params.optInt("sn", 1), 1) - 1;
        int count = params.optInt("count", 15);
        JSONArray medis = new JSONArray();
        for (int i = 0, hot = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optBoolean("hot") && hot++ >= from && medis.length() < count) {
                medis.put(new JSONObject().put("MEDI_NAME", all.getJSONObject(i).getString("mediName")));
            }
        }
        body.put("medis", medis);
    }

    /** Medicines whose name or common name holds mediName, a page at a time; prePage names the next page. */
    private static void medicines(JSONObject seed, JSONObject params, JSONObject body) throws Exception {
        String word = params.optString("mediName").trim();
        JSONArray all = seed.getJSONArray("medicines");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (word.length() > 0 && (m.getString("mediName").contains(word) || m.getString("commonName").contains(word))) {
                found.add(m);
            }
        }
        String next = params.optString("url");
        int from = "1".equals(params.optString("flag")) && next.matches("\\d+") ? Integer.parseInt(next) : 0;
        JSONArray page = new JSONArray();
        for (int i = from; i < found.size() && i < from + MEDI_PAGE; i++) {
            JSONObject m = new JSONObject(found.get(i).toString());
            m.remove("hot");
            page.put(m);
        }
        boolean more = from + MEDI_PAGE < found.size();
        body.put("mediEntities", page);
        body.put("isHasNext", more ? "1" : "0");
        body.put("prePage", more ? String.valueOf(from + MEDI_PAGE) : "");
    }

    /** The reports of this name and report number, page index (1-based) of pageSize. */
    private static void reports(JSONObject seed, JSONObject params, JSONObject body) throws Exception {
        JSONArray all = seed.getJSONArray("medicare");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (r.getString("name").equals(params.optString("name")) && r.getString("medinum").equalsIgnoreCase(params.optString("medinum"))) {
                found.add(r);
            }
        }
        int size = Math.max(params.optInt("pageSize", 30), 1);
        int from = (Math.max(params.optInt("index", 1), 1) - 1) * size;
        JSONArray list = new JSONArray();
        for (int i = from; i < found.size() && i < from + size; i++) {
            list.put(found.get(i));
        }
        body.put("medicareList", list);
    }

    static JSONObject findReport(JSONObject seed, String path) throws Exception {
        JSONArray all = seed.getJSONArray("medicare");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("path").equals(path)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }
}
