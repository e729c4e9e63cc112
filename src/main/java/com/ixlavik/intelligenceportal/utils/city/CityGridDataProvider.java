package com.ixlavik.intelligenceportal.utils.city;

import android.content.Context;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The module tiles of the grids (city channel, wallet, module editor): the modules of the last module
 * list (IpApplication.moduleList) as CityMainName items, in list order.
 */
public final class CityGridDataProvider {

	private static CityGridDataProvider instance;

	private CityGridDataProvider() {
	}

	public static CityGridDataProvider getInstance() {
		if (instance == null) {
			instance = new CityGridDataProvider();
		}
		return instance;
	}

	/** The tiles are built from the module list on every call: nothing to prepare. */
	public static void init() {
		getInstance();
	}

	public static void prepare() {
		init();
	}

	/** Every module, as a tile. */
	public static List<CityMainName> getAllModules(Context context) {
		return getCityList("");
	}

	public static List<CityMainName> getModuleList(Context context) {
		return getAllModules(context);
	}

	public static List<CityMainName> getCityList(Context context) {
		return getCityList("");
	}

	/** The modules of that city class (CITYCLASSID); "" for all. */
	public static List<CityMainName> getCityList(String cityClassId) {
		List<CityMainName> list = new ArrayList<CityMainName>();
		for (CityModuleEntity module : new ArrayList<CityModuleEntity>(IpApplication.moduleList)) {
			if (cityClassId == null || cityClassId.length() == 0 || cityClassId.equals(module.getCITYCLASSID())) {
				list.add(toName(module));
			}
		}
		return list;
	}

	/** The modules of these keys, in key order; keys without a module are left out. */
	public static List<CityMainName> getModulesByKeys(Context context, List<String> keys) {
		List<CityMainName> list = new ArrayList<CityMainName>();
		for (String key : keys) {
			CityModuleEntity module = IpApplication.moduleMap.get(key);
			if (module != null) {
				list.add(toName(module));
			}
		}
		return list;
	}

	private static CityMainName toName(CityModuleEntity module) {
		CityMainName name = new CityMainName(module.getKEY(), R.drawable.city_webdefault, module.getVALUE());
		name.setMoudleUrl(module.getMOUDLEURL());
		name.setMoudlePicUrl(module.getMOUDLEPIC());
		name.setMoudleType(module.getMOUDLETYPE());
		name.setCityClassid(module.getCITYCLASSID());
		return name;
	}
}
