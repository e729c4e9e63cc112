// Part of the server replacement (see FloodServer): the flood-control server (rain, water and
// standing-water stations, material stores, dangerous sections, duty areas, its web pages) and the
// road-status server (road jam states, cameras, usage log). The stations, roads and cameras are a
// small seed held here; counts, states and times are computed from them for each request.
package stubserver.flood;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FloodData {
	static final String TIME = "2026/07/01 08:00:00";
	/** Rain stations: code, name, lat, lon, rain (mm). */
	private static final Object[][] RAIN = { { "R01", "玄武湖", 32.075, 118.795, 112.5 }, { "R02", "秦淮", 32.02, 118.79, 64.0 },
			{ "R03", "江宁", 31.95, 118.84, 31.5 }, { "R04", "浦口", 32.06, 118.63, 8.0 } };
	/** Water-level stations: code, name, lat, lon, level, warning level, guarantee level (m). */
	private static final Object[][] WATER = { { "W01", "下关", 32.09, 118.73, 9.10, 8.50, 10.10 },
			{ "W02", "秦淮新河", 31.98, 118.72, 8.80, 8.50, 8.70 }, { "W03", "金川河", 32.09, 118.76, 6.20, 7.00, 8.00 } };
	/** Standing-water points: id, road, lat, lon, depth (cm; below 0 offline), the camera watching it (CAMERAS). */
	private static final Object[][] FLOOD = { { 1, "中山北路", 32.08, 118.76, 35, "102" }, { 2, "龙蟠路", 32.07, 118.80, 12, "102" },
			{ 3, "应天大街", 32.01, 118.77, 0, "101" }, { 4, "汉中路", 32.04, 118.77, -1, "103" } };
	/** Material stores: id, name, lat, lon, contents. */
	private static final Object[][] MATERIAL = { { 1, "城北物资仓库", 32.09, 118.77, "编织袋2000条" }, { 2, "城南物资仓库", 32.00, 118.78, "救生衣300件" } };
	/** Dangerous sections: id, name, points ("lng,lat;..."). */
	private static final Object[][] DANGER = { { 1, "秦淮河左岸", "118.770,32.010;118.780,32.005;118.790,32.003" } };
	/** Duty areas: id, river reach, outline ("lng,lat;..."), centre. */
	private static final Object[][] DUTY = { { 1, "金川河段", "118.75,32.08;118.77,32.08;118.77,32.10;118.75,32.10;118.75,32.08", "118.76,32.09" } };
	/** Roads: name, sub-road, direction, speed (km/h). The same names are in res/raw/roadinfo.db. */
	private static final Object[][] ROADS = { { "中山路", "新街口-鼓楼", "北向", 42 }, { "中山路", "鼓楼-新街口", "南向", 22 },
			{ "汉中路", "新街口-汉中门", "西向", 9 } };
	/** Cameras: id, name, lat, lon, hls status. */
	private static final Object[][] CAMERAS = { { "101", "新街口", 32.0415, 118.7841, "1" }, { "102", "鼓楼", 32.0584, 118.7781, "1" },
			{ "103", "汉中门", 32.0437, 118.7632, "0" } };
	private static final Map<String, Integer> dayReport = new HashMap<String, Integer>();
	private static final Gson gson = new Gson();

	static synchronized String[] answer(String path, Map<String, String> q) {
		if (path.equals("/NJSWAPI/fangxun/getshuiwudata")) {
			return FloodServer.json(gson.toJson(ok(homeInfo())));
		} else if (path.startsWith("/NJSWAPI/Api/GetAllYuQinZhanInfo") || path.equals("/NJSWAPI/Api/GetAllCityYuQinZhanInfo")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Object[] r : RAIN) {
				list.add(map("STCD", r[0], "STNM", r[1], "LTTD", str(r[2]), "LGTD", str(r[3]), "RZVAL", str(r[4]), "JCTIME", TIME, "TJFW", "1h"));
			}
			return FloodServer.json(gson.toJson(ok(list)));
		} else if (path.startsWith("/NJSWAPI/Api/GetAllShuiWeiZhanInfo") || path.equals("/NJSWAPI/Api/GetAllCityShuiWeiZhanInfo")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Object[] w : WATER) {
				list.add(map("STCD", w[0], "STNM", w[1], "LTTD", str(w[2]), "LGTD", str(w[3]), "SWVAL", str(w[4]), "FAVAL", str(w[5]),
						"KVAL", str(w[6]), "STTP", "ZZ", "JCTIME", TIME));
			}
			return FloodServer.json(gson.toJson(ok(list)));
		} else if (path.equals("/NJSWAPI/Api/GetAllWaterPoint")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Object[] f : FLOOD) {
				list.add(map("jysid", f[0], "dlmc", f[1], "ntla", f[2], "elso", f[3], "depth", f[4], "jcsj", TIME, "cameraid", f[5]));
			}
			return FloodServer.json(gson.toJson(ok(list)));
		} else if (path.equals("/NJSWAPI/Api/GetAllWuZi")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Object[] m : MATERIAL) {
				list.add(map("ID", m[0], "CANGKUID", "CK" + m[0], "NAME", m[1], "LTTD", str(m[2]), "LGTD", str(m[3]), "CFL", m[4],
						"CREATETIME", TIME));
			}
			return FloodServer.json(gson.toJson(ok(list)));
		} else if (path.equals("/NJSWAPI/Api/GetAllXGXD") || path.equals("/NJSWAPI/Api/GetAllFXZeRen")) {
			boolean danger = path.endsWith("XGXD");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Object[] a : danger ? DANGER : DUTY) {
				list.add(danger ? map("ID", a[0], "Name", a[1], "Points", a[2], "CreateTime", TIME)
						: map("ID", a[0], "HeDuan", a[1], "DomainPoints", a[2], "CenterPoint", a[3], "CreateTime", TIME));
			}
			return FloodServer.json(gson.toJson(ok(list)));
		} else if (path.equals("/NJSWSSLK/DataInterface/GetZDGC_CameraAddress")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Object[] c : CAMERAS) {
				list.add(map("ID", c[0], "Camera_name", c[1], "lat", str(c[2]), "lng", str(c[3]), "hlsStatus", c[4], "Isl", "1",
						"outsideName", c[1], "GroupName", "重点工程", "dir", ""));
			}
			return FloodServer.json(gson.toJson(ok(list)));
		} else if (path.equals("/SSLKTest/DataInterface/YC_collectCameraName")) {
			// The cameras a user collected; this server keeps no collections, so the list is empty.
			return FloodServer.json(gson.toJson(ok(new ArrayList<Object>())));
		} else if (path.startsWith("/NJSWAPI/shuiwu/") || path.startsWith("/WaterMonitorAp/waterrainWX/")
				|| path.startsWith("/SSLKTest/TrafficDetails/")) {
			return new String[] { "200", "text/html", "<html><body><h3>" + path.substring(path.lastIndexOf('/') + 1)
					+ "</h3><p>" + q + "</p></body></html>" };
		} else if (path.equals("/SSLKTest/DataInterface/GetNewLastUpdateTime") || path.equals("/NJSWSSLK/DataInterface/GetNewLastUpdateTime")) {
			return FloodServer.json(gson.toJson(map("IsUpdate", "1", "CollectTime", TIME, "DisTime", TIME, "Status", "1")));
		} else if (path.equals("/SSLKTest/DataInterface/updataroadinfo") || path.equals("/NJSWSSLK/DataInterface/updataroadinfo")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Object[] r : ROADS) {
				int speed = (Integer) r[3];
				list.add(map("roadname1", r[0], "subroadname", r[1], "direct", r[2], "jamflag", speed >= 30 ? 1 : speed >= 15 ? 2 : 3,
						"speed", speed));
			}
			return FloodServer.json(gson.toJson(list));
		} else if (path.equals("/SSLKTest/DataInterface/Log_DayReportAdd")) {
			String name = String.valueOf(q.get("functionName"));
			dayReport.put(name, dayReport.containsKey(name) ? dayReport.get(name) + 1 : 1);
			return FloodServer.json(String.valueOf(dayReport.get(name)));
		} else if (path.endsWith("/DataInterface/GetZGDCameraAddress")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Object[] c : CAMERAS) {
				list.add(map("ID", c[0], "hlsStatus", c[4], "Isl", "1", "lng", str(c[3]), "lat", str(c[2]), "dir", "",
						"Camera_name", c[1], "outsideName", c[1], "GroupName", "路口"));
			}
			return FloodServer.json(gson.toJson(map("returnCode", "0", "msg", "", "list", gson.toJson(list))));
		} else if (path.contains("/DataInterface/YC_")) {
			// The play address of a camera; an offline or unknown camera has none.
			String id = q.get("cameraId");
			for (Object[] c : CAMERAS) {
				if (c[0].equals(id)) {
					boolean online = "1".equals(c[4]);
					return FloodServer.json(gson.toJson(map("returnCode", online ? "0" : "1", "camera", c[1],
							"outputAddress", online ? FloodServer.BASE + "/video/" + id + ".m3u8" : "null")));
				}
			}
			return FloodServer.json(gson.toJson(map("returnCode", "1", "camera", "", "outputAddress", "null")));
		}
		return FloodServer.notFound();
	}

	/** Rain, water and standing-water summaries, in the order the home screen reads them. */
	private static List<Map<String, Object>> homeInfo() {
		int heavy = 0, storm = 0, big = 0;
		for (Object[] r : RAIN) {
			double v = (Double) r[4];
			if (v >= 100) heavy++;
			else if (v >= 50) storm++;
			else if (v >= 25) big++;
		}
		int overWarning = 0, overGuarantee = 0;
		for (Object[] w : WATER) {
			double v = (Double) w[4];
			if (v >= (Double) w[6]) overGuarantee++;
			else if (v >= (Double) w[5]) overWarning++;
		}
		int deep = 0, shallow = 0, offline = 0;
		for (Object[] f : FLOOD) {
			int d = (Integer) f[4];
			if (d < 0) offline++;
			else if (d >= 30) deep++;
			else if (d > 0) shallow++;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(map("key1", str(RAIN.length), "key2", str(heavy), "key3", str(storm), "key4", str(big), "gettime", TIME));
		list.add(map("key1", str(WATER.length), "key2", str(overWarning), "key3", str(overGuarantee), "gettime", TIME));
		list.add(map("key1", str(FLOOD.length), "key2", str(deep), "key3", str(shallow), "key4", str(offline), "gettime", TIME));
		return list;
	}

	private static Map<String, Object> ok(Object data) {
		return map("status", 1, "data", data);
	}

	private static String str(Object o) {
		return String.valueOf(o);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
