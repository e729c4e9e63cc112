package com.ixlavik.intelligenceportal.utils.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.common.ConfigUpdater;
import com.ixlavik.intelligenceportal.model.BaseParseResponse;
import com.ixlavik.intelligenceportal.model.ParseResponse;
import com.ixlavik.intelligenceportal.model.ParseResponse1;
import com.ixlavik.intelligenceportal.model.WeatherIndexEntity;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Keeps the data every screen shares in step with the portal server: the module list, the
 * configuration, the weather and the version, and uploads the push ids. Each reply is stored here
 * (and in IpApplication's module map) and announced on the EventBus.
 */
public class DataSyncManager {

	/** Request codes (RequestSender.getUrlForType). */
	static final int MODULE_LIST = 2623;
	static final int CONFIG = 2981;
	static final int VERSION = 544;
	static final int WEATHER = 65539;
	static final int BIND_PUSH = 2935;

	public static DataSyncManager instance;

	public final Context context;
	public final RequestSender requestSender;
	public final ModuleState moduleState = new ModuleState();
	public WeatherState.WeatherSnapshot weatherState;

	public DataSyncManager(Context context) {
		this.context = context;
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onReply(msg.what, msg.obj);
			}
		};
		this.requestSender = new RequestSender(context, handler);
	}

	public static DataSyncManager getInstance() {
		if (instance == null) {
			instance = new DataSyncManager(IpApplication.getInstance());
		}
		return instance;
	}

	/** After a login or a new start: every shared piece again. */
	public void reloadAll() {
		queryModuleList(true);
		queryConfig();
		queryWeather();
		checkVersion();
	}

	/** The module list; without force a list already held is announced again instead. */
	public void queryModuleList(boolean force) {
		if (!force && !moduleState.entries.isEmpty()) {
			EventBus.getDefault().post(new ModuleState.ModuleUpdated());
			return;
		}
		requestSender.sendRequest(MODULE_LIST, new HashMap<String, String>(), true);
	}

	public void queryConfig() {
		PreferenceStore store = PreferenceStore.getInstance(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("guideUpId", store.getString("guideUpId"));
		params.put("configUpId", store.getString("configUpId"));
		params.put("versionUpId", store.getString("versionUpId"));
		params.put("plugUpId", store.getString("plugUpId"));
		requestSender.sendEncryptedRequest(CONFIG, params);
	}

	public void queryWeather() {
		requestSender.sendEncryptedRequest(WEATHER, new HashMap<String, String>());
	}

	public void checkVersion() {
		requestSender.sendEncryptedRequest(VERSION, new HashMap<String, String>());
		if (com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationWaitingActivity.getInstance() != null) {
			// the booking waiting screen waits for the hospital tables
			com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil.syncTables(context);
		}
	}

	/** Binds a push id (Baidu user and channel, or "jpush" and its registration id) to the user. */
	public void uploadUserInfo(String pushUserId, String channelId) {
		if (channelId == null || "".equals(channelId) || "null".equals(channelId)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", IpApplication.getInstance().getUserId_2());
		params.put("pushUserId", pushUserId);
		params.put("channelId", channelId);
		params.put("deviceType", "android");
		requestSender.sendEncryptedRequest(BIND_PUSH, params);
	}

	public void uploadChannelId(String registrationId) {
		uploadUserInfo("jpush", registrationId);
	}

	/** At logout: what belonged to the user is dropped. */
	public void clearCache() {
		moduleState.entries.clear();
		moduleState.map.clear();
		IpApplication.moduleMap.clear();
		weatherState = null;
	}

	void onReply(int what, Object obj) {
		try {
			switch (what) {
			case MODULE_LIST:
				if (obj instanceof ParseResponse1
						&& ((ParseResponse1) obj).getHeader().getRetStatus() == 0) {
					onModules(((CityModuleList) ((ParseResponse1) obj).getBody()).getModuleList());
				}
				break;
			case WEATHER:
				if (obj instanceof ParseResponse1
						&& ((ParseResponse1) obj).getHeader().getRetStatus() == 0) {
					WeatherState.WeatherSnapshot snapshot = new WeatherState.WeatherSnapshot();
					snapshot.weatherIndex = (WeatherIndexEntity) ((ParseResponse1) obj).getBody();
					weatherState = snapshot;
					EventBus.getDefault().post(new WeatherState.WeatherUpdated());
				}
				break;
			case CONFIG: {
				ParseResponse response = new BaseParseResponse().parseResponse(obj);
				if (response.getHeader().getRetStatus() == 0) {
					ConfigUpdater.getInstance(context).saveConfig(response.getBody());
					EventBus.getDefault().post(new ConfigState.ConfigUpdated());
				}
				break;
			}
			case VERSION: {
				ParseResponse response = new BaseParseResponse().parseResponse(obj);
				if (response.getHeader().getRetStatus() == 0) {
					JSONObject body = response.getBody();
					IpApplication.serverVersionCode = body.optDouble("curVersion", IpApplication.serverVersionCode);
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onModules(List<CityModuleEntity> modules) {
		if (modules == null) {
			return;
		}
		boolean changed = !moduleState.entries.keySet().equals(keysOf(modules).keySet());
		moduleState.entries.clear();
		moduleState.map.clear();
		IpApplication.moduleMap.clear();
		for (CityModuleEntity module : modules) {
			moduleState.entries.put(module.getKEY(), module);
			moduleState.map.put(module.getKEY(), module.getVALUE());
			IpApplication.moduleMap.put(module.getKEY(), module);
		}
		IpApplication.moduleList = modules;
		EventBus.getDefault().post(new ModuleState.ModuleUpdated());
		EventBus.getDefault().post(new Events.ModuleUpdated());
		if (changed) {
			EventBus.getDefault().post(new ModuleState.ModulesChangedEvent());
		}
		EventBus.getDefault().post(new SyncTask.SyncEvent());
	}

	private static Map<String, CityModuleEntity> keysOf(List<CityModuleEntity> modules) {
		Map<String, CityModuleEntity> keys = new LinkedHashMap<String, CityModuleEntity>();
		for (CityModuleEntity module : modules) {
			keys.put(module.getKEY(), module);
		}
		return keys;
	}

	/** The module list as last received: key to module, and key to its name. */
	public static class ModuleState {
		public final Map<String, CityModuleEntity> entries = new LinkedHashMap<String, CityModuleEntity>();
		public final Map<String, String> map = new LinkedHashMap<String, String>();

		/** A module list arrived. */
		public static class ModuleUpdated {
		}

		/** The modules offered are other than before. */
		public static class ModulesChangedEvent {
		}
	}

	public static class ConfigState {
		/** A configuration arrived and was saved. */
		public static class ConfigUpdated {
		}
	}

	public static class WeatherState {
		public static class WeatherSnapshot {
			public WeatherIndexEntity weatherIndex;
		}

		/** A weather snapshot arrived. */
		public static class WeatherUpdated {
		}
	}

	public static class Events {
		/** A module list arrived (home screen). */
		public static class ModuleUpdated {
		}
	}

	public static class SyncTask {
		/** A sync step finished: the user's modules may have changed. */
		public static class SyncEvent {
		}
	}
}
