package com.ixlavik.intelligenceportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.cropimg.CropImageActivity;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDepart;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationHospital;
import com.ixlavik.intelligenceportal.net.ReservationRequestDispatcher;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.city.CityGridDataProvider;
import com.ixlavik.intelligenceportal.utils.plug.BootReceiver;
import com.ixlavik.intelligenceportal.utils.plug.PluginManager2;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal.view.elecsocialcard.CardView;
import com.ixlavik.intelligenceportal.view.refresh.JRefreshLayout;
import com.ixlavik.intelligenceportal.view.elecsocialcard.SocialCard;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.portal.PortalServer;

/** The core's jobs once the hub is in the build: start-up, the module list from the portal, and the helpers screens call. */
@RunWith(RobolectricTestRunner.class)
public class HubCoreTest {

    @Test
    public void theManifestStartsIpApplicationWithItsSync() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof IpApplication);
        assertSame(app, IpApplication.getInstance());
        assertNotNull(DataSyncManager.getInstance());
    }

    @Test
    public void moduleListComesFromThePortalIntoTheGrids() throws Exception {
        PortalServer.start(AppConstants.storagePath);
        IpApplication.moduleMap.clear();
        DataSyncManager.getInstance().queryModuleList(true);
        for (int i = 0; i < 200 && !IpApplication.moduleMap.containsKey("citychannel"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("城市频道", IpApplication.moduleMap.get("citychannel").getVALUE());
        assertEquals("城市频道", DataSyncManager.getInstance().moduleState.map.get("citychannel"));
        assertEquals(PortalServer.seed("seed.json").getJSONArray("moduleList").length(), CityGridDataProvider.getCityList("").size());
        assertEquals("myfamily", CityGridDataProvider.getModulesByKeys(RuntimeEnvironment.getApplication(),
                java.util.Arrays.asList("nosuch", "myfamily")).get(0).getKey());
    }

    @Test
    public void configsKeptAtAnEarlierStartAreLoadedWhenTheServerHasNoNewOnes() throws Exception {
        PortalServer.start(AppConstants.storagePath);
        PortalServer.seed("seed.json").put("configUpId", "c" + System.nanoTime());
        Object configs = IpApplication.configMap;
        DataSyncManager.getInstance().queryConfig();
        for (int i = 0; i < 200 && IpApplication.configMap == configs; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the next start: nothing in memory yet, and the server's configs are the ones kept
        IpApplication.configMap = new HashMap<>();
        DataSyncManager.getInstance().queryConfig();
        for (int i = 0; i < 200 && IpApplication.configMap.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        JSONObject first = PortalServer.seed("seed.json").getJSONArray("configs").getJSONObject(0);
        assertEquals(first.getString("value"), IpApplication.configMap.get(first.getString("key")).getValue());
    }

    @Test
    public void pedometerServiceEntersTheForegroundWithAnIconedNotification() {
        Application app = RuntimeEnvironment.getApplication();
        com.ixlavik.intelligenceportal.step.StepService service = Robolectric.buildService(
                com.ixlavik.intelligenceportal.step.StepService.class,
                new Intent(app, com.ixlavik.intelligenceportal.step.StepService.class)).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification().getSmallIcon());
    }

    @Test
    public void failedRequestShowsTheNetworkToast() {
        ReservationUtil.showNetWorkError(RuntimeEnvironment.getApplication(), -10001);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("-10001"));
    }

    @Test
    public void hospitalTablesFromTheServerAreListed() throws Exception {
        ReservationRequestDispatcher db = new ReservationRequestDispatcher(RuntimeEnvironment.getApplication());
        Map<String, Object> load = new HashMap<String, Object>();
        load.put("sqlJson", new JSONObject()
                .put("hospital", "H1###市一医院###1###地铁1号线###1###0###8:00###u###7###17###7###2###118.78###32.04###2\n"
                        + "H2###市二医院###1###公交###1###0###8:00###u###7###17###7###2###118.79###32.05###1")
                .put("depart", "H1###市一医院###1###D1###内科###0###0###T1###内科类###1"));
        db.dispatch(-1013, load);
        List<ReservationHospital> hospitals = (List<ReservationHospital>) db.dispatch(-1001, new HashMap<String, Object>());
        assertEquals("H2", hospitals.get(0).getHosCode());
        Map<String, Object> byType = new HashMap<String, Object>();
        byType.put("hosCode", "H1");
        byType.put("depType", "T1");
        assertEquals("内科", ((List<ReservationDepart>) db.dispatch(-1003, byType)).get(0).getDepName());
    }

    @Test
    public void tappingTheSocialCardAsksForANewBarcode() {
        CardView view = new CardView(RuntimeEnvironment.getApplication());
        SocialCard card = new SocialCard(RuntimeEnvironment.getApplication(), view);
        final int[] refreshed = {-1};
        view.setOnRefreshListener(new SocialCard.RefreshListener() {
            @Override
            public void onRefresh(int type) {
                refreshed[0] = type;
            }
        });
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(0, refreshed[0]);
        assertSame(card, view.getmSocialCard());
    }

    @Test
    public void cropScreenReturnsTheProposedSquare() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(source);
        Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).putExtra("path", source.getPath());
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && !crop.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            crop.findViewById(R.id.crop_save).performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("path"));
        assertEquals(64, cropped.getWidth());
        assertEquals(64, cropped.getHeight());
    }

    @Test
    public void pullingTheHomePageDownRefreshesItUntilComplete() {
        JRefreshLayout layout = new JRefreshLayout(RuntimeEnvironment.getApplication());
        layout.addView(new TextView(RuntimeEnvironment.getApplication()));
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        final int[] refreshes = {0};
        layout.setJRefreshListener(new JRefreshLayout.JRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }
        });
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 30, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 30, 0));
        assertEquals(0, refreshes[0]);
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals(1, refreshes[0]);
        assertTrue(layout.isRefreshing());
        layout.refreshComplete(true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void fitnessAppIsHandedTheSignedInUserOnlyInItsOwnPackage() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo fitness = new PackageInfo();
        fitness.packageName = "com.ixlavik.bodybuilding";
        fitness.applicationInfo = new ApplicationInfo();
        fitness.applicationInfo.packageName = fitness.packageName;
        shadowOf(app.getPackageManager()).installPackage(fitness);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ixlavik.bodybuilding")));
        IpApplication.getInstance().setUserId("u1001");
        IpApplication.getInstance().setRealNameState("0");
        IpApplication.getInstance().setTelPhone("13800000001");
        PreferenceUtil.putValue(app, "isGrid", "0");
        ActivityController<AuthorityActivity> bridge = Robolectric.buildActivity(AuthorityActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        // the home's fitness tile, then the fitness app's own call to the bridge
        PluginManager2.launchExternalApp(null, bridge.get(), null, "Bodybuilding",
                "com.ixlavik.bodybuilding.activity.login.IntentActivity", "com.ixlavik.bodybuilding");
        bridge.newIntent(new Intent());
        for (int i = 0; i < 2; i++) {
            Intent out = shadowOf(app).getNextStartedActivity();
            assertEquals("u1001", out.getStringExtra("uuid"));
            assertEquals("com.ixlavik.bodybuilding", out.getPackage());
        }
    }
}
