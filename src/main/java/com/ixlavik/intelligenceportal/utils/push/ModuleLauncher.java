/*
 * Opens app modules by id. It looks the id up in the application's module registry and passes the
 * module key to ModuleDispatcher, asking for verification when the module's verification flag is
 * "0". It also forwards push module keys to the dispatcher and reports whether an id is known.
 * Every method is static.
 */
package com.ixlavik.intelligenceportal.utils.push;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.utils.CrashLogger;
import com.ixlavik.intelligenceportal.utils.ModuleDispatcher;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;

public final class ModuleLauncher {

	private static ModuleLauncher instance = null;

	public static ModuleLauncher getInstance() {
		if (instance == null) {
			instance = new ModuleLauncher();
		}
		return instance;
	}

	public static void openModule(BaseActivity activity, String moduleId,
			int requestCode) {
		CityModuleEntity module = IpApplication.getInstance().getModule(
				moduleId);
		// An unknown id is ignored, and the caller gets no signal of it.
		if (module != null) {
			// Flag "0" maps to true for startVerification; any other value, null included, maps to
			// false.
			if ("0".equals(module.getISVERIFICATION())) {
				ModuleDispatcher.create(activity).startVerification(activity, true,
						module.getKEY(), requestCode);
			} else {
				ModuleDispatcher.create(activity).startVerification(activity, false,
						module.getKEY(), requestCode);
			}

		}
	}

	public static boolean openModuleIfExists(BaseActivity activity,
			String moduleId) {
		boolean flag = false;
		CityModuleEntity module = IpApplication.getInstance().getModule(
				moduleId);
		if (module != null) {
			if ("0".equals(module.getISVERIFICATION())) {
				ModuleDispatcher.create(activity).startVerification(activity, true,
						module.getKEY(), R.id.msg_layout);
			} else {
				ModuleDispatcher.create(activity).startVerification(activity, false,
						module.getKEY(), R.id.msg_layout);
			}

			// true only when the module was found and the dispatch call returned without throwing.
			flag = true;
		}

		return flag;
	}

	public static void setPushService(BaseActivity activity,
			String moduleKey) {
		// Dispatch failures are logged through CrashLogger and do not propagate.
		try {
			ModuleDispatcher dispatcher = ModuleDispatcher
					.create(activity);
			dispatcher.dispatchModule(moduleKey);
		} catch (Exception e) {
			CrashLogger.logCrash(e, activity,
					"push service switch function error");
		}
	}

	public static boolean isRegisteredModule(String moduleId) {
		boolean isTrue = false;
		try {
			// These fixed ids count as registered without consulting the synced module state.
			if ("login".equals(moduleId) || "logout".equals(moduleId)
					|| "regist".equals(moduleId) || "setting".equals(moduleId)
					|| "wosmrl".equals(moduleId) || "myfamily".equals(moduleId)
					|| "citychannel".equals(moduleId)
					|| "cstq".equals(moduleId) || "gjshao".equals(moduleId)) {
				isTrue = true;
			} else {
				isTrue = DataSyncManager.getInstance().moduleState
						.map.containsKey(moduleId);
			}
		} catch (Exception e) {
			// Any exception while reading the synced state yields false.
			isTrue = false;
		}

		return isTrue;
	}
	
}
