/*
 * Sends named analytics events with small JSON payloads to AppLog, and starts the AppLog SDK after
 * a permission request whose outcome does not change whether it starts. Most methods put their
 * arguments into a fresh JSONObject, pass it to onEventV3, and catch and print any exception, so a
 * tracking failure does not reach the caller. Several events take two calls: a setter or "pre"
 * method stores a value in a static field, and a later call reads it into the payload. The setter
 * must run first, or the event carries the field's old or default value. Module ids are turned
 * into a display name (VALUE) and a class id (CITYCLASSID) through IpApplication's module lookup.
 */
package com.ixlavik.intelligenceportal_extends;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.UriConfig;
import com.bytedance.applog.picker.Picker;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BytedanceInterface {
    public static final String TAG = "AppLog_TAG";
    /**
     * Module ids, layout type and module name stored by preSavePersonalityApp and read by
     * savePersonalityApp(); the list reference is kept as given, so changes the caller makes to it
     * before the save show up in the events.
     */
    static List<String> idList;
    static String layoutType;
    static String moduleName;
    /**
     * Pending launch-page click written by launchPageClick and consumed by lauchPageClick, which
     * sets both back to null after sending.
     */
    public static String launch_click_type;
    public static String launch_click_key;
    /**
     * Entry name used by the one-argument appClick; set through setAppClickEntryName and kept
     * until replaced, so later clicks reuse it.
     */
    public static String currentlickEntryName = "";
    /**
     * Written by openScanning and sent as QrCode_type by scanQrCodeSuccess.
     */
    private static String scannQrType = "";
    /**
     * Written by setCurrentPage and sent as page_name by the staff service, AI service and
     * feedback click events.
     */
    private static String currentPageName = "";
    /**
     * Null until preShareToChannelClick runs; JSONObject.put with a null value removes the key, so
     * page_name is then absent from shareToChannel_click.
     */
    private static String shareToChannelPageName;
    /**
     * Auth type recorded by registerAuthTypeClick so that the no-argument registerSuccess can
     * report it; empty string until a type is chosen.
     */
    private static String currentRegiestType = "";

    /**
     * Only stores the click; the launch_page_click event is sent later by lauchPageClick.
     */
    public static void launchPageClick(String click_type, String click_key) {
        try {
            launch_click_type = click_type;
            launch_click_key = click_key;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends launch_page_click at most once per stored click: nothing happens while
     * launch_click_type is null or empty. Both fields are reset after sending, so a second call
     * without a new launchPageClick sends nothing.
     */
    public static void lauchPageClick() {
        try {
            if (launch_click_type != null && !launch_click_type.equals("")) {
                // launch_click_key is used as a module id; a found module's VALUE becomes
                // topic_name, otherwise topic_name is sent as an empty string, so the event goes
                // out either way.
                CityModuleEntity cityModuleEntity = IpApplication.getInstance().getModule(launch_click_key);
                if(cityModuleEntity!=null){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("click_type",launch_click_type);
                    jsonObject.put("topic_name", cityModuleEntity.getVALUE());
                    onEventV3("launch_page_click", jsonObject);
                }else{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("click_type",launch_click_type);
                    jsonObject.put("topic_name",  "");
                    onEventV3("launch_page_click", jsonObject);
                }
                // Cleared only after the send; if building or sending the event throws, the fields
                // stay set and the next call tries again.
                launch_click_type = null;
                launch_click_key = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the permissions listed below, then runs init whether they are granted or denied, so
     * the SDK starts in either outcome once the request finishes.
     */
    public static void initWithPermissions(Application app) {
        try {
            String[] PERMISSIONS_INITIAL;
            // From Android 10 (API 29) READ_PHONE_STATE is left out of the request; older versions
            // ask for it as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                PERMISSIONS_INITIAL = new String[]{
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            } else {
                PERMISSIONS_INITIAL = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }
            // Both result callbacks run the initialization
            AndPermission.with(app)
                    .permission(PERMISSIONS_INITIAL)
                    .rationale(new Rationale() {
                        @Override
                        public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                            // Shows no rationale and continues the request straight away.
                            executor.execute();
                        }
                    })
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            init(app);
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            init(app);
                        }
                    })
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 登录成功
    public static void loginSuccess(String login_type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("login_type", login_type);
            onEventV3("login_success", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 注册按钮点击
    public static void registerButtonClick() {
        try {
            onEventV3("register_button_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 注册认证方式选择
    public static void registerAuthTypeClick(String auth_type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("auth_type", auth_type);
            // Stored before sending so a later registerSuccess() with no argument repeats this
            // auth type.
            currentRegiestType = auth_type;
            onEventV3("register_auth_type_click", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 注册成功
    public static void registerSuccess() {
        // Uses the last type from registerAuthTypeClick, or the empty string if none was chosen.
        registerSuccess(currentRegiestType);
    }

    public static void registerSuccess(String auth_type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("auth_type", auth_type);
            onEventV3("register_success", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 首页广告位点击
    public static void homepagBannerClick(String list_id, String topic_id) {
        try {
            // Unlike lauchPageClick, no event is sent at all when topic_id matches no module.
            CityModuleEntity cityModuleEntity = IpApplication.getInstance().getModule(topic_id);
            if(cityModuleEntity!=null){
                String topic_name = cityModuleEntity.getVALUE();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("list_id", list_id);
                jsonObject.put("topic_name", topic_name);
                onEventV3("homepage_banner_click", jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 首页应用更多按钮点击
    public static void homepageMoreappClick(String app_type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_type", app_type);
            onEventV3("homepage_moreapp_click", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the entry name for later one-argument appClick calls; it is not reset after use.
     */
    public static void setAppClickEntryName(String title) {
        currentlickEntryName = title;
    }


    // 应用点击
    public static void appClick(String app_id) {
        appClick(app_id, currentlickEntryName);
    }

    public static void appClick(String app_id, String title) {
        // When app_id matches no module, nothing is sent; otherwise app_name is the module's VALUE
        // and app_type its CITYCLASSID. This overload has no try/catch of its own, so an exception
        // from the lookup reaches the caller.
        CityModuleEntity cityModuleEntity = IpApplication.getInstance().getModule(app_id);
        if(cityModuleEntity!=null){
        String app_type  = cityModuleEntity.getCITYCLASSID();
        appClick(app_id, cityModuleEntity.getVALUE(), app_type, title);}
    }




    public static void appClick(String app_id, String app_name, String app_type, String title) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_id", app_id);
            jsonObject.put("app_name", app_name);
            jsonObject.put("app_type", app_type);
            jsonObject.put("click_entry_name", title);
            onEventV3("app_click", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void error(String title) {
    }

    // 应用搜索结果页展现
    public static void appSearchResultListView(String search_keywords, int search_result_num) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("search_keywords", search_keywords);
            // search_result_num is put as a JSON number, not a string; zero results are still
            // reported.
            jsonObject.put("search_result_num", search_result_num);
            onEventV3("app_search_result_list_view", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 应用搜索结果列表应用点击
    public static void appSearchResultListClick(String search_keywords, int search_result_num, String app_id, String app_name, String app_type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("search_keywords", search_keywords);
            jsonObject.put("search_result_num", search_result_num);
            jsonObject.put("app_id", app_id);
            jsonObject.put("app_name", app_name);
            jsonObject.put("app_type", app_type);
            onEventV3("app_search_result_list_click", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //个性化首页开关
    public static void personalityHomepageClick() {
        try {
            onEventV3("personality_homepage_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 预保存个性化应用
    public static void preSavePersonalityApp(String layout_type, String module_name, List<String> ids) {
        // Only records the values; nothing is sent until savePersonalityApp() runs.
        layoutType = layout_type;
        moduleName = module_name;
        idList = ids;
    }

    /**
     * Sends one save_personality_app event per stored id, in list order; a null or empty list
     * sends nothing. The stored values are not cleared, so calling again resends the same events.
     * For example, ids [a, b] where b matches no module give two events, b's with empty app_name
     * and app_type.
     */
    public static void savePersonalityApp() {
        if (idList != null && idList.size() > 0) {
            for (int i = 0; i < idList.size(); i++) {
                String id = idList.get(i);
                CityModuleEntity cityModuleEntity = IpApplication.getInstance().getModule(id);
                // Empty defaults keep the event going out when the id matches no module.
                String type = "";
                String name = "";
                if (cityModuleEntity != null) {
                    type = cityModuleEntity.getCITYCLASSID();
                    name = cityModuleEntity.getVALUE();
                }
                // module_name and layout_type are the stored ones, and app_name receives the
                // module's VALUE.
                savePersonalityApp(layoutType, moduleName, id, name, type);
            }
        }
    }

    // 保存个性化应用
    public static void savePersonalityApp(String layout_type, String module_name, String app_id, String app_name, String app_type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("layout_type", layout_type);
            jsonObject.put("module_name", module_name);
            jsonObject.put("app_id", app_id);
            jsonObject.put("app_name", app_name);
            jsonObject.put("app_type", app_type);
            onEventV3("save_personality_app", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取绿色积分
    public static void getGreenJifen(String get_method, String jifen_num) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("get_method", get_method);
            jsonObject.put("jifen_num", jifen_num);
            onEventV3("get_green_jifen", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void preShareToChannelClick(String pageName) {
        // Kept after use, so every later shareToChannelClick reports this page until it is
        // replaced.
        shareToChannelPageName = pageName;

    }

    // 分享到其他应用
    public static void shareToChannelClick(String channel_type) {
        // page_name comes from the last preShareToChannelClick, and may be absent, as noted on its
        // field.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page_name", shareToChannelPageName);
            jsonObject.put("channel_type", channel_type);
            onEventV3("shareToChannel_click", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //手机号认证操作
    public static void phoneAuthSuccess() {
        try {
            onEventV3("phone_auth_success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //银行卡认证成功
    public static void bankCardAuthSuccess() {
        try {
            onEventV3("bank_card_auth_success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //身份证认证成功
    public static void idCardAuthSuccess() {
        try {
            onEventV3("id_card_auth_success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //新增地址
    public static void createNewAddress(String if_myself, String region) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("if_myself", if_myself);
            jsonObject.put("region", region);
            onEventV3("create_new_address", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setCurrentPage(String pageName) {
        // Must be called when a page becomes current; the service and feedback click events below
        // report whatever page was set last.
        currentPageName = pageName;
    }

    //人工客服点击
    public static void staffServiceClick() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page_name", currentPageName);
            onEventV3("staff_service_click", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //AI客服点击
    public static void aiServiceClick() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page_name", currentPageName);
            onEventV3("ai_service_click", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //反馈点击
    public static void feedbackClick() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page_name", currentPageName);
            onEventV3("feedback_click", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openScanning(String title) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Stored before the event so a later scanQrCodeSuccess reports this entry name as the
            // QR code type.
            scannQrType = title;
            jsonObject.put("click_entry_name", title);
            onEventV3("open_scanning", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If openScanning never ran, QrCode_type is sent as the empty string; after one scan the old
     * type is reused until openScanning is called again.
     */
    public static void scanQrCodeSuccess() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("QrCode_type", scannQrType);
            onEventV3("scan_QrCode_success", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads a manifest meta-data entry of this app and returns it through toString, so numeric or
     * boolean values come back as text. Returns null when the key is absent, the app has no
     * metadata, or the package lookup throws NameNotFoundException.
     */
    public static String getMetaDataValue(Context context, String key) {
        String str = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if ((applicationInfo != null) && (applicationInfo.metaData != null)) {
                Object object = applicationInfo.metaData.get(key);
                if (object != null)
                    str = object.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static void init(Application app) {
        try {
            // Channel may be null if the manifest has no APPLOG_CHANNEL entry.
            String channel = getMetaDataValue(app, "APPLOG_CHANNEL");
            // The build_type_isdebug boolean resource chooses between the two app ids.
            String appid = app.getResources().getBoolean(R.bool.build_type_isdebug)?"YOUR_DEBUG_APP_ID":"YOUR_RELEASE_APP_ID";
            InitConfig config = new InitConfig(appid,channel);
            config.setUriConfig(0);
            // Empty lambda: the SDK's log messages and throwables are discarded.
            config.setLogger((msg, t) -> {});
            config.setPicker(new Picker(app, config));
            config.setAbEnable(true);

            UriConfig uc ;
            uc= UriConfig.createByDomain("https://applog.example:8443",null);
            config.setUriConfig(uc);
            config.setAutoStart(true);
            AppLog.init(app, config);
            // Extra header fields for AppLog; setHeaderInfo takes a HashMap, hence the raw map and
            // the cast.
            Map map = new HashMap();
            map.put("level", 8);
            map.put("gender", "female");
            AppLog.setHeaderInfo((HashMap)map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the id straight to AppLog with no check for null or empty.
     */
    public static void setUserUniqueID(String userUniqueID) {
        AppLog.setUserUniqueID(userUniqueID);
    }

    /**
     * Sends a sample play_video event twice, once with parameters and once without.
     */
    public static void onEventV3Test() {
        //2 添加自定义事件
        JSONObject params = new JSONObject();
        try {
            params.put("video_title", "Lady Gaga on Oscar");
            params.put("duration", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3("play_video", params);
        AppLog.onEventV3("play_video");
    }


    /**
     * Each tracking method above ends in this overload or the JSONObject one below.
     */
    public static void onEventV3(String eventName) {
        AppLog.onEventV3(eventName);
    }

    public static void onEventV3(String eventName,
                                 JSONObject params) {
        new StringBuilder("-----onEventV3--").append(eventName).append(" params:").append(params);
        AppLog.onEventV3(eventName, params);
    }


    /**
     * Copies the map into a JSONObject key by key before sending; values stay strings. Any
     * exception, including one from a null map, is caught and the event is not sent.
     */
    public static void onEventV3(String eventName,
                                 Map<String, String> params) {
        try {
            Iterator<String> keys = params.keySet().iterator();
            JSONObject params_new = new JSONObject();
            while (keys.hasNext()) {
                String key = keys.next();
                params_new.put(key, params.get(key));
            }
            AppLog.onEventV3(eventName, params_new);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
