// Part of the server replacement (see FloodServer): the bus server. Its lines, stations and buses
// are a small seed held here; answers are computed from each query, and the route searches a user
// runs are kept as that user's history.
package stubserver.flood;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BusData {
	/** Lines: id, name, up direction, then stations as name, lat, lon. */
	private static final Object[][] LINES = {
			{ "L1", "1路", "火车站方向", "新街口", 32.0415, 118.7841, "鼓楼", 32.0584, 118.7781, "玄武门", 32.0707, 118.7866, "火车站", 32.0893, 118.7973 },
			{ "L2", "2路", "夫子庙方向", "鼓楼", 32.0584, 118.7781, "珠江路", 32.0500, 118.7828, "大行宫", 32.0430, 118.7920, "夫子庙", 32.0201, 118.7887 },
			{ "L33", "33路", null, "新街口", 32.0415, 118.7841, "张府园", 32.0340, 118.7800, "中华门", 32.0085, 118.7760 } };
	/** Buses: equipment id, line id, lat, lon. */
	private static final Object[][] BUSES = { { "B101", "L1", 32.0590, 118.7785 }, { "B102", "L1", 32.0880, 118.7970 },
			{ "B201", "L2", 32.0450, 118.7900 } };
	private static final Map<String, List<Map<String, Object>>> history = new HashMap<String, List<Map<String, Object>>>();
	private static final Gson gson = new Gson();

	static synchronized String[] answer(String action, Map<String, String> q) {
		if (action.equals("/searchStation")) {
			String keyword = decode(q.get("keyword"));
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			for (Object[] line : LINES) {
				if (keyword.length() > 0 && ((String) line[1]).contains(keyword)) {
					info.put("lineId", line[0]);
					info.put("stats", stations(line, num(q.get("lat")), num(q.get("lon"))));
					break;
				}
			}
			return FloodServer.json(gson.toJson(info));
		} else if (action.equals("/nearStations")) {
			double lat = num(q.get("lat")), lon = num(q.get("lon"));
			Map<String, Map<String, Object>> near = new LinkedHashMap<String, Map<String, Object>>();
			for (Object[] line : LINES) {
				for (Map<String, Object> st : stations(line, lat, lon)) {
					if ((Integer) st.get("distance") <= 1000) {
						near.put((String) st.get("statName"), st);
					}
				}
			}
			return FloodServer.json(gson.toJson(near.values()));
		} else if (action.equals("/statMatch")) {
			String name = decode(q.get("name"));
			Map<String, Map<String, Object>> found = new LinkedHashMap<String, Map<String, Object>>();
			for (Object[] line : LINES) {
				for (int i = 3; i < line.length; i += 3) {
					if (name.length() > 0 && ((String) line[i]).contains(name)) {
						Map<String, Object> m = new LinkedHashMap<String, Object>();
						m.put("statName", line[i]);
						m.put("flag", 2);
						m.put("slat", line[i + 1]);
						m.put("slon", line[i + 2]);
						found.put((String) line[i], m);
					}
				}
			}
			return FloodServer.json(gson.toJson(found.values()));
		} else if (action.equals("/transit")) {
			return FloodServer.json(gson.toJson(transit(q)));
		} else if (action.equals("/hisCommonPlace")) {
			List<Map<String, Object>> list = history.get(q.get("userId"));
			return FloodServer.json(gson.toJson(list == null ? new ArrayList<Object>() : list));
		} else if (action.equals("/emptyCommonPlace")) {
			history.remove(q.get("userId"));
			return FloodServer.json("{\"status\":1}");
		} else if (action.equals("/lineStatReal")) {
			List<Map<String, Object>> buses = new ArrayList<Map<String, Object>>();
			for (Object[] bus : BUSES) {
				if (bus[1].equals(q.get("lineId"))) {
					Map<String, Object> location = new LinkedHashMap<String, Object>();
					location.put("lat", bus[2]);
					location.put("lon", bus[3]);
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("equId", bus[0]);
					m.put("evaluate", java.util.Collections.singletonMap("location", location));
					buses.add(m);
				}
			}
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("evaMaxDis", 500);
			info.put("busPredicts", buses);
			return FloodServer.json(gson.toJson(info));
		} else if (action.equals("/collectStations")) {
			return FloodServer.json("[]");
		} else if (action.equals("/map")) {
			return new String[] { "200", "text/html", "<html><body><div id=\"map\">" + q + "</div><script>"
					+ "function showStation(lat,lon,name){document.getElementById('map').innerText=name+' '+lat+','+lon;}"
					+ "</script></body></html>" };
		}
		return FloodServer.notFound();
	}

	/** Plans on one line that passes both named stations, start before end. */
	private static List<Map<String, Object>> transit(Map<String, String> q) {
		String from = decode(q.get("sname")), to = decode(q.get("ename"));
		List<Map<String, Object>> plans = new ArrayList<Map<String, Object>>();
		for (Object[] line : LINES) {
			int a = -1, b = -1;
			for (int i = 3; i < line.length; i += 3) {
				if (line[i].equals(from)) a = i;
				if (line[i].equals(to)) b = i;
			}
			if (a > 0 && b > a) {
				int stops = (b - a) / 3;
				Map<String, Object> leg = new LinkedHashMap<String, Object>();
				leg.put("lineName", line[1]);
				leg.put("startStat", from);
				leg.put("endStat", to);
				leg.put("stopNum", stops);
				Map<String, Object> plan = new LinkedHashMap<String, Object>();
				plan.put("schema", line[1]);
				plan.put("transfer", 0);
				plan.put("totalStop", stops);
				plan.put("totalTime", stops * 3);
				plan.put("steps", java.util.Collections.singletonList(leg));
				plans.add(plan);
			}
		}
		String user = q.get("userId");
		if (user != null && user.length() > 0) {
			Map<String, Object> h = new LinkedHashMap<String, Object>();
			h.put("startPlace", from);
			h.put("endPlace", to);
			h.put("startFlag", (int) num(q.get("sflag")));
			h.put("startLat", num(q.get("slat")));
			h.put("startLon", num(q.get("slon")));
			h.put("endFlag", (int) num(q.get("eflag")));
			h.put("endLat", num(q.get("elat")));
			h.put("endLon", num(q.get("elon")));
			if (!history.containsKey(user)) history.put(user, new ArrayList<Map<String, Object>>());
			history.get(user).add(0, h);
		}
		return plans;
	}

	private static List<Map<String, Object>> stations(Object[] line, double lat, double lon) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 3; i < line.length; i += 3) {
			Map<String, Object> st = new LinkedHashMap<String, Object>();
			st.put("statId", line[0] + "-" + (i / 3));
			st.put("statName", line[i]);
			st.put("lat", line[i + 1]);
			st.put("lon", line[i + 2]);
			st.put("distance", (int) Math.round(distance(lat, lon, (Double) line[i + 1], (Double) line[i + 2])));
			list.add(st);
		}
		return list;
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6378137.0 * Math.asin(Math.sqrt(h));
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String decode(String b64) {
		if (b64 == null) return "";
		try {
			return new String(java.util.Base64.getDecoder().decode(b64), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
