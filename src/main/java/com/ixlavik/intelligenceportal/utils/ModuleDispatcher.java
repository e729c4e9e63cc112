/*
 * Routes a module key chosen in the UI to the screen, plugin, external component or network
 * request that serves it, then turns the server's replies into further navigation. A caller builds
 * the dispatcher through create with a host activity, and dispatchModule runs a fixed chain for
 * each key. The chain is: protocol prompt, scan and wallet special cases, the reserved-page check,
 * the guide screen, server-configured web modules, and then a long per-key branch. Keys that need
 * server data send a request through netClient; replies arrive on responseHandler, which reads the
 * header status and passes the body to handleResult. There, currentModule, set during dispatch,
 * picks the screen. Verification results arrive separately on verifyHandler, which looks up the
 * title that startVerification stored under the same code.
 */
package com.ixlavik.intelligenceportal.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.CityPublicBikeActivity;
import com.ixlavik.intelligenceportal.activity.city.EmergencyTreatmentActivity;
import com.ixlavik.intelligenceportal.activity.city.IdQueryActivity;
import com.ixlavik.intelligenceportal.activity.city.NJZXWebActivity;
import com.ixlavik.intelligenceportal.activity.city.QuerySameNameActivity;
import com.ixlavik.intelligenceportal.activity.city.blood.BloodRecordMainActivity;
import com.ixlavik.intelligenceportal.activity.city.citymedicine.MedicineMainActivity;
import com.ixlavik.intelligenceportal.activity.city.docreport.DocReportMainActivity;
import com.ixlavik.intelligenceportal.activity.city.docreport.DocReportTipActivity;
import com.ixlavik.intelligenceportal.activity.city.flight.FlightMainActivity;
import com.ixlavik.intelligenceportal.activity.city.newgynj.GynjTabActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationConfirmActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationWaitingActivity;
import com.ixlavik.intelligenceportal.activity.dialog.ProtocolUtils;
import com.ixlavik.intelligenceportal.activity.family.HelpActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElectricActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElectricBindActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElectricListActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.gas.NewGasBindActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.gas.NewGasListActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterBindActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterListActivity;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.my.calendar.CalendarActivity;
import com.ixlavik.intelligenceportal.activity.my.fund.NewFundMainActivity;
import com.ixlavik.intelligenceportal.activity.my.license.LicenseListActivity;
import com.ixlavik.intelligenceportal.activity.my.mobile.MobileBillActivity;
import com.ixlavik.intelligenceportal.activity.my.social.SocialMain;
import com.ixlavik.intelligenceportal.activity.my.traffic.CarAddActivity;
import com.ixlavik.intelligenceportal.activity.my.traffic.CarInfoActivity;
import com.ixlavik.intelligenceportal.activity.my.traffic.CarListActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.MyWalletActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.MyWalletNewActivity;
import com.ixlavik.intelligenceportal.activity.newregister.RegisterTypeNewActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.WebActivity;
import com.ixlavik.intelligenceportal.activity.setting.news.SettingMainActivity;
import com.ixlavik.intelligenceportal.activity.tool.swipe.SwipeMainActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.components.UnCompletedDialog;
import com.ixlavik.intelligenceportal.model.BaseParseResponse;
import com.ixlavik.intelligenceportal.model.ParseResponse;
import com.ixlavik.intelligenceportal.model.ParseResponse1;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerMain;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterAccountList;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterInfo;
import com.ixlavik.intelligenceportal.model.my.main.GasListMain;
import com.ixlavik.intelligenceportal.model.my.main.MeNewEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.net.NetEncryptUtil;
import com.ixlavik.intelligenceportal.utils.plug.PluginManager2;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal.view.elecsocialcard.SocialCard;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_demo.TransitActivity;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_extends.MelridexInterface;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;
import com.ixlavik.zxing.client.android.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opens app modules by their key and handles the network responses
 * that belong to those modules.
 */
public final class ModuleDispatcher {
    /**
     * Host activity given to create. It is the context for every Intent built here, the one that
     * starts every screen and logs use, and the owner passed to netClient.
     */
    BaseActivity activity;
    /**
     * Key of the latest dispatch that got past the protocol check. handleResult case 2915 reads it
     * when the reply arrives, not when the request was sent. If another key is dispatched before
     * the reply, that reply follows the newer key.
     */
    private String currentModule;
    /**
     * Most recently created dispatcher; each call to create overwrites it.
     */
    private static ModuleDispatcher instance;

    /**
     * Built once in the constructor around responseHandler, so the reply to every sendRequest made
     * here is delivered to that handler.
     */
    private final RequestSender netClient;

    /**
     * Last gas list received for request type 2943; it stays here after the screen is opened.
     */
    private GasListMain gasList;

    /**
     * Last water account list received for request type 509; it stays here after the screen is
     * opened.
     */
    private WaterAccountList waterAccountList;

    private final boolean enabled = true;

    /**
     * Set to null at the start of every dispatch that passes the protocol check; no method in this
     * class assigns it any other value.
     */
    private Handler pendingHandler;

    /**
     * Cleared together with pendingHandler on each dispatch; it holds an EmptyHolder, which
     * carries no data.
     */
    private EmptyHolder pendingPlugin;

    /**
     * Cleared when dispatch reaches the per-key branches, after the web-module check fails.
     */
    String pendingModuleKey;

    /**
     * Field initializers run before this body, so responseHandler already exists when it is handed
     * to the RequestSender; the request sender gets the application context, while navigation uses
     * the activity itself.
     */
    private ModuleDispatcher(BaseActivity activity) {
        this.activity = activity;
        netClient = new RequestSender(activity.getApplicationContext(), responseHandler, activity);
    }

