/*
 * Turns a list of LocationInfo objects into a JSON array and posts it, wrapped in a map, to the
 * callback's main handler as a ResultPoster, which hands it to the listener.
 */
package com.ixlavik.intelligenceportal.utils.callback;

import com.ixlavik.intelligenceportal.model.LocationInfo;
import com.melridex.client.org.json.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拼装位置信息JSON数据的任务
 */
final class LocationUploadTask implements Runnable {

	final ResultCallback callback;

	final Object locations;

	LocationUploadTask(ResultCallback callback, Object locations) {
		this.callback = callback;
		this.locations = locations;
	}

	/**
	 * @see Runnable#run()
	 */
	@Override
	public final void run() {
		// Locations must be a List of LocationInfo; any other object fails this cast.
		List<LocationInfo> infos = (List<LocationInfo>) locations;

		Map result = new HashMap();
		JSONArray array = new JSONArray();
		for (int i=0; i<infos.size(); i++) {
			array.put(infos.get(i).toJsonObject());
		}
		System.out.println("----infos--success--"+infos.size());
		result.put("data", array);
		callback.mainHandler.post(new ResultPoster(this, result));
	}

}
