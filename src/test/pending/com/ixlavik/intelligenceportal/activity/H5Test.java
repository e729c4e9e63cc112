package com.ixlavik.intelligenceportal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.WebAuthActiviy;
import com.ixlavik.intelligenceportal.activity.scan.NewScanActivity;
import com.ixlavik.intelligenceportal.activity.search.ModuleSearchActivity;
import com.ixlavik.intelligenceportal.activity.tool.swipe.SwipeDetailActivity;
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

/** The h5 part's screens (issues 8 and 11), started with the intents their callers build, against the portal replacement. */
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

        ((EditText) activity.findViewById(R.id.modulesearch_input)).setText("没有这个模块");
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return activity.findViewById(R.id.modulesearch_notfound).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(((TextView) activity.findViewById(R.id.modulesearch_notfoundtip)).getText().toString().contains("没有这个模块"));
    }

    /** NFC citizen card: BaseActivity hands the tag on; the card's number, balance and transactions show, the owner comes from the portal. */
    @Test
    public void citizenCardShowsWhatTheCardAndThePortalHold() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        byte[] id = {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6};
        CardReader.putCard(id, 12.5, Arrays.asList(new SwipeRecord(new Date(), 200), new SwipeRecord(new Date(), 350)),
                "123456", 4321);
        app.getSharedPreferences("data", 0).edit().putString("Register_NfcCard", "04A1B2C3D4E5F6").commit();
        Tag tag = Tag.createMockTag(id, new int[] {3}, new Bundle[] {new Bundle()}, 0L);
        final SwipeDetailActivity activity = Robolectric.buildActivity(SwipeDetailActivity.class,
                new Intent(app, SwipeDetailActivity.class).putExtra("tag", tag)).setup().get();
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return "张明".equals(((TextView) activity.findViewById(R.id.textName)).getText().toString())
                        && ((ListView) activity.findViewById(R.id.listView)).getAdapter() != null;
            }
        });
        assertEquals("04A1B2C3D4E5F6", ((TextView) activity.findViewById(R.id.textCardNum)).getText().toString());
        assertEquals("12.5", ((TextView) activity.findViewById(R.id.textMoney)).getText().toString());
        assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
    }

    /** Update prompt: a forced update hides "next time"; updating starts the download service with the URL and the progress screen. */
    @Test
    public void forcedUpdateStartsTheDownloadOfTheNewVersion() {
        Intent intent = new Intent(app, UpdDialogActivity.class).putExtra("url", "http://127.0.0.1:18080/app.apk")
                .putExtra("remark", "修复问题##提升速度").putExtra("versionName", "2.0").putExtra("upgradeFlag", "1");
        UpdDialogActivity activity = Robolectric.buildActivity(UpdDialogActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.appupdate_nextlayout).getVisibility());
        assertEquals("修复问题\n提升速度", ((TextView) activity.findViewById(R.id.appupdate_remark)).getText().toString());
        activity.findViewById(R.id.appupdate_updatelayout).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !DownLoadNewAppSer.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService(); // the app's own services started with it
        }
        assertNotNull(service);
        assertEquals("http://127.0.0.1:18080/app.apk", service.getStringExtra("url"));
        assertEquals(DownloadProgressDialog.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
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

    /** App authorisation: a page asks the "auth" bridge for an access token; a trusted app gets it back at once, another one goes through the consent screen. */
    @Test
    public void pageGetsAnAccessTokenThroughTheAuthBridge() throws Exception {
        app.getSharedPreferences("data", 0).edit().putString("userId", "u-1001").commit();
        MoudleWebActivity activity = Robolectric.buildActivity(MoudleWebActivity.class, new Intent(app, MoudleWebActivity.class)
                .putExtra("key", "citychannel").putExtra("title", "城市频道").putExtra("url", "http://127.0.0.1:18080/page")).setup().get();
        final WebView web = (WebView) activity.findViewById(R.id.voice_webview);
        Object bridge = shadowOf(web).getJavascriptInterface("auth");
        java.lang.reflect.Method getAccessToken = bridge.getClass().getMethod("getAccessToken", String.class);
        getAccessToken.setAccessible(true); // the bridge is a package-private inner class
        getAccessToken.invoke(bridge, "{\"appId\":\"cityhall\"}");
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                String js = shadowOf(web).getLastEvaluatedJavascript();
                return js != null && js.startsWith("javascript:getAccessTokenCallback(");
            }
        });
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("accessToken"));

        getAccessToken.invoke(bridge, "{\"appId\":\"bikeshare\"}");
        final MoudleWebActivity host = activity;
        final Intent[] consent = new Intent[1];
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                consent[0] = shadowOf(host).getNextStartedActivity();
                return consent[0] != null;
            }
        });
        assertEquals(WebAuthActiviy.class.getName(), consent[0].getComponent().getClassName());
        assertEquals("公共自行车", consent[0].getStringExtra("name"));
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
}
