/*
 * Turns the server's configuration JSON into in-memory and persisted app state. onConfigReceived
 * compares each section's update id with the one kept in AppConfigStore. When they differ it
 * stores the raw section, parses the config list into IpApplication.configMap and parses the plug
 * list into PlugCache.plugVersions. When a section is absent and memory is still empty, it falls
 * back to lists kept by ConfigCache. handleResponse parses a whole response for one request code
 * into configMap and the ConfigCache guide, plug and version holders, while the other methods
 * print exceptions instead of rethrowing them.
 */
package com.ixlavik.intelligenceportal.config;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.model.city.config.Config;
import com.ixlavik.intelligenceportal.model.city.config.GuideConfig;
import com.ixlavik.intelligenceportal.model.city.config.PlugConfig;
import com.ixlavik.intelligenceportal.model.city.plug.PlugVersion;
import com.ixlavik.intelligenceportal.net.image.AdImageDownLoader;
import com.ixlavik.intelligenceportal.utils.plug.PlugCache;
import com.ixlavik.intelligenceportal_demo.template.AppConfigStore;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigManager {
	private Context context;

	private ConfigManager(Context context) {
		this.context = context;
	}

	private static ConfigManager instance;

	/**
	 * Created lazily without synchronization; the Context from the first call is kept for the life
	 * of the process, and later arguments are ignored.
	 */
	public static ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context);
		}
		return instance;
	}

	/**
	 * Only a successful response with request code 2984 does anything; failures and other codes
	 * are ignored. There is no try block, so a cast failure or a non-object list element throws to
	 * the caller after the ids and any lists parsed so far have already been updated.
	 */
	protected final void handleResponse(int requestCode, Object data, boolean isSuccess) {
		if (isSuccess) {
			switch (requestCode) {
			case 2984:
				System.out.println("----parseConfig-------");
				JSONObject jsonObject = (JSONObject) data;
				AppConfigStore store = AppConfigStore.getInstance(context);
				store.putString("", jsonObject.optString(""));
				// The update ids are stored before the lists are parsed, and only the ids are
				// kept, not the raw list text that onConfigReceived also saves.
				store.putString("configUpId", jsonObject.optString("configUpId"));
				store.putString("versionUpId", jsonObject.optString("versionUpId"));
				store.putString("", jsonObject.optString(""));
				store.putString("cityUpdateId", jsonObject.optString("cityUpdateId"));
				store.putString("myUpdateId", jsonObject.optString("myUpdateId"));
				JSONArray clJsonArray = jsonObject.optJSONArray("ConfigList");
				if (clJsonArray != null && clJsonArray.length() != 0) {
					Config config = null;
					// A fresh map replaces the old one only when ConfigList has entries, so an
					// absent or empty list leaves the previous map in place; a repeated key keeps
					// its last entry.
					IpApplication.configMap = new HashMap<String, Config>();
					for (int i = 0; i < clJsonArray.length(); i++) {
						JSONObject mJsonObject = clJsonArray.optJSONObject(i);
						config = new Config();
						config.setKey(mJsonObject.optString("key"));
						config.setValue(mJsonObject.optString("value"));
						IpApplication.configMap.put(mJsonObject .optString("key"), config);
					}
				}
				//广告页
				JSONArray gdJsonArray = jsonObject.optJSONArray("guideList");
				if (gdJsonArray != null && gdJsonArray.length() != 0) {
					GuideConfig guideConfig = null;
					// Cleared only when guideList has entries, so an empty or missing list keeps
					// the old guides, and the same holds for plugList below.
					ConfigCache.getInstance().guideConfigs.clear();
					for (int i = 0; i < gdJsonArray.length(); i++) {
						JSONObject mJsonObject = gdJsonArray.optJSONObject(i);
						guideConfig = new GuideConfig();
						guideConfig.setPicName(mJsonObject.optString(""));
						guideConfig.setStartTime(mJsonObject.optString("startTime"));
						guideConfig.setEndTime(mJsonObject.optString("endTime"));
						ConfigCache.getInstance().guideConfigs.add(guideConfig);
					}
				}
				//版本
				JSONArray plJsonArray = jsonObject.optJSONArray("plugList");
				if (plJsonArray != null && plJsonArray.length() != 0) {
					PlugConfig plugConfig = null;
					ConfigCache.getInstance().plugConfigs.clear();
					for (int i = 0; i < plJsonArray.length(); i++) {
						JSONObject mJsonObject = plJsonArray.optJSONObject(i);
						plugConfig = new PlugConfig();
						plugConfig.setCurVersion(mJsonObject.optString("curVersion"));
						plugConfig.setDownloadpath(mJsonObject.optString("downloadpath"));
						plugConfig.setRemark(mJsonObject.optString("remark"));
						plugConfig.setVersionName(mJsonObject.optString("versionName"));
						plugConfig.setVersionPlug(mJsonObject.optString("versionPlug"));
						ConfigCache.getInstance().plugConfigs.add(plugConfig);
					}
				}
				
				// versionConfig is updated field by field in place rather than replaced; optString
				// gives an empty string for any field missing from versionCt.
				JSONObject vcJsonObject = jsonObject.optJSONObject("versionCt");
				if (vcJsonObject != null) {
					ConfigCache.getInstance().versionConfig.setCurVersion(vcJsonObject.optString("curVersion"));
					ConfigCache.getInstance().versionConfig.setDownloadpath(vcJsonObject.optString("downloadpath"));
					ConfigCache.getInstance().versionConfig.setRemark(vcJsonObject.optString("remark"));
					ConfigCache.getInstance().versionConfig.setUpgradeFlag(vcJsonObject.optString("upgradeFlag"));
				}
				break;
			default:
				break;
			}
		}
	}

	private Handler handler = new ConfigHandler(this);

	/**
	 * Sections are handled in order: config, guide, version, plug. A failure inside a ConfigCache
	 * fallback is caught locally so later sections still run, but any other exception jumps to the
	 * outer catch and skips every remaining section.
	 */
	public final void onConfigReceived(Object data) {
		try {
			JSONObject jSONObject = (JSONObject) data;
			AppConfigStore appConfigStore = AppConfigStore.getInstance(this.context);
			
			if (jSONObject.has("configUpId") && jSONObject.has("ConfigList")) {
				// Example: with configUpId 5 stored and 6 incoming, it stores 6 and the raw list,
				// then rebuilds configMap; an incoming 5 changes nothing.
				if (!jSONObject.optString("configUpId").equals(
						appConfigStore.getString("configUpId"))) {
					appConfigStore.putString("configUpId",
							jSONObject.optString("configUpId"));
					appConfigStore.putString("ConfigList",
							jSONObject.optString("ConfigList"));
					parseConfigList(jSONObject.optJSONArray("ConfigList"));
				}
			} else if (IpApplication.configMap.isEmpty()) {
				try {
					ConfigCache.getInstance();
					parseConfigList(
							ConfigCache.loadConfigList(this.context));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (jSONObject.has("") && jSONObject.has("guideList")) {
				System.out.println("----configupdated---g--new:" + jSONObject.optString("") + "old:"
						+ appConfigStore.getString("") + "--size:" + jSONObject.optJSONArray("guideList").length()
						+ "value:" + jSONObject.optString("guideList"));
				if (!jSONObject.optString("").equals(
						appConfigStore.getString(""))) {
					appConfigStore.putString("",
							jSONObject.optString(""));
					appConfigStore.putString("guideList",
							jSONObject.optString("guideList"));
				}
				// Runs whenever the guide section is present, even when its id matches the stored
				// one, so each such response starts a new downloader.
				downloadAdImage(jSONObject.optString("guideList"));
			}

			// The version section is only stored here; unlike in handleResponse, it is not parsed
			// into ConfigCache.versionConfig.
			if (jSONObject.has("versionUpId") && jSONObject.has("versionCt")) {
				System.out.println("----configupdated---v--new:" + jSONObject.optString("versionUpId") + "old:"
						+ appConfigStore.getString("versionUpId") + "--size:"
						+ "value:" + jSONObject.optString("versionCt"));
				if (!jSONObject.optString("versionUpId").equals(
						appConfigStore.getString("versionUpId"))) {
					appConfigStore.putString("versionUpId",
							jSONObject.optString("versionUpId"));
					appConfigStore.putString("versionCt",
							jSONObject.optString("versionCt"));
				}
			}
			
			if (jSONObject.has("") && jSONObject.has("plugList")) {
				if (!jSONObject.optString("").equals(
						appConfigStore.getString(""))) {
					appConfigStore.putString("",
							jSONObject.optString(""));
					appConfigStore.putString("plugList",
							jSONObject.optString("plugList"));
					parsePlugList(jSONObject.optJSONArray("plugList"));
				}
			} else if (PlugCache.plugVersions.isEmpty()) {
				try {
					ConfigCache.getInstance();
					parsePlugList(ConfigCache
							.loadPlugList(context));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, so it serves both fresh server lists and lists loaded from ConfigCache. An absent or
	 * empty array leaves configMap untouched; otherwise a new map replaces it, and an element that
	 * throws leaves the new map holding only the entries before it.
	 */
	public final static void parseConfigList(JSONArray clJsonArray) {
		try {
			if (clJsonArray != null && clJsonArray.length() != 0) {
				IpApplication.configMap = new HashMap<String, Config>();
				Config config = null;
				for (int i = 0; i < clJsonArray.length(); i++) {
					JSONObject jSONObject = clJsonArray.optJSONObject(i);
					config = new Config();
					String key = jSONObject.optString("key");
					String value = jSONObject.optString("value");
					config.setKey(key);
					config.setValue(value);
					IpApplication.configMap.put(jSONObject.optString("key"),
							config);
					// Also persists authLoginKey through the application instance, because this
					// static method has no Context of its own.
					if ("authLoginKey".equals(key)) {
						AppConfigStore.getInstance(
								IpApplication.getInstance()).putString("authLoginKey",
								value);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null or empty text starts nothing; otherwise every call starts a new AdImageDownLoader on
	 * the raw guide list text.
	 */
	public final void downloadAdImage(String guideInfo) {
		try {
			if (guideInfo != null && guideInfo.length() > 0) {
				AdImageDownLoader curAdDownloader = new AdImageDownLoader(this.context, guideInfo);
				curAdDownloader.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final static void parsePlugList(JSONArray jsonArray) {
		try {
			// The map is replaced before the loop, so a null array, which throws at length(),
			// leaves plugVersions empty instead of keeping its old contents.
			PlugCache.plugVersions = new HashMap<String, PlugVersion>();
			Gson gson = new Gson();
			// Gson reads each element from its string form, and the result is keyed by its
			// versionPlug; a repeated versionPlug keeps the last entry.
			for (int i = 0, length = jsonArray.length(); i < length; ++i) {
				PlugVersion localPlugVersion = gson.fromJson(
						jsonArray.optString(i), PlugVersion.class);
				PlugCache.plugVersions.put(localPlugVersion.getVersionPlug(),
						localPlugVersion);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
