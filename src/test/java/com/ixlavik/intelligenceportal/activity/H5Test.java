package com.ixlavik.intelligenceportal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.dialog.PrivacyDialogActivity;
import com.ixlavik.intelligenceportal.activity.dialog.ProtocolDialogActivity;
import com.ixlavik.intelligenceportal.activity.file.OpenFileActivity;
import com.ixlavik.intelligenceportal.activity.message.PushMsgActivity;
import com.ixlavik.intelligenceportal.activity.openmodule.OpenModuleActivity;
import com.ixlavik.intelligenceportal.activity.openmodule.OpenModuleNavigationActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.activity.qrcode.QrcodeurltipActivity;
import com.ixlavik.intelligenceportal.activity.tool.ShareStaticActivity;
import com.ixlavik.intelligenceportal.activity.webviewload.WebViewMynjActivity;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_extends.LeaderLoginPreActivity;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordEntity;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;
import com.ixlavik.intelligenceportal.activity.scan.NewScanActivity;
import com.ixlavik.intelligenceportal.activity.search.ModuleSearchActivity;
import com.ixlavik.intelligenceportal.activity.tool.swipe.SwipeDetailActivity;
import com.ixlavik.intelligenceportal.activity.tool.swipe.SwipeMainActivity;
import com.ixlavik.intelligenceportal.activity.updateapp.UpdDialogActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.components.DownloadProgressDialog;
import com.ixlavik.intelligenceportal.services.DownLoadNewAppSer;
import com.ixlavik.intelligenceportal.swipe.detail.SwipeDetailData.SwipeRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import cardreader.CardReader;
import cn.jpush.android.api.JPushInterface;
import stubserver.portal.H5Actions;
import stubserver.portal.PortalServer;