    /**
     * Starts a verification for one module. The title must be stored under verifyCode1 before the
     * request goes out, so that verifyHandler can map the reply back to that module.
     */
    public final void startVerification(BaseActivity activity,
                                  boolean is2GTip, String title, int verifyCode1) {
        // The application keeps this handler, so the verification result is posted to this
        // dispatcher's verifyHandler rather than to the caller.
        IpApplication.getInstance().setVerifyHandler(verifyHandler);
        // A second verification with the same code replaces the earlier title; entries are never
        // removed in this class.
        moduleTitles.put(verifyCode1, title);
        VerifyManager.getInstance(activity).requestVerify(
                is2GTip, title, verifyCode1);
    }

    /**
     * Verification code to module title, written by startVerification and read by verifyHandler
     * using msg.what as the key.
     */
    private Map<Integer, String> moduleTitles = new HashMap<Integer, String>();

    /**
     * Handles a finished verification. The grid flag is always set first. The service switch
     * happens only when a non-empty title was stored for msg.what, so an unknown code changes the
     * flag and nothing else.
     */
    private Handler verifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            IpApplication.getInstance().setVERIFY_BLNSHOWGRID(true);
            int code1 = msg.what;
            String title = moduleTitles.get(code1);
            if(title != null && !title.equals("")) {
                ModuleNavigator.getInstance().reportAndSwitchService(activity, title);
            }
        }
    };

    /**
     * Has no members; it serves only as the type of pendingPlugin.
     */
    public static final class EmptyHolder {

    }

    /**
     * Each call builds a new dispatcher with its own RequestSender and makes it the shared
     * instance, so replies to earlier requests still go to the older dispatcher's handler.
     */
    public static ModuleDispatcher create(BaseActivity activity) {
        instance = new ModuleDispatcher(activity);
        return instance;
    }

    /**
     * 导服判断
     */
    private boolean showGuardIfNeeded(String moduleKey) {
        // Shows the guide screen instead of the module when the module entry asks for a guide. It
        // returns true only when HelpActivity was started, so callers can stop there.
        BaseActivity cur = activity;
        // A real-name state of "0" never shows the guide, whatever the module entry says.
        if (IpApplication.getInstance().getRealNameState().equals("0")) {
            return false;
        }
        // An empty id means no guide. A missing entry, an entry without the guide flag, or a
        // flagged entry whose MODULEID is empty all end in false.
        String needGuardModuleId = "";
        String needGuardModuleName = "";

        CityModuleEntity item = IpApplication.getInstance().getModule(moduleKey);
        if (item != null && item.isNeedGuard()) {
            needGuardModuleId = item.getMODULEID();
            needGuardModuleName = item.getVALUE();
        }
        if (!needGuardModuleId.equals("")) {
            Intent intent = new Intent(activity, HelpActivity.class);
            intent.putExtra("moduleid", needGuardModuleId);
            intent.putExtra("title", needGuardModuleName);
            cur.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens a module whose configuration says it is a web page. The entry comes from
     * DataSyncManager's module state, not from IpApplication, and a key missing from that map
     * returns false so dispatch goes on.
     */
    private boolean openWebModule(String moduleKey) {
        CityModuleEntity entity = null;
        if (DataSyncManager.getInstance().moduleState.entries
                .containsKey(moduleKey)) {
            entity = DataSyncManager.getInstance().moduleState.entries
                    .get(moduleKey);

            // Concatenating with "" turns the type into text whether it is a number or a string;
            // for example, a type of 2 becomes "2" and opens the web screen, while any other type
            // returns false.
            if (!"2".equals("" + entity.getMOUDLETYPE()))
                return false;
            String url = entity.getMOUDLEURL();
            String key = entity.getKEY();
            String title = entity.getVALUE();
            Intent intent = new Intent(this.activity, MoudleWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("key", key);
            this.activity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Handles the four scan keys, which share one CaptureActivity setup and differ only in the tab
     * they open, plus "yzfwallet" for a real-name state of "0". Returning false sends the key on
     * through the rest of dispatchModule.
     */
    private boolean handleSpecialModule(String moduleKey) {
        if ("scan_index".equals(moduleKey) || "scan_payCode".equals(moduleKey)
                || "scan_socialCard".equals(moduleKey)
                || "dzsbk".equals(moduleKey)) {
            Intent intent = new Intent(this.activity, CaptureActivity.class);
            intent.putExtra("title", "扫一扫");
            intent.putExtra("description", "将二维码放框内，即可自动扫描");
            intent.putExtra("textcolor",
                    activity.getResources().getColor(R.color.color_new_tool));

            // The social card data is read as a JSON string cached in PreferenceStore under this
            // key.
            String path = "cityzencardnew";
            String socialCard = PreferenceStore.getInstance(activity).getValue(
                    path);

            intent.putExtra("realnamestate",
                    IpApplication.getInstance().getRealNameState());
            // If the cached value is not JSON or has no socialData array, the exception is caught,
            // no images are preloaded and hascitycard stays unset.
            try {
                JSONObject json = new JSONObject(socialCard);
                JSONArray array = json.optJSONArray("socialData");
                // Each card's three images are preloaded before the scanner opens, and empty image
                // fields are skipped; for example, a card with only socialImg set preloads one
                // image.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    String img = item.optString("socialImg");
                    String back = item.optString("bankImage");
                    String second = item.optString("telephoneImage");
                    if(second != null && !second.equals("")) {
                        SocialCard.preloadImage(second);
                    }
                    if (back != null && !back.equals("")) {
                        SocialCard.preloadImage(back);
                    }
                    if(img != null && !img.equals("")) {
                        SocialCard.preloadImage(img);
                    }
                }
                // The flag is set only when the array has at least one card, and it decides below
                // whether the social card tab may open.
                if (array.length() > 0) {
                    intent.putExtra("hascitycard", true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // All three scanner tabs use request code 1111, so the activity's result callback
            // tells them apart only by what the scanner returns.
            if ("scan_index".equals(moduleKey)) {
                intent.putExtra("tabindex", 0);
                activity.startActivityForResult(intent, 1111);
                return true;
            } else if ("scan_payCode".equals(moduleKey)) {
                intent.putExtra("tabindex", 1);
                activity.startActivityForResult(intent, 1111);
                return true;
            } else if ("scan_socialCard".equals(moduleKey)
                    || "dzsbk".equals(moduleKey)) {
                // Without a cached card, "scan_socialCard" does nothing and "dzsbk" falls back to
                // the "wddzsbk" web module; both still return true, so dispatch stops.
                if (intent.getBooleanExtra("hascitycard", false)) {
                    intent.putExtra("tabindex", 2);
                    this.activity.startActivityForResult(intent, 1111);
                } else {
                    if ("dzsbk".equals(moduleKey)) {
                        this.openWebModule("wddzsbk");
                    }
                }
                return true;
            }
        } else if ("yzfwallet".equals(moduleKey)) {
            // The wallet opens here only for a real-name state of "0". Any other state returns
            // false and lets the general chain decide.
            if ("0".equals(IpApplication.getInstance().getRealNameState())) {
                RecordManager.getInstance(activity).addModuleInOrOut(true,
                        "yzfwallet", "", "");
                activity.startActivity(new Intent(activity,
                        MyWalletNewActivity.class));
                activity.logUse("yzfwallet");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the key was taken, which includes branches that only show a toast, a
     * dialog or nothing at all. It returns false only when no branch matches or a branch chooses
     * false, so the caller can handle the key itself.
     */
    public final boolean dispatchModule(String moduleKey) {

        // When ProtocolUtils reports true, dispatch stops before any reset below, so currentModule
        // still holds the previous key.
        if(ProtocolUtils.showProtocolWithOpenModule(moduleKey)) {
            return true;
        }

        // Per-dispatch state is reset before routing, so leftovers from an earlier key cannot
        // affect this one.
        ProtocolUtils.setCurrentModuleKey(null);
        pendingPlugin = null;
        currentModule = moduleKey;

        pendingHandler = null;

        // A special module clears the extra open-module parameters, so they are not applied to the
        // next module opened.
        if (handleSpecialModule(moduleKey)) {
            IpApplication.getInstance().clearOpenModuleExtraParams();
            return true;
        }

        // Keys that ModuleNavigator does not report as reserved end here as handled, without
        // logging and without reaching any branch below.
        if (!ModuleNavigator.getInstance().isReservedPage(moduleKey)) {
            return true;
        }

        // Use is logged before the guide check, so an attempt that ends on the guide screen is
        // still counted.
        activity.logUse(moduleKey);
        if (showGuardIfNeeded(moduleKey)) {
            IpApplication.getInstance().clearOpenModuleExtraParams();
            return true;
        }

        // A configured web module wins over the per-key branches: a key whose entry has type "2"
        // opens MoudleWebActivity and never reaches its own branch.
        if (openWebModule(moduleKey)) {
            return true;
        } else {

            pendingModuleKey = null;

            // "login" and "logout" share the full sign-out sequence: record, drop the token,
            // finish this activity, set the loginout flag, stop the XMPP service, close other
            // activities, blank stored credentials, open LoginActivity and reset the in-memory
            // user.
            if ("login".equals(moduleKey) || "logout".equals(moduleKey)) {

                RecordManager.getInstance(activity).addLogin("logout", "退出");
                NetEncryptUtil.clearToken2();
                RegisterPrefs.flagX = false;

                activity.logUse("logout");
                activity.finish();
                // commit writes synchronously, so the loginout flag is stored before any other
                // screen is started.
                SharedPreferences sp = activity.getSharedPreferences("spName",
                        activity.MODE_PRIVATE);
                sp.edit().putInt("loginout", 1).commit();
                IpApplication.getInstance().stopXmppService();
                IpApplication.getInstance().killOtherActivities(LoginActivity.getInstance());

                // The session key and every password key are blanked in one commit, so no stored
                // credential remains when LoginActivity starts.
                SharedPreferences.Editor ed;
                ed = sp.edit();
                ed.putString(AppConstants.sessionLoginKey, "");
                ed.putString("password", "");
                ed.putString(AppConstants.passwordKey, "");
                ed.putString(AppConstants.password3Key, "");
                ed.putString(AppConstants.password4Key, "");
                ed.commit();
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);

                // The in-memory user is reset after LoginActivity is started: empty user id,
                // real-name state "2" and an empty role flag.
                IpApplication.getInstance().setUserId("");
                IpApplication.getInstance().setRealNameState("2");
                IpApplication.getInstance().setIsRoleAuth("");

            } else if ("regist".equals(moduleKey)) {
                // flagH is cleared before the registration screen opens.
                RegisterPrefs.getInstance(activity).flagH = false;
                Intent intent = new Intent(activity, RegisterTypeNewActivity.class);
                activity.startActivity(intent);
            } else if ("setting".equals(moduleKey)) {
                Intent intent = new Intent(activity, SettingMainActivity.class);
                activity.startActivity(intent);

            } else if ("myfamily".equals(moduleKey)) {
                // "myfamily" and "citychannel" differ only in the key stored on VoiceSynthesizer
                // before NewMainActivity is brought to the front.
                VoiceSynthesizer.getInstance().currentText = moduleKey;
                Intent intent = new Intent(
                        activity, NewMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                activity.startActivity(intent);

            } else if ("citychannel".equals(moduleKey)) {
                VoiceSynthesizer.getInstance().currentText = moduleKey;
                Intent intent = new Intent(
                        activity, NewMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                activity.startActivity(intent);

            } else if ("wogjj".equals(moduleKey)) {//我的公积金
                // The guide check is repeated here, and a shown guide stops the branch before the
                // fund screen opens.
                if(showGuardIfNeeded(moduleKey)) {
                    return true;
                }
                RecordManager.getInstance(activity).addModuleInOrOut(true, "wogjj", "", "");
                // An empty fund balance still opens the fund screen, but with nodata set to "1".
                String fundbalance = IpApplication.getInstance().getFundBalance();
                if (!fundbalance.equals("")) {
                    Intent intent = new Intent(activity, NewFundMainActivity.class);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, NewFundMainActivity.class);
                    intent.putExtra("nodata", "1");
                    activity.startActivity(intent);
                }

            } else if ("wojzcx".equals(moduleKey)) {//驾照积分查询
                // handleResult case 2915 opens the licence screen for this key's answer when
                // currentModule is still "wojzcx".
                showGuardIfNeeded(moduleKey);
                // The key is not passed with the request; the reply's screen depends only on
                // currentModule when handleResult runs.
                netClient.sendRequest(2915, new HashMap<String, String>(), false);
            } else if ("woclwz".equals(moduleKey)) {//车辆违章
                // Same request as "wojzcx"; handleResult uses currentModule "woclwz" to choose the
                // car list or the add-car screen.
                showGuardIfNeeded(moduleKey);
                netClient.sendRequest(2915, new HashMap<String, String>(), false);
            } else if ("wosbcx".equals(moduleKey)) {
                showGuardIfNeeded(moduleKey);
                // handleResult case 2904 opens the insurance screen, or says it is not bound
                Map<String, String> params = new HashMap<String, String>();
                // The social insurance query sends the stored id number as its only parameter.
                params.put("idNumber", IpApplication.getInstance().getIdNumber());
                netClient.sendRequest(2904, params, false);
            } else if ("wosmrl".equals(moduleKey)) {
                // Here, as in the branches below, a shown guide ends the dispatch before the usage
                // record is written.
                if(showGuardIfNeeded(moduleKey)) {
                    return true;
                }
                RecordManager.getInstance(activity).addModuleInOrOut(true, "wosmrl", "", "");
                Intent intent = new Intent(activity, CalendarActivity.class);
                activity.startActivity(intent);

            } else if ("wosmyx".equals(moduleKey)) {
                if(showGuardIfNeeded(moduleKey)) {
                    return true;
                }
                RecordManager.getInstance(activity).addModuleInOrOut(true, "wosmyx", "", "");
                MelridexInterface.openMelriDex(activity);

            } else if ("jiasfcx".equals(moduleKey)) {
                if(showGuardIfNeeded(moduleKey)) {
                    return true;
                }
                RecordManager.getInstance(activity).addModuleInOrOut(true, "jiasfcx", "", "");
                // The Identifying extra is the only difference between the "jiasfcx", "jiadfcx"
                // and "jiarqfcx" branches.
                Intent intent = new Intent(activity, TransitActivity.class);
                intent.putExtra("Identifying", "sf");
                activity.startActivity(intent);
            } else if ("jiadfcx".equals(moduleKey)) {
                // This key checks the real-name state directly instead of using the guide. Any
                // state but "0" does nothing and still returns true.
                if(IpApplication.getInstance().getRealNameState().equals("0")){
                    RecordManager.getInstance(activity).addModuleInOrOut(true, "jiadfcx", "", "");
                    Intent intent = new Intent(activity, TransitActivity.class);
                    intent.putExtra("Identifying", "df");
                    activity.startActivity(intent);
                }
            } else if ("jiarqfcx".equals(moduleKey)) {
                if(showGuardIfNeeded(moduleKey)) {
                    return true;
                }
                RecordManager.getInstance(activity).addModuleInOrOut(true, "jiarqfcx", "", "");
                Intent intent = new Intent(activity, TransitActivity.class);
                intent.putExtra("Identifying", "rq");
                activity.startActivity(intent);
            } else if ("jiaqxz".equals(moduleKey)) {

            } else if ("jiasqfw".equals(moduleKey)) {

            } else if ("jiaykq".equals(moduleKey)) {

            } else if ("jiaznjj".equals(moduleKey)) {

            } else if ("jiajk".equals(moduleKey)) {
                // The reply to request 2915 opens this module's configured web page through the
                // "jiajk" case in handleResult.
                showGuardIfNeeded(moduleKey);
                netClient.sendRequest(2915, new HashMap<String, String>(), false);
            } else if ("cstq".equals(moduleKey)) {

            } else if ("cs3ddh".equals(moduleKey)) {
                // "cs3ddh" and "cs_rbh" launch the same plugin with identical arguments.
                PluginManager2 manager = new PluginManager2(activity);
                manager.launchPlugin(manager, activity, activity.getSupportFragmentManager(), "Portal3dNav_Apkplug", "pd", "com.softwareexpo3d", "com.softwareexpo3d");
            } else if ("cshbcx".equals(moduleKey)) {//航班查询
                RecordManager.getInstance(activity).addModuleInOrOut(true, "cshbcx", "", "");
                Intent intent = new Intent(activity, FlightMainActivity.class);
                activity.startActivity(intent);

            } else if ("cshc".equals(moduleKey)) {

            } else if ("csxqcx".equals(moduleKey)) {

            } else if ("csdt".equals(moduleKey)) {

            } else if ("cszxc".equals(moduleKey)) {//自行车
                RecordManager.getInstance(activity).addModuleInOrOut(true, "cszxc", "", "");
                Intent intent = new Intent(activity, CityPublicBikeActivity.class);
                activity.startActivity(intent);

            } else if ("csbmrx".equals(moduleKey)) {

            } else if ("csbmts".equals(moduleKey)) {

            } else if ("csrdgz".equals(moduleKey)) {

            } else if ("cstmcx".equals(moduleKey)) {//同名查询
                RecordManager.getInstance(activity).addModuleInOrOut(true, "cstmcx", "", "");
                Intent intent = new Intent(activity, QuerySameNameActivity.class);
                activity.startActivity(intent);

            } else if ("csxxue".equals(moduleKey)) {//献血
                RecordManager.getInstance(activity).addModuleInOrOut(true, "csxxue", "", "");
                Intent intent = new Intent(activity, BloodRecordMainActivity.class);
                activity.startActivity(intent);

            } else if ("cssslk".equals(moduleKey)) {
                RecordManager.getInstance(activity).addModuleInOrOut(true, "cssslk", "", "");
                Intent intent = new Intent();
                // The target activity is named by a string inside this app's package context, and
                // receives the user id and the stored verify token.
                ComponentName comp = new ComponentName(activity, "com.dalravia.fangxun.MainActivity");
                intent.setComponent(comp);
                intent.putExtra("userId", IpApplication.getInstance().getUserId_2());
                intent.putExtra("token", IpApplication.getInstance().getSPData("verifyToken"));
                activity.startActivity(intent);

            } else if ("cs_gjcx".equals(moduleKey)) {

                RecordManager.getInstance(activity).addModuleInOrOut(true, "cs_gjcx", "", "");
                Intent  intent = new Intent();
                ComponentName comp = new ComponentName(activity, "com.dorvilix.traffic.app.activity.TrafficSearchActivity");
                intent.setComponent(comp);
                intent.putExtra("userId", IpApplication.getInstance().getUserId_2());
                intent.putExtra("userName", IpApplication.getInstance().getUserName());
                intent.putExtra("serialNo", IpApplication.getInstance().getTelPhone());
                intent.putExtra("token", IpApplication.getInstance().getSPData("verifyToken"));
                activity.startActivity(intent);
                // Module verification is requested after the traffic search screen has been
                // started.
                VerifyManager.getInstance(activity).verifyModule("cs_gjcx");

            } else if ("cs_rbh".equals(moduleKey)) {
                PluginManager2 manager = new PluginManager2(activity);
                manager.launchPlugin(manager, activity, activity.getSupportFragmentManager(), "Portal3dNav_Apkplug", "pd", "com.softwareexpo3d", "com.softwareexpo3d");
            } else if ("cs120".equals(moduleKey)) {//120急救
                Intent intent = new Intent(activity, EmergencyTreatmentActivity.class);
                activity.startActivity(intent);
            } else if ("csxjbg".equals(moduleKey)) {
                RecordManager.getInstance(activity).addModuleInOrOut(true, "csxjbg", "", "");
                // The tip screen keeps showing while isNext is empty or "0". For example, the
                // first open stores "0" and shows the tip, and only a different stored value opens
                // the report list.
                String isNext = (String) PreferenceUtil.getValue(activity, "String", "isNext");
                if(TextUtils.isEmpty(isNext)) {
                    PreferenceUtil.putValue(activity, "isNext", "0");
                    Intent intent = new Intent(activity, DocReportTipActivity.class);
                    activity.startActivity(intent);
                } else {
                    if("0".equals(isNext)) {
                        Intent intent = new Intent(activity, DocReportTipActivity.class);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, DocReportMainActivity.class);
                        activity.startActivity(intent);
                    }
                }
            } else if ("yyghnew".equals(moduleKey)) {//预约挂号
                // Any state but "0" opens the guide with a fixed module id of "28"; the default
                // title is replaced by moduleMap's VALUE when the key is present.
                if(!"0".equals(IpApplication.getInstance().getRealNameState())){//非实名
                    Intent intent = new Intent(activity, HelpActivity.class);
                    String key="yyghnew";
                    String needGuardModuleId = "28";
                    String needGuardModuleName = "预约挂号";
                    if (IpApplication.moduleMap.containsKey(key)) {
                        needGuardModuleName = IpApplication.moduleMap.get(key).getVALUE();
                    }
                    intent.putExtra("moduleid", needGuardModuleId);
                    intent.putExtra("title", needGuardModuleName);
                    activity.startActivity(intent);
                }else{
                    //判断为实名
                    RecordManager.getInstance(activity).addModuleInOrOut(true, "yyghnew", "", "");

                    boolean isOpen = false;

                    // Booking opens only when config "is_yygh_ok" is exactly "1"; a missing key or
                    // any other value shows the waiting screen.
                    if (IpApplication.configMap.containsKey("is_yygh_ok")
                            && "1".equals(IpApplication.configMap.get("is_yygh_ok").getValue())) {
                        isOpen = true;
                    }


                    if (isOpen) {
                        String alertmsg = "";
                        // When open, an alert text in the config routes to the confirm screen,
                        // which receives it; without that key the waiting screen is shown even
                        // though booking is open.
                        if (IpApplication.configMap.containsKey("yygh_alert_content")) {
                            alertmsg = IpApplication.configMap.get("yygh_alert_content").getValue();
                            Intent intent = new Intent(activity, ReservationConfirmActivity.class);
                            intent.putExtra("alertmsg", alertmsg);
                            activity.startActivity(intent);
                        } else {
                            activity.startActivity(new Intent(activity,
                                    ReservationWaitingActivity.class));
                        }
                    } else {
                        activity.startActivity(new Intent(activity,
                                ReservationWaitingActivity.class));
                    }
                }
            } else if ("csnysty".equals(moduleKey)) {

            } else if ("csybyp".equals(moduleKey)) {
                RecordManager.getInstance(activity).addModuleInOrOut(true, "csybyp", "", "");
                Intent intent = new Intent(activity, MedicineMainActivity.class);
                activity.startActivity(intent);
            } else if ("csyg".equals(moduleKey)) {
                // Only a state other than "0" shows the prompt; state "0" does nothing and the
                // dispatch still returns true.
                if (!"0".equals(IpApplication.getInstance().getRealNameState())) {//非实名
                    Toast.makeText(activity, "请先登录或者注册", Toast.LENGTH_LONG).show();
                }
            } else if ("gjshao".equals(moduleKey)) {// 扫一扫
                RecordManager.getInstance(activity).addModuleInOrOut(true, "gjshao", "", "");
                // Unlike the scan keys in handleSpecialModule, this scanner sets flagB, hides the
                // bottom bar and uses request code 0.
                RegisterPrefs.flagB = true;
                Intent intent = new Intent(activity, CaptureActivity.class);
                intent.putExtra("realnamestate", IpApplication.getInstance().getRealNameState());
                intent.putExtra("showbottom", false);
                intent.putExtra("title", "扫一扫");
                intent.putExtra("description", "将二维码放框内，即可自动扫描");
                intent.putExtra("textcolor", activity.getResources().getColor(R.color.color_new_tool));
                activity.startActivityForResult(intent, 0);
                activity.logUse("gjshao");
            } else if ("gjpai".equals(moduleKey)) {// 拍一拍
                // Shows a dialog in place of a screen; the dispatch still counts as handled.
                UnCompletedDialog dialog = UnCompletedDialog.newInstance("拍一拍");
                dialog.show(activity.getSupportFragmentManager(), "UnCompletedDialog");

            } else if ("gjsha".equals(moduleKey)) {
                RecordManager.getInstance(activity).addModuleInOrOut(true, "gjsha", "", "");
                Intent intent = new Intent(activity, SwipeMainActivity.class);
                activity.startActivity(intent);
                activity.logUse("gjsha");
            } else if ("cssfzcx".equals(moduleKey)) {
                RecordManager.getInstance(activity).addModuleInOrOut(true, "cssfzcx", "", "");
                Intent intent = new Intent(activity, IdQueryActivity.class);
                activity.startActivity(intent);
            } else if ("csiytx".equals(moduleKey)) {
                PluginManager2 manager = new PluginManager2(activity);
                manager.launchPlugin(manager, activity, activity.getSupportFragmentManager(), "NJL", "njl", "com.jshx.mynj", "com.jshx.mynj");
            } else if ("yoggtjz".equals(moduleKey)) {

            } else if ("yogjpb".equals(moduleKey)) {// 奖牌榜
                // The medal, schedule and information pages each read their URL from configMap; a
                // missing key sends an empty URL to WebActivity.
                Intent intent = new Intent(activity, WebActivity.class);
                String url = "";
                if (IpApplication.getInstance().configMap
                        .containsKey("jpburl")) {
                    url = IpApplication.getInstance().configMap
                            .get("jpburl").getValue();

                }
                intent.putExtra("url", url);
                intent.putExtra("title", "奖牌榜");
                activity.startActivity(intent);
            } else if ("yogjsrc".equals(moduleKey)) {// 竞赛日程
                Intent intent = new Intent(activity, WebActivity.class);
                String url = "";
                if (IpApplication.getInstance().configMap
                        .containsKey("jsrcurl")) {
                    url = IpApplication.getInstance().configMap
                            .get("jsrcurl").getValue();

                }
                intent.putExtra("url", url);
                intent.putExtra("title", "竞赛日程");
                activity.startActivity(intent);
            } else if ("yogmocxx".equals(moduleKey)) {// 保障信息
                Intent intent = new Intent(activity, WebActivity.class);
                String url = "";
                if (IpApplication.getInstance().configMap
                        .containsKey("mocxxurl")) {
                    url = IpApplication.getInstance().configMap
                            .get("mocxxurl").getValue();

                }
                intent.putExtra("url", url);
                intent.putExtra("title", "保障信息");
                activity.startActivity(intent);
            } else if ("yogqacxx".equals(moduleKey)) {
                // "yogqacxx" and "yogwhhd" return false on purpose, so the caller handles them.
                return false;
            } else if ("yogqagw".equals(moduleKey)) {
                PluginManager2 manager = new PluginManager2(activity);
                manager.launchExternalApp(manager, activity, activity.getSupportFragmentManager(), "YOGProj", "com.gfound.oyplatform.app.ProjOnline", "com.gfound.oyplatform.app");
            } else if ("yogqasx".equals(moduleKey)) {
                // This gate tests for a state other than "2", not equality with "0" as most
                // branches do.
                if (!"2".equals(IpApplication.getInstance().getRealNameState())) {//登录
                    PluginManager2 manager = new PluginManager2(activity);
                    manager.launchExternalApp(manager, activity, activity.getSupportFragmentManager(), "Bodybuilding", "com.ixlavik.bodybuilding.activity.login.IntentActivity", "com.ixlavik.bodybuilding");
                } else {
                    Toast.makeText(activity, "请先登录或者注册", Toast.LENGTH_SHORT).show();
                }
            } else if ("yogwhhd".equals(moduleKey)) {
                return false;
            } else if ("yogcgjk".equals(moduleKey)) {
                PluginManager2 manager = new PluginManager2(activity);
                // The usage record is written before the state check, so it is also written when
                // only the guide opens.
                RecordManager.getInstance(activity).addModuleInOrOut(true, "yogcgjk", "", "");
                // State "2" opens the guide with module id "48" and a title taken from moduleMap
                // when present; any other state launches the SiteMonitor plugin.
                if ("2".equals(IpApplication.getInstance().getRealNameState())) {
                    Intent intent = new Intent(activity,
                            HelpActivity.class);
                    String name = "主干道监控";
                    String code = "48";
                    if (IpApplication.moduleMap.containsKey("yogcgjk")) {
                        name = IpApplication.moduleMap.get("yogcgjk").getVALUE();
                    }
                    intent.putExtra("moduleid", code);
                    intent.putExtra("title", name);
                    activity.startActivity(intent);
                } else {
                    manager.launchPlugin(manager, activity, activity.getSupportFragmentManager(), "SiteMonitor", "sm", "com.cstor.test.MainActivity", PluginManager2.sitemonitorPackage);
                }


            } else if ("csgynj".equals(moduleKey)) {
                RecordManager.getInstance(activity).addModuleInOrOut(true, "csgynj", "", "");
                activity.startActivity(new Intent(activity,
                        GynjTabActivity.class));

            } else if ("csbmtsweb".equals(moduleKey)) {
                RecordManager.getInstance(activity).addModuleInOrOut(true, "csbmtsweb", "", "");
                Intent intent = new Intent(activity, NJZXWebActivity.class);
                String url = "";
                // A missing "bmts_url" entry sends an empty URL to the web screen.
                if (IpApplication.configMap.containsKey("bmts_url")) {
                    url = IpApplication.configMap.get("bmts_url").getValue();
                }
                intent.putExtra("url", url);
                intent.putExtra("title", "南京资讯");
                activity.startActivity(intent);

            } else if ("cs_flood".equals(moduleKey)) {
                RecordManager.getInstance(activity).addModuleInOrOut(true, "cs_flood", "", "");
                Intent intent = new Intent();
                // Same hand-off as "cssslk", with a different target activity and a logUse after
                // the start.
                ComponentName comp = new ComponentName(activity, "com.dalravia.fangxun.FangxunLoginActivity");
                intent.setComponent(comp);
                intent.putExtra("userId", IpApplication.getInstance().getUserId_2());
                intent.putExtra("token", IpApplication.getInstance().getSPData("verifyToken"));
                activity.startActivity(intent);
                activity.logUse("cs_flood");

            } else if ("cs_etyy".equals(moduleKey)) {
                RecordManager.getInstance(activity).addModuleInOrOut(true, "cs_etyy", "", "");
                PluginManager2.placeholder();
                activity.logUse("cs_etyy");

            } else if ("cs_gzq".equals(moduleKey)) {
                RecordManager.getInstance(activity).addModuleInOrOut(true, "cs_gzq", "", "");
                PluginManager2.openMainTab(activity);
                activity.logUse("cs_gzq");

            } else if ("wowallet".equals(moduleKey)) {//我的钱包
                RecordManager.getInstance(activity).addModuleInOrOut(true, "wowallet", "", "");
                activity.startActivity(new Intent(activity,
                        MyWalletActivity.class));
                activity.logUse("wowallet");
            } else {
                return false;
            }
        }
        // Every branch that reaches here, the empty ones included, counts as handled.
        return true;
    }

    /**
     * Opens a module's web page from IpApplication's module list whatever the module type. Unlike
     * openWebModule it also logs use with the module key, and an unknown code does nothing.
     */
    public final void openModuleWeb(String moduleCode) {
        CityModuleEntity entity = IpApplication.getInstance().getModule(moduleCode);
        if (entity != null) {
            String key = entity.getKEY();
            String url = entity.getMOUDLEURL();
            String title = entity.getVALUE();
            Intent intent = new Intent(activity, MoudleWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("key", key);
            activity.startActivity(intent);
            activity.logUse(key);
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler responseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 4:
                case 509:
                case 2914:
                case 2915:
                case 2916:
                case 2917:
                case 2927:
                case 2943: {
                    // A null reply object counts as a failure, so handleResult returns without
                    // opening anything.
                    if (msg.obj != null) {
                        ParseResponse1 custObj = (ParseResponse1) msg.obj;
                        if (custObj.getHeader().getRetStatus() == 0) {
                            handleResult(msg.what, custObj.getBody(), true);
                        } else {
                            handleResult(msg.what, custObj.getBody(), false);
                        }

                    } else {
                        handleResult(msg.what, "", false);
                    }

                    break;
                }
                // The 504 reply is parsed, but handleResult is never called for it.
                case 504: {
                    // the response is parsed, but no further action follows
                    BaseParseResponse parseResponse = new BaseParseResponse();
                    ParseResponse response;
                    try {
                        LogUtil.debug("sdfsf", "mHandler msg.obj=" + msg.obj);
                        response = parseResponse
                                .parseResponse(msg.obj);
                        int state = response.getHeader().getRetStatus();
                        String message = response.getHeader().getRetMessage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // These two codes get the same treatment as the group above.
                case 1024:
                case 1500: {
                    if (msg.obj != null) {
                        ParseResponse1 custObj = (ParseResponse1) msg.obj;
                        if (custObj.getHeader().getRetStatus() == 0) {
                            handleResult(msg.what, custObj.getBody(), true);
                        } else {
                            handleResult(msg.what, custObj.getBody(), false);
                        }

                    } else {
                        handleResult(msg.what, "", false);
                    }

                    break;
                }

                // Codes not listed above, 2904 among them, are parsed here; any exception while
                // parsing is passed on as a failure with an empty body.
                default: {
                    BaseParseResponse parseResponse = new BaseParseResponse();
                    ParseResponse response;
                    try {
                        LogUtil.debug("sdfsf", "mHandler msg.obj=" + msg.obj);
                        response = parseResponse
                                .parseResponse(msg.obj);

                        int state = response.getHeader().getRetStatus();
                        if (state == 0) {
                            handleResult(msg.what, response.getBody(), true);
                        } else {
                            handleResult(msg.what, response.getBody(), false);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        handleResult(msg.what, "", false);
                    }
                    break;
                }

            }

        }

    };

    /**
     * Failed requests return at once, so no screen or message appears for them. Each case casts
     * the body to the type the parser gives for that request.
     */
    protected final void handleResult(int reqType, Object result, boolean success) {
        if (!success) {
            return;
        }

        switch (reqType) {
            case 2904:

                // The body for 2904 is a JSONObject, because it comes from the default parser
                // branch.
                JSONObject obj = (JSONObject) result;

                String isBind = obj.optString("isBind");
                String accountId = obj.optString("accountId");

                // Only isBind "2" shows the "not bound" toast. Any other value, including a
                // missing one that optString reads as "", opens the social insurance screen with
                // the bind state passed along.
                if (!"2".equals(isBind)) {
                    Intent intent = new Intent(activity
                            , SocialMain.class);
                    intent.putExtra("accountId", accountId);
                    intent.putExtra("socialBind", isBind);

                    activity.startActivity(intent);// 进入社保主页面
                } else {
                    Toast.makeText(activity , "社保暂未绑定 ！",
                            Toast.LENGTH_LONG).show();
                }
                break;

            case 509: {
                if (result != null) {

                    waterAccountList = (WaterAccountList) result;
                    // A list without details opens nothing.
                    if (waterAccountList == null || waterAccountList.getDetails() == null) {
                    } else {
                        // The detail count picks the screen: more than one opens the list, exactly
                        // one opens that account directly, and zero opens the bind screen.
                        if (waterAccountList.getDetails().size() > 1) {
                            Intent intent = new Intent(activity, NewWaterListActivity.class);

                            intent.putExtra("familyid", waterAccountList.getFamilyId());
                            activity.startActivity(intent);
                        } else if (waterAccountList.getDetails().size() == 1) {
                            // 如果是1个用户的话 就直接显示
                            WaterInfo bookAccount = (WaterInfo) waterAccountList.getDetails().get(0);
                            Intent intent = new Intent(activity, NewWaterActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            intent.putExtra("familyid", waterAccountList.getFamilyId());
                            intent.putExtra("info", bookAccount);
                            activity.startActivity(intent);
                        } else {
                            // 如果没有查询到用户 需要绑定按钮 进行绑定
                            Intent intent = new Intent(activity, NewWaterBindActivity.class);
                            intent.putExtra("familyid", waterAccountList.getFamilyId());
                            activity.startActivity(intent);
                        }
                    }
                }
                break;
            }

            case 2917: {
                // Opens the mobile bill screen whenever the request succeeds, without reading the
                // body.
                Intent intent = new Intent(activity, MobileBillActivity.class);
                activity.startActivity(intent);
                break;
            }

            case 2927: {
                if (result != null) {
                    PowerMain powerMain = (PowerMain) result;
                    if (powerMain != null) {
                        // The total count picks the screen: 0 opens the bind screen, 1 opens the
                        // single account identified by zhh, and any other count, such as 3, opens
                        // the list.
                        int totalCount = powerMain.getTotalCount();
                        if (totalCount == 0) {

                            Intent intent = new Intent(activity,
                                    ElectricBindActivity.class);
                            activity.startActivity(intent);

                        } else if (totalCount == 1) {

                            Intent intent = new Intent(activity, ElectricActivity.class);
                            intent.putExtra("zhh", powerMain.getZhh());
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity,
                                    ElectricListActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }
                break;
            }

            case 2943: {
                if (result != null) {
                    gasList = (GasListMain) result;
                    if (gasList != null) {
                        // A null fee list opens nothing; an empty list opens the bind screen with
                        // the family id.
                        if (gasList.getGasFeeList() != null) {
                            if (gasList.getGasFeeList().size() > 0) {
                                Intent intent = new Intent(
                                        activity,
                                        NewGasListActivity.class);
                                intent.putExtra("familyid", gasList.getFamilyId());
                                activity.startActivity(intent);
                            } else {//需要绑定
                                Intent intent = new Intent(activity, NewGasBindActivity.class);
                                intent.putExtra("familyid", gasList
                                        .getFamilyId());
                                activity.startActivity(intent);
                            }
                        }
                    }
                }
                break;
            }

            // Request 2915 is shared by "woclwz", "wojzcx" and "jiajk", so currentModule at reply
            // time decides the screen; any other current key opens nothing.
            case 2915: {
                if (result != null) {
                    MeNewEntity entity = (MeNewEntity) result;
                    if (entity != null) {
                        try {
                            // reads the first home; an empty list only logs the error
                            entity.getHomes().get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if("woclwz".equals(currentModule)) {
                            // A non-empty vehicle count opens the car list after clearing
                            // CarInfoActivity.isOpened; an empty count opens the add-car screen.
                            if (!"".equals(entity.getCount().getCount())) {
                                CarInfoActivity.isOpened = false;
                                Intent intent = new Intent(activity, CarListActivity.class);
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, CarAddActivity.class);
                                activity.startActivity(intent);
                            }
                        } else if("wojzcx".equals(currentModule)) {
                            // An empty integration value still opens the licence list, but with
                            // nodata set to "1".
                            if("".equals(entity.getDlicense().getIntegration())) {
                                Intent intent = new Intent(activity, LicenseListActivity.class);
                                intent.putExtra("nodata", "1");
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, LicenseListActivity.class);
                                activity.startActivity(intent);
                            }
                        } else if("jiajk".equals(currentModule)) {
                            // Builds the same web screen as openModuleWeb from IpApplication's
                            // "jiajk" entry, but without logging use; a missing entry opens
                            // nothing.
                            CityModuleEntity item = IpApplication.getInstance().getModule("jiajk");
                            if(item != null) {
                                String moudleId = item.getKEY();

                                String url = item.getMOUDLEURL();
                                String title = item.getVALUE();
                                Intent intent = new Intent(activity, MoudleWebActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("title", title);
                                intent.putExtra("key", moudleId);
                                activity.startActivity(intent);
                            }
                        }
                    }

                }
                break;
            }

            default:
                break;

        }
    }
}
