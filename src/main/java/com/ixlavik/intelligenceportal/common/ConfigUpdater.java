/*
 * Applies the server configuration response to local state. saveConfig compares each section's
 * update id with the one stored in PreferenceStore, saves changed sections as JSON strings, and
 * rebuilds the in-memory caches: IpApplication.configMap through loadConfigList,
 * PlugVersionCache.plugVersions through loadPlugVersions, and the ad images through
 * downloadAdImage. If a section is unchanged but its cache is empty, the cache is reloaded from
 * the stored copy through ConfigCache. Message 2984 on the handler feeds applyConfig, which writes
 * the ids and fills the ConfigCache lists straight from the response body.
 */
package com.ixlavik.intelligenceportal.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.activity.dialog.ProtocolUtils;
import com.ixlavik.intelligenceportal.model.ParseResponse1;
import com.ixlavik.intelligenceportal.model.city.config.Config;
import com.ixlavik.intelligenceportal.model.city.config.GuideConfig;
import com.ixlavik.intelligenceportal.model.city.config.PlugConfig;
import com.ixlavik.intelligenceportal.model.city.plug.PlugVersion;
import com.ixlavik.intelligenceportal.net.image.AdImageDownLoader;
import com.ixlavik.intelligenceportal.utils.LocationDistanceFilter;
import com.ixlavik.intelligenceportal.utils.plug.PlugVersionCache;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;
import com.ixlavik.intelligenceportal_extends.recorddb.UploadClientLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigUpdater
{
  private static ConfigUpdater instance;
  /**
   * The no-argument Handler constructor binds the handler to the Looper of the thread that first
   * builds the singleton, so messages are handled on that thread.
   */
  private Handler handler = new Handler()
  {
    @Override
    public final void handleMessage(Message message)
    {
      // Only message 2984 is acted on. A null obj and a non-zero retStatus both reach applyConfig
      // with success false, and there that does nothing.
      if (message.what == 2984) {
        if (message.obj != null)
        {
          ParseResponse1 response = (ParseResponse1)message.obj;
          if (response.getHeader().getRetStatus() == 0)
          {
            ConfigUpdater.this.applyConfig(message.what, response.getBody(), true);
            return;
          }
          ConfigUpdater.this.applyConfig(message.what, response.getBody(), false);
          return;
        }
        ConfigUpdater.this.applyConfig(message.what, "", false);
      }
    }
  };
  private Context context;
  
  private ConfigUpdater(Context context)
  {
    this.context = context;
  }
  
  /**
   * The context passed on the first call is kept for the whole process, and later calls ignore
   * their argument.
   */
  public static ConfigUpdater getInstance(Context context)
  {
    if (instance == null) {
      instance = new ConfigUpdater(context);
    }
    return instance;
  }
  
  /**
   * Works only when success is true and what is 2984. The result must then be a JSONObject, or the
   * cast throws out of the handler.
   */
  protected final void applyConfig(int what, Object result, boolean success)
  {
    if (success && what == 2984)
    {
      JSONObject response = (JSONObject)result;
      PreferenceStore.getInstance(this.context).put("", response.optString(""));
      PreferenceStore.getInstance(this.context).put("configUpId", response.optString("configUpId"));
      PreferenceStore.getInstance(this.context).put("versionUpId", response.optString("versionUpId"));
      PreferenceStore.getInstance(this.context).put("", response.optString(""));
      PreferenceStore.getInstance(this.context).put("cityUpdateId", response.optString("cityUpdateId"));
      PreferenceStore.getInstance(this.context).put("myUpdateId", response.optString("myUpdateId"));
      JSONArray configList = response.optJSONArray("ConfigList");
      // An absent or empty ConfigList leaves the current configMap untouched. A non-empty list
      // replaces the whole map, so keys missing from the new list are dropped.
      if ((configList != null) && (configList.length() != 0))
      {
        IpApplication.configMap = new HashMap<>();
        for (int index = 0; index < configList.length(); index++)
        {
          JSONObject item = configList.optJSONObject(index);
          Config config = new Config();
          config.setKey(item.optString("key"));
          config.setValue(item.optString("value"));
          IpApplication.configMap.put(item.optString("key"), config);
        }
      }
      JSONArray guideList = response.optJSONArray("guideList");
      if ((guideList != null) && (guideList.length() != 0))
      {
        // The list is cleared only when new entries arrive, so an empty guideList keeps the
        // earlier guides.
        ConfigCache.getInstance().guideList.clear();
        for (int index = 0; index < guideList.length(); index++)
        {
          JSONObject item = guideList.optJSONObject(index);
          GuideConfig guideConfig = new GuideConfig();
          guideConfig.setPicName(item.optString(""));
          guideConfig.setStartTime(item.optString("startTime"));
          guideConfig.setEndTime(item.optString("endTime"));
          ConfigCache.getInstance().guideList.add(guideConfig);
        }
      }
      JSONArray plugList = response.optJSONArray("plugList");
      if ((plugList != null) && (plugList.length() != 0))
      {
        ConfigCache.getInstance().plugList.clear();
        for (int index = 0; index < plugList.length(); index++)
        {
          JSONObject item = plugList.optJSONObject(index);
          PlugConfig plugConfig = new PlugConfig();
          plugConfig.setCurVersion(item.optString("curVersion"));
          plugConfig.setDownloadpath(item.optString("downloadpath"));
          plugConfig.setRemark(item.optString("remark"));
          plugConfig.setVersionName(item.optString("versionName"));
          plugConfig.setVersionPlug(item.optString("versionPlug"));
          ConfigCache.getInstance().plugList.add(plugConfig);
        }
      }
      JSONObject versionCt = response.optJSONObject("versionCt");
      if (versionCt != null)
      {
        // The fields are set on the existing VersionCt object, so anyone holding a reference to it
        // sees the new values.
        ConfigCache.getInstance().versionCt.setCurVersion(versionCt.optString("curVersion"));
        ConfigCache.getInstance().versionCt.setDownloadpath(versionCt.optString("downloadpath"));
        ConfigCache.getInstance().versionCt.setRemark(versionCt.optString("remark"));
        ConfigCache.getInstance().versionCt.setUpgradeFlag(versionCt.optString("upgradeFlag"));
      }
    }
  }
  
  public final void saveConfig(Object config)
  {
    try
    {
      new StringBuilder("-----saveConfig----").append(config);
      // Any exception, including a ClassCastException when config is not a JSONObject, goes to the
      // outer catch and skips every later section.
      JSONObject response = (JSONObject)config;
      PreferenceStore store = PreferenceStore.getInstance(this.context);
      // The ConfigList is saved and parsed only when configUpId is present and differs from the
      // stored id. For example, stored "12" and received "13" reload the map, while "12" against
      // "12" skips the list.
      if ((response.has("configUpId")) && (response.has("ConfigList")) && (!response.optString("configUpId").equals(store.get("configUpId"))))
      {
        store.put("configUpId", response.optString("configUpId"));
        store.put("ConfigList", response.optString("ConfigList"));
        loadConfigList(response.optJSONArray("ConfigList"));
      }
      else if (IpApplication.configMap.isEmpty())
      {
        try
        {
          ConfigCache.getInstance();
          // With an unchanged id but an empty configMap, the map is rebuilt from the stored
          // ConfigList string. The getInstance call before it only creates the singleton, because
          // the read is static.
          loadConfigList(ConfigCache.readConfigList(this.context));
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      if (response.has("privacyAgreement"))
      {
        String agreement = response.optString("privacyAgreement");
        JSONObject agreementJson = new JSONObject(agreement);
        // The agreement is stored with its enabled field forced to the string "false" before
        // ProtocolUtils checks it and the updated flag is set.
        agreementJson.put("enabled", "false");
        String agreementValue = agreementJson.toString();
        PreferenceStore.getInstance(this.context).put("privacyAgreement", agreementValue);
        ProtocolUtils.checkProtocol(this.context, agreementValue);
        ProtocolUtils.setConfigUpdated(true);
      }
      if ((response.has("")) && (response.has("guideList")))
      {
        new StringBuilder("----configupdated---g--new:").append(response.optString("")).append("old:").append(store.get("")).append("--size:").append(response.optJSONArray("guideList").length()).append("value:").append(response.optString("guideList"));
        // The guide list is saved only when its id changed, but downloadAdImage runs on every
        // response that carries the list.
        if (!response.optString("").equals(store.get("")))
        {
          store.put("", response.optString(""));
          store.put("guideList", response.optString("guideList"));
        }
        downloadAdImage(response.optString("guideList"));
      }
      if ((response.has("versionUpId")) && (response.has("versionCt")))
      {
        new StringBuilder("----configupdated---v--new:").append(response.optString("versionUpId")).append("old:").append(store.get("versionUpId")).append("--size:value:").append(response.optString("versionCt"));
        // The version info is only persisted here. ConfigCache.readVersionCt later parses this
        // stored string, and the in-memory ConfigCache.versionCt is not changed on this path.
        if (!response.optString("versionUpId").equals(store.get("versionUpId")))
        {
          store.put("versionUpId", response.optString("versionUpId"));
          store.put("versionCt", response.optString("versionCt"));
        }
      }
      // The plug list follows the same id rule as the ConfigList. Both branches return, so this is
      // the last section handled.
      if ((response.has("")) && (response.has("plugList")) && (!response.optString("").equals(store.get(""))))
      {
        store.put("", response.optString(""));
        store.put("plugList", response.optString("plugList"));
        loadPlugVersions(response.optJSONArray("plugList"));
        return;
      }
      else if (PlugVersionCache.plugVersions.isEmpty())
      {
        try
        {
          ConfigCache.getInstance();
          loadPlugVersions(ConfigCache.readPlugList(this.context));
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return;
        }
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
  }
  
  /**
   * Rebuilds configMap from an array of key/value objects. For the recognised keys it also saves
   * the value in PreferenceStore or hands it to the component that uses it. A null or empty array
   * changes nothing.
   */
  public static void loadConfigList(JSONArray configList)
  {
    try
    {
      if ((configList != null) && (configList.length() != 0))
      {
        // The new map is installed before the loop, so an exception partway through leaves it
        // partly filled. A key repeated later in the list overwrites the earlier Config.
        IpApplication.configMap = new HashMap<>();
        for (int index = 0; index < configList.length(); index++)
        {
          JSONObject item = configList.optJSONObject(index);
          Config config = new Config();
          String key = item.optString("key");
          String value = item.optString("value");
          config.setKey(key);
          config.setValue(value);
          IpApplication.configMap.put(item.optString("key"), config);
          // These checks are separate ifs, not else-if, so every key is compared against every
          // name, case-sensitively, and a repeated key repeats its side effect.
          if ("authLoginKey".equals(key)) {
            PreferenceStore.getInstance(IpApplication.getInstance()).put("authLoginKey", value);
          }
          if ("authOpenKey".equals(key)) {
            PreferenceStore.getInstance(IpApplication.getInstance()).put("authOpenKey", value);
          }
          if ("barCodeResultTimerInterval".equals(key)) {
            IpApplication.getInstance().saveNetConfig("barCodeResultTimerInterval", value);
          }
          if ("qrcodeOvertime".equals(key)) {
            IpApplication.getInstance().saveNetConfig("qrcodeOvertime", value);
          }
          if ("positionDistance".equals(key))
          {
            PreferenceStore.getInstance(IpApplication.getInstance()).put("positionDistance", value);
            LocationDistanceFilter.setDistanceThreshold(value);
          }
          if ("logUploadTime".equals(key))
          {
            PreferenceStore.getInstance(IpApplication.getInstance()).put("logUploadTime", value);
            UploadClientLog.loadDelayTimeStr(value);
          }
          if ("logUploadItems".equals(key))
          {
            PreferenceStore.getInstance(IpApplication.getInstance()).put("logUploadItems", value);
            RecordManager.loadSelectMaxNum(value);
          }
          if ("minlogUploadItems".equals(key))
          {
            PreferenceStore.getInstance(IpApplication.getInstance()).put("minlogUploadItems", value);
            RecordManager.loadSelectMinNum(value);
          }
          if ("createInfoUploadsFlag".equals(key))
          {
            PreferenceStore.getInstance(IpApplication.getInstance()).put("createInfoUploadsFlag", value);
            LocationDistanceFilter.setInfoUploadsFlag(value);
          }
          if ("FileDownload".equals(key))
          {
            // optString returns an empty string for a missing "value", so the path becomes empty
            // rather than null.
            AppConstants.fileDownloadPath = String.valueOf(value);
          }
          if ("keep_time".equals(key)) {
            PreferenceStore.getInstance(IpApplication.getInstance()).put("keep_time", value);
          }
          if ("privacyAgreement".equals(key)) {
            PreferenceStore.getInstance(IpApplication.getInstance()).put("privacyAgreement", value);
          }
        }
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
  }
  
  public final void downloadAdImage(String guideList)
  {
    try
    {
      // Nothing starts for null or an empty string. Every other call creates and starts a new
      // AdImageDownLoader.
      if ((guideList != null) && (guideList.length() > 0)) {
        new AdImageDownLoader(this.context, guideList).start();
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
  }
  
  public static void loadPlugVersions(JSONArray plugList)
  {
    try
    {
      // The map is replaced before parsing, so a null list leaves it empty and a bad entry leaves
      // it partly filled. Entries sharing a versionPlug keep the last one.
      PlugVersionCache.plugVersions = new HashMap<>();
      Gson gson = new Gson();
      int length = plugList.length();
      for (int index = 0; index < length; index++)
      {
        // Each element is read back as a string and mapped by Gson onto PlugVersion.
        PlugVersion plugVersion = gson.fromJson(plugList.optString(index), PlugVersion.class);
        PlugVersionCache.plugVersions.put(plugVersion.getVersionPlug(), plugVersion);
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
  }
}
