/*
 * Keeps the in-memory guide, plug and version configuration in a lazily created singleton that
 * ConfigUpdater.applyConfig fills. It also offers static readers that parse the JSON strings saved
 * under "ConfigList", "versionCt" and "plugList" in PreferenceStore. Each reader returns null
 * instead of throwing when parsing fails.
 */
package com.ixlavik.intelligenceportal.common;

import android.content.Context;

import com.ixlavik.intelligenceportal.model.city.config.GuideConfig;
import com.ixlavik.intelligenceportal.model.city.config.PlugConfig;
import com.ixlavik.intelligenceportal.model.city.config.VersionCt;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigCache
{
  private static ConfigCache instance;
  public List<GuideConfig> guideList = new ArrayList<>();
  public List<PlugConfig> plugList = new ArrayList<>();
  public VersionCt versionCt = new VersionCt();
  
  public static ConfigCache getInstance()
  {
    if (instance == null) {
      instance = new ConfigCache();
    }
    return instance;
  }
  
  public static JSONArray readConfigList(Context context)
  {
    JSONArray configList;
    try
    {
      // If the stored text is not a JSON array, the JSONException is caught and null is returned,
      // and ConfigUpdater.loadConfigList treats a null array as no data.
      configList = new JSONArray(PreferenceStore.getInstance(context).get("ConfigList"));
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      configList = null;
    }
    return configList;
  }
  
  public static JSONObject readVersionCt(Context context)
  {
    JSONObject versionCt;
    try
    {
      // This catch takes any Exception, not only JSONException, so every parse failure here also
      // yields null.
      versionCt = new JSONObject(PreferenceStore.getInstance(context).get("versionCt"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      versionCt = null;
    }
    return versionCt;
  }
  
  public static JSONArray readPlugList(Context context)
  {
    JSONArray plugList;
    try
    {
      // If null comes back, loadPlugVersions first resets its map to empty and then absorbs the
      // failure in its own catch.
      plugList = new JSONArray(PreferenceStore.getInstance(context).get("plugList"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      plugList = null;
    }
    return plugList;
  }
}