/** The h5 part's screens, started with the intents their callers build, against the portal replacement. */
@RunWith(RobolectricTestRunner.class)
public class H5Test {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the user has granted what the screens ask for at start
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
        PortalServer.start(AppConstants.storagePath);
    }

    /** Module search: the typed keyword goes to search/searchBykeyWord and the matching modules are listed. */
    @Test
    public void moduleSearchListsTheModulesMatchingTheKeyword() {
        ModuleSearchActivity activity = Robolectric.buildActivity(ModuleSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.modulesearch_input)).setText("城市");
        final ListView results = (ListView) activity.findViewById(R.id.modulesearch_resultlist);
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return results.getAdapter() != null;
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.modulesearch_searchresult).getVisibility());
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("城市频道", ((TextView) row.findViewById(R.id.modulesearch_resultname)).getText().toString());

        // pinning a found module (search/menuTop; the tip was seen before): the repeated search shows it pinned
        PreferenceStore.getInstance(app).put("modulesearch_showdialogcount", "4");
        row.findViewById(R.id.modulesearch_toptext).performClick();
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                View first = results.getAdapter().getView(0, null, results);
                return "取消置顶".equals(((TextView) first.findViewById(R.id.modulesearch_toptext)).getText().toString());
            }
        });
        assertEquals("已在“全部”-“我的应用”中置顶", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.modulesearch_input)).setText("没有这个模块");
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return activity.findViewById(R.id.modulesearch_notfound).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(((TextView) activity.findViewById(R.id.modulesearch_notfoundtip)).getText().toString().contains("没有这个模块"));
    }

    /**
     * Module search's recently used list: a module the user opens goes into the behaviour log, the app's own
     * UploadClientLog sends it once its period (3 minutes) has passed, and search/visitMoudleHis lists it back.
     */
    @Test
    public void moduleSearchRecentlyUsedListsTheModuleTheUploadedLogOpened() {
        final RecordManager log = RecordManager.getInstance(app);
        for (java.util.List<RecordEntity> rows; !(rows = log.queryRecord()).isEmpty();) {
            log.deleteRecord(rows); // rows earlier tests left in the shared log
        }
        nativeModule("cssfzcx", "身份证查询");
        try {
            ModuleSearchActivity host = Robolectric.buildActivity(ModuleSearchActivity.class).setup().get();
            com.ixlavik.intelligenceportal.utils.push.ModuleNavigator.getInstance().openModule(host, "cssfzcx", R.id.modulesearch_resultlist);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            await(new BooleanSupplier() { // the upload's reply deletes the rows the portal took
                public boolean getAsBoolean() {
                    for (RecordEntity r : log.queryRecord()) {
                        if ("cssfzcx".equals(r.getModuleId())) {
                            return false;
                        }
                    }
                    return true;
                }
            });
            ModuleSearchActivity activity = Robolectric.buildActivity(ModuleSearchActivity.class).setup().get();
            final ListView recent = (ListView) activity.findViewById(R.id.modulesearch_recentuselist);
            await(new BooleanSupplier() {
                public boolean getAsBoolean() {
                    return recent.getAdapter() != null && recent.getAdapter().getCount() > 0;
                }
            });
            View row = recent.getAdapter().getView(0, null, recent);
            assertEquals("身份证查询", ((TextView) row.findViewById(R.id.modulesearch_listtext)).getText().toString());
        } finally {
            dropModule("cssfzcx");
        }
    }

    /** The portal's menu and the module sync list the module as a native one. */
    private static void nativeModule(String key, String name) {
        IpApplication.moduleMap.put(key, new com.google.gson.Gson().fromJson(
                "{\"KEY\":\"" + key + "\",\"VALUE\":\"" + name + "\",\"MOUDLETYPE\":\"0\",\"ISVERIFICATION\":\"1\"}",
                com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity.class));
        com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().moduleState.map.put(key, name);
    }

    private static void dropModule(String key) {
        IpApplication.moduleMap.remove(key);
        com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().moduleState.map.remove(key);
    }

    /**
     * NFC citizen card: the portal's card module (gjsha) opens the card page through the module dispatcher; with NFC on
     * it waits for a card, and the card held to the phone (BaseActivity's foreground dispatch) opens its details:
     * the card's number, balance and transactions, the owner from the portal.
     */
    @Test
    public void citizenCardShowsWhatTheCardAndThePortalHold() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // the portal's menu lists the card module as a native one
        nativeModule("gjsha", "刷一刷");
        try {
            ModuleSearchActivity host = Robolectric.buildActivity(ModuleSearchActivity.class).setup().get();
            shadowOf(app).clearNextStartedActivities();
            shadowOf(host).clearNextStartedActivities();
            com.ixlavik.intelligenceportal.utils.push.ModuleNavigator.getInstance().openModule(host, "gjsha", R.id.modulesearch_resultlist);
            shadowOf(Looper.getMainLooper()).idle();
            Intent open = shadowOf(host).getNextStartedActivity();
            assertEquals(SwipeMainActivity.class.getName(), open.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<SwipeMainActivity> main =
                    Robolectric.buildActivity(SwipeMainActivity.class, open).setup();
            assertEquals(View.VISIBLE, main.get().findViewById(R.id.textOpen).getVisibility());
            assertEquals(main.get(), shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(app)).getEnabledActivity());

            byte[] id = {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6};
            CardReader.putCard(id, 12.5, Arrays.asList(new SwipeRecord(new Date(), 200), new SwipeRecord(new Date(), 350)),
                    "123456", 4321);
            Tag tag = Tag.createMockTag(id, new int[] {3}, new Bundle[] {new Bundle()}, 0L);
            main.newIntent(new Intent(android.nfc.NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(android.nfc.NfcAdapter.EXTRA_TAG, tag));
            Intent details = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(SwipeDetailActivity.class.getName(), details.getComponent().getClassName());
            final SwipeDetailActivity activity = Robolectric.buildActivity(SwipeDetailActivity.class, details).setup().get();
            await(new BooleanSupplier() {
                public boolean getAsBoolean() {
                    return "张明".equals(((TextView) activity.findViewById(R.id.textName)).getText().toString())
                            && ((ListView) activity.findViewById(R.id.listView)).getAdapter() != null;
                }
            });
            assertEquals("04A1B2C3D4E5F6", ((TextView) activity.findViewById(R.id.textCardNum)).getText().toString());
            assertEquals("12.5", ((TextView) activity.findViewById(R.id.textMoney)).getText().toString());
            assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        } finally {
            dropModule("gjsha");
        }
    }

    /**
     * Share panel (the city tab's bottom): the service line is called once the user confirms; the portal's site
     * (config key_mynj_web) opens in the in-app browser, feedback in the portal's advice module.
     */
    @Test
    public void sharePanelCallsTheServiceLineAndOpensThePortalSite() throws Exception {
        // a user signed in: the app has the portal's configs (published anew: this sign-in loads them) and modules
        PortalServer.seed("seed.json").put("configUpId", "c" + System.nanoTime());
        Object configs = IpApplication.configMap;
        com.mivaro.mobile.epa.paymentcode.PayCodeJobsTest.signIn("13800000001", "abc123");
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return IpApplication.configMap != configs;
            }
        });
        // the panel is made once per process, for the first screen that shows it: this process's is the one below
        java.lang.reflect.Field made = com.ixlavik.intelligenceportal.activity.sharebottom.ShareBottom.class.getDeclaredField("shareBottom");
        made.setAccessible(true);
        made.set(null, null);
        org.robolectric.android.controller.ActivityController<com.ixlavik.intelligenceportal.activity.MainActivity> mainC =
                Robolectric.buildActivity(com.ixlavik.intelligenceportal.activity.MainActivity.class).setup();
        try {
            com.ixlavik.intelligenceportal.activity.MainActivity main = mainC.get();
            main.findViewById(R.id.bottom_citychannel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View tab = null;
            for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.ixlavik.intelligenceportal.activity.city.CityOneGridFragement) {
                    tab = f.getView();
                }
            }
            shadowOf(app).clearNextStartedActivities();
            noRecentClick();
            tab.findViewById(R.id.linearService).performClick();
            View confirm = shadowOf(app).getLatestPopupWindow().getContentView();
            assertEquals(app.getString(R.string.service_call_dial), ((TextView) confirm.findViewById(R.id.textTips)).getText().toString());
            confirm.findViewById(R.id.btnOk).performClick();
            final Intent[] call = new Intent[1];
            await(new BooleanSupplier() { // the permission check answers on the main thread after a background pass
                public boolean getAsBoolean() {
                    Intent next = shadowOf(app).getNextStartedActivity();
                    if (next != null && Intent.ACTION_CALL.equals(next.getAction())) {
                        call[0] = next;
                    }
                    return call[0] != null;
                }
            });
            assertEquals("tel:" + app.getString(R.string.service_call_num), call[0].getDataString());

            TextView site = (TextView) tab.findViewById(R.id.textMyNjWeb);
            ((android.text.Spanned) site.getText()).getSpans(0, site.length(), android.text.style.ClickableSpan.class)[0].onClick(site);
            Intent web = nextAppStart();
            assertEquals(WebViewMynjActivity.class.getName(), web.getComponent().getClassName());
            WebViewMynjActivity mynj = Robolectric.buildActivity(WebViewMynjActivity.class, web).setup().get();
            String address = shadowOf((WebView) mynj.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals("http://127.0.0.1:18080/znmh_FEP/static/mynj.html", address);
            assertTrue(com.ixlavik.intelligenceportal.activity.login.SignedInJobsTest.page(address).contains("<title>我的南京</title>"));

            noRecentClick();
            tab.findViewById(R.id.textFeedBack).performClick();
            Intent advice = nextAppStart();
            assertEquals(MoudleWebActivity.class.getName(), advice.getComponent().getClassName());
            assertEquals("http://127.0.0.1:18080/znmh_FEP/static/advice.html", advice.getStringExtra("url"));
        } finally {
            mainC.pause().stop().destroy(); // its tabs leave the event bus
            made.set(null, null); // later screens make their own
        }
    }

    /**
     * Update prompt: a forced update hides "next time"; updating starts the download service with the URL and the
     * progress screen; the service downloads the package, closes the progress screen and hands the package to the installer.
     */
    @Test
    public void forcedUpdateDownloadsTheNewVersion() throws Exception {
        final byte[] apk = "PK\u0003\u0004 version 2.0".getBytes("UTF-8");
        com.sun.net.httpserver.HttpServer host = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        host.start();
        try {
            String url = "http://127.0.0.1:" + host.getAddress().getPort() + "/app.apk";
            Intent intent = new Intent(app, UpdDialogActivity.class).putExtra("url", url)
                    .putExtra("remark", "修复问题##提升速度").putExtra("versionName", "2.0").putExtra("upgradeFlag", "1");
            UpdDialogActivity activity = Robolectric.buildActivity(UpdDialogActivity.class, intent).setup().get();
            assertEquals(View.GONE, activity.findViewById(R.id.appupdate_nextlayout).getVisibility());
            assertEquals("修复问题\n提升速度", ((TextView) activity.findViewById(R.id.appupdate_remark)).getText().toString());
            noRecentClick();
            activity.findViewById(R.id.appupdate_updatelayout).performClick();
            Intent service = shadowOf(app).getNextStartedService();
            while (service != null && !DownLoadNewAppSer.class.getName().equals(service.getComponent().getClassName())) {
                service = shadowOf(app).getNextStartedService(); // the app's own services started with it
            }
            assertEquals(url, service.getStringExtra("url"));
            Intent progress = shadowOf(activity).getNextStartedActivity();
            assertEquals(DownloadProgressDialog.class.getName(), progress.getComponent().getClassName());
            assertTrue(activity.isFinishing());

            org.robolectric.android.controller.ActivityController<DownloadProgressDialog> dialogC =
                    Robolectric.buildActivity(DownloadProgressDialog.class, progress).setup();
            final Activity dialog = dialogC.get();
            new com.ixlavik.intelligenceportal.activity.pronunciation.WebBridgeTest().forgetProviderRoots(); // this test's storage
            shadowOf(app).clearNextStartedActivities();
            Robolectric.buildService(DownLoadNewAppSer.class, service).create().startCommand(0, 1);
            final Intent[] install = new Intent[1];
            await(new BooleanSupplier() {
                public boolean getAsBoolean() {
                    Intent next = shadowOf(app).getNextStartedActivity();
                    if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                        install[0] = next;
                    }
                    return install[0] != null;
                }
            });
            assertTrue(dialog.isFinishing());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            java.io.InputStream in = app.getContentResolver().openInputStream(install[0].getData());
            assertTrue(Arrays.equals(apk, in.readAllBytes()));
            in.close();
            dialogC.pause().stop().destroy(); // closed as the system closes a finished screen: the next update may show its prompt
        } finally {
            host.stop(0);
            new com.ixlavik.intelligenceportal.activity.pronunciation.WebBridgeTest().forgetProviderRoots(); // the next test's storage is another
        }
    }

    /** Web module: the page URL gets the signed-in user's token in place of isToken=0 before it loads. */
    @Test
    public void webModuleLoadsItsPageWithTheUsersToken() {
        IpApplication.getInstance().setSPData("verifyToken", "tok-42");
        Intent intent = new Intent(app, MoudleWebActivity.class).putExtra("key", "citychannel")
                .putExtra("title", "城市频道").putExtra("url", "http://127.0.0.1:18080/page?isToken=0");
        MoudleWebActivity activity = Robolectric.buildActivity(MoudleWebActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.voice_webview);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertNotNull(loaded);
        assertTrue(loaded, loaded.contains("token=tok-42"));
    }

    /** Pay code: the portal issues the code, drawn as a barcode; it stays unpaid until the cashier (the test) scans it, then the pay page opens. */
    @Test
    public void payCodeIsShownAndTheScannedPaymentOpensThePayPage() {
        final NewScanActivity activity = Robolectric.buildActivity(NewScanActivity.class,
                new Intent(app, NewScanActivity.class).putExtra("clickFlag", 0)).setup().get();
        shadowOf(activity).clearNextStartedActivities(); // the app asks for its permissions on start
        final ImageView barcode = (ImageView) activity.findViewById(R.id.imgBaCode);
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return barcode.getDrawable() != null;
            }
        });
        assertNull(shadowOf(activity).peekNextStartedActivity());
        H5Actions.markPaid(H5Actions.lastBarcode(), "http://127.0.0.1:18080/pay?order=1");
        final Intent[] started = new Intent[1];
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(MoudleWebActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/pay?order=1", started[0].getStringExtra("url"));
    }

    /** Push: a registration-code message from JPush goes to the portal as request 2344 (reservation/registerDevice). */
    @Test
    public void pushedRegistrationCodeIsSentToThePortal() {
        JPushInterface.deliverMessage(app, null, "您的注册码为 884213");
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return H5Actions.registeredCodes().contains("您的注册码为 884213");
            }
        });
    }

    /** Deep links: a listed caller's link opens the module (cold start through the launcher screen); others do not. */
    @Test
    public void deepLinksOpenTheModuleOnlyForListedCallers() {
        PreferenceStore.getInstance(app).put("authLoginKey", "partnerapp|govapp");
        PreferenceStore.getInstance(app).put("authOpenKey", "busapp");
        Robolectric.buildActivity(OpenModuleActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mynjModule://open?key=citychannel&callBackSchme=govapp&street=中山路"))).setup();
        Intent launch = nextAppStart();
        assertEquals(LeaderLoginPreActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("citychannel", launch.getStringExtra("module_id"));
        assertEquals("street=%E4%B8%AD%E5%B1%B1%E8%B7%AF", IpApplication.getInstance().getOpenModuleExtraParams("citychannel"));

        Robolectric.buildActivity(OpenModuleActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mynjModule://open?key=citychannel&callBackSchme=gov"))).setup();
        assertNull(nextAppStart());

        Robolectric.buildActivity(OpenModuleNavigationActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mynjapp://module?key=bus&authkey=busapp&arg=line%3D5"))).setup();
        launch = nextAppStart();
        assertEquals("bus", launch.getStringExtra("module_id"));
        assertEquals("line=5", IpApplication.getInstance().getOpenModuleExtraParams("bus"));
        // an unlisted caller only gets the app's start
        OpenModuleNavigationActivity refused = Robolectric.buildActivity(OpenModuleNavigationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mynjapp://module?key=bus&authkey=other"))).setup().get();
        Intent start = shadowOf(refused).getNextStartedActivity();
        assertEquals(LeaderLoginPreActivity.class.getName(), start.getComponent().getClassName());
        assertNull(start.getStringExtra("module_id"));
    }

    /** The next screen started on the application (deep links start with FLAG_ACTIVITY_NEW_TASK), skipping permission requests. */
    private Intent nextAppStart() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() != null
                && next.getComponent().getClassName().startsWith("com.yanzhenjie.permission"));
        return next;
    }

    /** File opener: a file another app hands over, with the app not open, goes to the launcher screen, which keeps it. */
    @Test
    public void openedFileStartsTheAppWithTheFile() {
        OpenFileActivity opener = Robolectric.buildActivity(OpenFileActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("file:///sdcard/Download/通知.pdf"), "application/pdf")).setup().get();
        Intent start = shadowOf(opener).getNextStartedActivity();
        assertEquals(LeaderLoginPreActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("file:///sdcard/Download/通知.pdf", start.getStringExtra("url"));
        assertEquals("file:///sdcard/Download/通知.pdf", IpApplication.getInstance().getFileUri().toString());
        assertTrue(opener.isFinishing());
    }

    /** Consent: accepting the first-run notice is kept; agreeing to a new agreement version stores it and uploads it. */
    @Test
    public void consentIsKeptAndTheAgreementUploaded() {
        PrivacyDialogActivity notice = Robolectric.buildActivity(PrivacyDialogActivity.class).setup().get();
        // the notice's 《...》 link opens the agreement
        TextView text = (TextView) notice.findViewById(R.id.privacy_protocol);
        ((android.text.Spanned) text.getText()).getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(text);
        Intent agreement = shadowOf(notice).getNextStartedActivity();
        assertEquals(com.ixlavik.intelligenceportal.activity.newregister.ProtocolActivity.class.getName(), agreement.getComponent().getClassName());
        Activity protocol = Robolectric.buildActivity(com.ixlavik.intelligenceportal.activity.newregister.ProtocolActivity.class, agreement).setup().get();
        assertEquals(app.getString(R.string.account_protocol_content), ((TextView) protocol.findViewById(R.id.protocol_content)).getText().toString());
        notice.findViewById(R.id.privacy_accept).performClick();
        assertEquals("true", PreferenceStore.getInstance(app).getValue("privacy_accepted"));
        assertTrue(notice.isFinishing());

        IpApplication.getInstance().setUserId("u-3003");
        IpApplication.getInstance().setRealNameState("0");
        PreferenceStore.getInstance(app).put("protocol_version_current", "6");
        com.ixlavik.intelligenceportal.activity.dialog.ProtocolUtils.setCurrentModuleKey(null); // no module waits for the consent
        ProtocolDialogActivity dialog = Robolectric.buildActivity(ProtocolDialogActivity.class,
                new Intent(app, ProtocolDialogActivity.class).putExtra("update", true)).setup().get();
        dialog.findViewById(R.id.protocol_btn_right).performClick();
        assertTrue(dialog.isFinishing());
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                for (org.json.JSONObject upload : H5Actions.privacyUploads()) {
                    if ("6".equals(upload.optString("agreeVersion"))) {
                        return true;
                    }
                }
                return false;
            }
        });

        // refusing version 7 through both prompts: the refusal is counted and uploaded
        PreferenceStore.getInstance(app).put("protocol_version_current", "7");
        ProtocolDialogActivity again = Robolectric.buildActivity(ProtocolDialogActivity.class,
                new Intent(app, ProtocolDialogActivity.class).putExtra("update", true)).setup().get();
        again.findViewById(R.id.protocol_btn_left).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.protocol_btn_stillnotagree).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.protocol_btn_stillnotagree).performClick();
        assertTrue(again.isFinishing());
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                for (org.json.JSONObject upload : H5Actions.privacyUploads()) {
                    if ("7".equals(upload.optString("disagreeVersion")) && "1".equals(upload.optString("disagreeCounts"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Push: the registration id is bound to the user; a message becomes a notification that opens the message page with it. */
    @Test
    public void pushBindsTheDeviceAndNotifiesMessages() throws Exception {
        IpApplication.getInstance().setUserId("u-4004");
        JPushInterface.deliverRegistration(app);
        final String channel = "jpush:" + JPushInterface.getRegistrationID(app);
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return channel.equals(H5Actions.pushChannel("u-4004"));
            }
        });

        JPushInterface.deliverMessage(app, null, "{\"content\":\"明日8时起停水\"}");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
        assertEquals("明日8时起停水", shadowOf(shown).getContentText().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PushMsgActivity.class.getName(), open.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<PushMsgActivity> page = Robolectric.buildActivity(PushMsgActivity.class, open).setup();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("明日8时起停水", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // a second message reaches the open page as a new intent, and that message is shown
        JPushInterface.deliverMessage(app, null, "{\"content\":\"周六9时起停电\"}");
        shadowOf(Looper.getMainLooper()).idle();
        shown = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
        page.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("周六9时起停电", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());

        // a workgroup message goes to the workgroup app, which is not installed here
        JPushInterface.deliverMessage(app, "-101", "{\"msgId\":\"w1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("无法解析工作圈消息"));

        // a notification of a module counts as unread there and on the home tab (and is read aloud when asked)
        int before = IpApplication.getInstance().getUnReadCount("home");
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
                .putExtra("cn.jpush.android.ALERT", "您的快递已到")
                .putExtra("cn.jpush.android.EXTRA", "{\"m\":\"{\\\"f\\\":\\\"cs_kd\\\",\\\"v\\\":\\\"1\\\"}\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, IpApplication.getInstance().getUnReadCount("cs_kd"));
        assertEquals(before + 1, IpApplication.getInstance().getUnReadCount("home"));
    }

    /** Scanned text that is no web address is shown to copy; sharing by key asks the portal for the module's share text. */
    @Test
    public void scannedTextIsShownAndUnknownShareKeysAreRefused() {
        QrcodeurltipActivity tip = Robolectric.buildActivity(QrcodeurltipActivity.class,
                new Intent(app, QrcodeurltipActivity.class).putExtra("url", "WIFI:S:portal;T:WPA;;")).setup().get();
        assertEquals("WIFI:S:portal;T:WPA;;", ((TextView) tip.findViewById(R.id.qr_content)).getText().toString());

        Robolectric.buildActivity(ShareStaticActivity.class, new Intent(app, ShareStaticActivity.class).putExtra("key", "nokey")).setup();
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return "该模块暂不支持分享".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** E-social-security card: its code comes from the portal; refreshing lists the user's cards the portal holds. */
    @Test
    public void socialCardListsTheUsersCards() {
        IpApplication.getInstance().setUserId("u-5005");
        final NewScanActivity activity = Robolectric.buildActivity(NewScanActivity.class,
                new Intent(app, NewScanActivity.class).putExtra("clickFlag", 1)).setup().get();
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return H5Actions.lastBarcode() != null && H5Actions.lastBarcode().startsWith("91");
            }
        });
        activity.findViewById(R.id.socialcard_refresh).performClick();
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.socialcard_viewpager);
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
            }
        });
        assertEquals("进入医保在线结算", ((TextView) activity.findViewById(R.id.socialcard_openonlinepay)).getText().toString());
    }

    /** Push: a page message (type 3, in the push's short keys) becomes a notification that opens its page in the web container. */
    @Test
    public void pushedPageOpensInTheWebContainer() {
        IpApplication.getInstance().setUserId("u-4005");
        JPushInterface.deliverMessage(app, null, "{\"a\":\"3\",\"b\":\"停水通知\",\"d\":\"停水安排\","
                + "\"e\":\"http://127.0.0.1:18080/notice/5\",\"f\":\"cs_water\",\"content\":\"点击查看停水安排\"}");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        java.util.List<android.app.Notification> all = shadowOf(nm).getAllNotifications();
        android.app.Notification shown = all.get(all.size() - 1);
        assertEquals("停水通知", shadowOf(shown).getContentTitle().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MoudleWebActivity.class.getName(), open.getComponent().getClassName());
        MoudleWebActivity page = Robolectric.buildActivity(MoudleWebActivity.class, open).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.voice_webview)).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/notice/5"));
        assertEquals("停水安排", ((TextView) page.findViewById(R.id.text_title)).getText().toString());
    }

    /** Home: a developer account's third tab is the configured maker module's page (MoudleWebFragment); its links open in the web container. */
    @Test
    public void makerTabShowsItsModulePage() throws Exception {
        IpApplication.getInstance().setUserId("u-4010");
        IpApplication.getInstance().setDevelopFlag("0");
        com.ixlavik.intelligenceportal.model.city.config.Config maker = new com.ixlavik.intelligenceportal.model.city.config.Config();
        maker.setKey("chuangke_key");
        maker.setValue("cs_maker");
        IpApplication.configMap.put("chuangke_key", maker);
        IpApplication.moduleMap.put("cs_maker", new com.google.gson.Gson().fromJson("{\"KEY\":\"cs_maker\",\"VALUE\":\"创客空间\","
                + "\"MOUDLEURL\":\"http://127.0.0.1:18080/maker?isToken=0\"}", com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity.class));
        org.robolectric.android.controller.ActivityController<com.ixlavik.intelligenceportal_demo.NewMainActivity> homeC = Robolectric.buildActivity(
                com.ixlavik.intelligenceportal_demo.NewMainActivity.class).setup();
        com.ixlavik.intelligenceportal_demo.NewMainActivity home = homeC.get();
        try {
            home.findViewById(R.id.relateNewMaker).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebFragment tab = null;
            for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebFragment) {
                    tab = (com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebFragment) f;
                }
            }
            assertTrue(tab.isVisible());
            assertEquals("创客空间", ((TextView) tab.getView().findViewById(R.id.text_title)).getText().toString());
            WebView web = (WebView) tab.getView().findViewById(R.id.voice_webview);
            String loaded = shadowOf(web).getLastLoadedUrl();
            assertTrue(loaded, loaded.startsWith("http://127.0.0.1:18080/maker?token=") && loaded.contains("&timestamp="));

            shadowOf(app).clearNextStartedActivities();
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/maker/apply");
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && !MoudleWebActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(app).getNextStartedActivity();
            }
            assertEquals("http://127.0.0.1:18080/maker/apply", next.getStringExtra("url"));
            assertEquals("cs_maker", next.getStringExtra("key"));
        } finally {
            homeC.pause().stop().destroy();
            java.lang.reflect.Field instance = com.ixlavik.intelligenceportal_demo.NewMainActivity.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null); // later tests must not find this home running
            IpApplication.getInstance().setDevelopFlag("1");
        }
    }

    /** The app drops a click that comes within a second of the last one (ClickFilter keeps that time for the process): none came before this test's. */
    private static void noRecentClick() throws Exception {
        java.lang.reflect.Field last = com.ixlavik.intelligenceportal.utils.ClickFilter.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Pay code: Back on the first tab closes the screen rather than leaving it empty. */
    @Test
    public void backOnThePayCodeClosesTheScreen() {
        NewScanActivity activity = Robolectric.buildActivity(NewScanActivity.class,
                new Intent(app, NewScanActivity.class).putExtra("clickFlag", 0)).setup().get();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
