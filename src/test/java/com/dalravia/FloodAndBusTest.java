package com.dalravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilix.traffic.app.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.flood.FloodServer;

/** The flood-control, road-status and bus modules, started as the portal starts them, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class FloodAndBusTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The modules' server settings point at the replacement (its port may differ when
        // another process holds the usual one).
        String base = FloodServer.start();
        com.dalravia.utils.THGlobal.SERVER = base;
        com.dorvilix.traffic.app.util.Constant.SERVER_URL = base + "/bus";
    }

    /** Waits, running the main looper, until the condition holds (the replies come from a worker thread). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Intent portalIntent(String className) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(app, className));
        intent.putExtra("userId", "u1");
        intent.putExtra("token", "t1");
        return intent;
    }

    @Test
    public void busSearchListsNearStationsThenTheStationsOfALine() throws Exception {
        Intent intent = portalIntent("com.dorvilix.traffic.app.activity.TrafficSearchActivity");
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        final TextView count = activity.findViewById(R.id.txt_line_count);
        final ListView list = activity.findViewById(R.id.listView_search);

        // A location fix near 新街口 loads the stations within 1 km.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(32.0420);
        fix.setLongitude(118.7845);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        await(() -> !"0".equals(count.getText().toString()));
        assertEquals("4", count.getText().toString());

        ((EditText) activity.findViewById(R.id.edit_search)).setText("33路");
        activity.findViewById(R.id.btn_from_line).performClick();
        await(() -> "3".equals(count.getText().toString()));
        assertEquals("新街口", ((com.dorvilix.traffic.app.vo.Station) list.getAdapter().getItem(0)).getStatName());
    }

    @Test
    public void floodHomeShowsTheCountsTheServerComputes() throws Exception {
        Intent intent = portalIntent("com.dalravia.fangxun.FangxunLoginActivity");
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        final TextView rainNum = activity.findViewById(com.dalravia.fangxun.R.id.tv_dalravia_rain_num);
        await(() -> rainNum.getText().length() > 0);
        // 4 rain stations: one at 100 mm or more, one at 50-100, one at 25-50.
        assertEquals("4", rainNum.getText().toString());
        assertEquals("1", text(activity, com.dalravia.fangxun.R.id.tv_dalravia_rain_large));
        assertEquals("1", text(activity, com.dalravia.fangxun.R.id.tv_dalravia_rain_big));
        assertEquals("1", text(activity, com.dalravia.fangxun.R.id.tv_dalravia_rain_small));
        // 3 water stations: one above its warning level, one above its guarantee level.
        assertEquals("3", text(activity, com.dalravia.fangxun.R.id.tv_dalravia_water_num));
        assertEquals("1", text(activity, com.dalravia.fangxun.R.id.tv_dalravia_water_warning));
        assertEquals("1", text(activity, com.dalravia.fangxun.R.id.tv_dalravia_water_ol));
        assertEquals("4", text(activity, com.dalravia.fangxun.R.id.tv_dalravia_flood_num));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void floodMapMarksTheRainStationsAndATappedStationOpensItsChart() throws Exception {
        // As the rain page's map button opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalravia.fangxun.fragment.FangxunBaiduMapActivity.class).putExtra("type", "rain");
        final Activity activity = Robolectric.buildActivity(
                com.dalravia.fangxun.fragment.FangxunBaiduMapActivity.class, intent).setup().get();
        Intent chart = tap(activity, 32.075, 118.795); // where station R01 stands
        assertEquals(com.dalravia.fangxun.RainWaterDetailActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("rain", chart.getStringExtra("type"));
        assertEquals("R01", chart.getStringExtra("stcd"));
    }

    @Test
    public void roadStatusColoursEachSectionByItsJamState() throws Exception {
        Intent intent = portalIntent("com.dalravia.fangxun.MainActivity");
        org.robolectric.android.controller.ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Activity activity = screen.get();
        java.lang.reflect.Field field = activity.getClass().getDeclaredField("m_listOverlayRoads");
        field.setAccessible(true);
        final java.util.List<?> roads = (java.util.List<?>) field.get(activity);
        final TextView updateTime = activity.findViewById(com.dalravia.fangxun.R.id.tv_updatetime);
        // The sections come from res/raw/roadinfo.db; their states from the server's speeds.
        await(() -> updateTime.getText().length() > 0 && roads.size() == 3
                && colours(roads).contains(0xfff23030));
        java.util.Set<Integer> colours = colours(roads);
        assertTrue(colours.contains(0xfa17bf00));   // free
        assertTrue(colours.contains(0xffff9f19));   // slow
        assertTrue(colours.contains(0xfff23030));   // jammed
        screen.destroy(); // its minute refresh would go on into later tests
    }

    private static java.util.Set<Integer> colours(java.util.List<?> overlays) {
        java.util.Set<Integer> set = new java.util.HashSet<>();
        for (Object o : new java.util.ArrayList<Object>(overlays)) {
            set.add(((com.baidu.mapapi.map.Polyline) o).getColor());
        }
        return set;
    }

    @Test
    public void routeSearchMatchesBothEndsAndOpensThePlanOfTheLineThatLinksThem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dorvilix.traffic.app.activity.SmartTrafficMainActivity.class).putExtra("userId", "u2");
        com.dorvilix.traffic.app.App.getInstance().getCurrentUserBean().setUserId("u2");
        Activity activity = Robolectric.buildActivity(
                com.dorvilix.traffic.app.activity.SmartTrafficMainActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.listviewCommonSearch);
        View goWhere = (View) list.getParent();
        // the user's history loads first, behind its progress dialog, and then fills the list
        await(() -> list.getAdapter() instanceof com.dorvilix.traffic.app.adapter.CommonSearchStationsAdapter);

        pick(activity, list, goWhere, R.id.search_begin, R.id.search_begin_addr_btn, "新街口");
        pick(activity, list, goWhere, R.id.search_end, R.id.search_end_addr_btn, "鼓楼");
        goWhere.findViewById(R.id.search_btn).performClick();
        await(() -> list.getAdapter() instanceof com.dorvilix.traffic.app.adapter.SearchLineAdapter
                && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent plan = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.dorvilix.traffic.app.activity.GoPlanActivity.class.getName(), plan.getComponent().getClassName());
        com.dorvilix.traffic.app.model.LineTransitItem item =
                (com.dorvilix.traffic.app.model.LineTransitItem) plan.getSerializableExtra("DATA");
        assertEquals("1路", item.getSchema());
        assertEquals(1, item.getTotalStop());
    }

    /** Types a place, asks the server for matching stations and taps the first one. */
    private static void pick(Activity activity, final ListView list, View page, int field, int button, String name)
            throws Exception {
        ((EditText) page.findViewById(field)).setText(name);
        page.findViewById(button).performClick();
        await(() -> list.getAdapter() instanceof com.dorvilix.traffic.app.adapter.MatchAdapter
                && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(name, ((EditText) page.findViewById(field)).getText().toString());
    }

    @Test
    public void waterDetailOpensTheStationChartOnceTheServerAnswers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.dalravia.fangxun.RainWaterDetailActivity.class)
                .putExtra("type", "water").putExtra("stcd", "W01").putExtra("stnm", "xiaguan").putExtra("warning", "8.5");
        Activity activity = Robolectric.buildActivity(com.dalravia.fangxun.RainWaterDetailActivity.class, intent).setup().get();
        final android.webkit.WebView web = activity.findViewById(com.dalravia.fangxun.R.id.webview);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().endsWith("/NJSWAPI/shuiwu/waterlinechart?stcd=W01&stnm=xiaguan&warning=8.5"));
    }

    @Test
    public void waterDetailWithoutANetworkSaysSoAndLeavesTheScreenFree() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, com.dalravia.fangxun.RainWaterDetailActivity.class)
                .putExtra("type", "water").putExtra("stcd", "W01").putExtra("stnm", "xiaguan").putExtra("warning", "8.5");
        Robolectric.buildActivity(com.dalravia.fangxun.RainWaterDetailActivity.class, intent).setup();
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // the loading dialog cannot be cancelled
        assertEquals(app.getString(com.dalravia.fangxun.R.string.err_msg_not_network),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Taps the map where the point stands until its marker is there; returns the screen the tap starts. */
    private static Intent tap(Activity activity, double lat, double lng) throws Exception {
        final com.baidu.mapapi.map.MapView map = activity.findViewById(com.dalravia.fangxun.R.id.bmapView);
        await(() -> {
            android.graphics.Point p = map.getMap().getProjection().toScreenLocation(new com.baidu.mapapi.model.LatLng(lat, lng));
            long t = android.os.SystemClock.uptimeMillis();
            map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p.x, p.y, 0));
            map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, p.x, p.y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
            Intent next;
            while ((next = shadowOf(activity).peekNextStartedActivity()) != null && next.getComponent() != null
                    && next.getComponent().getClassName().startsWith("com.yanzhenjie.permission")) {
                shadowOf(activity).getNextStartedActivity(); // the app's permission request, not the tap's screen
            }
            return next != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The standing-water map as the flood page's map button opens it: a point's marker opens its camera's video, which plays the address the server gives, or closes for an offline camera. */
    @Test
    public void floodMarkerOpensItsCameraVideoWhichClosesForAnOfflineCamera() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                com.dalravia.fangxun.fragment.FangxunBaiduMapActivity.class).putExtra("type", "flood");
        Activity activity = Robolectric.buildActivity(com.dalravia.fangxun.fragment.FangxunBaiduMapActivity.class, intent)
                .setup().get();
        Intent video = tap(activity, 32.08, 118.76); // 中山北路, watched by camera 102
        assertEquals(com.dalravia.fangxun.FangxunVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        Activity online = Robolectric.buildActivity(com.dalravia.fangxun.FangxunVideoPlayerActivity.class, video).setup().get();
        final android.widget.VideoView vv = online.findViewById(com.dalravia.fangxun.R.id.vv);
        await(() -> shadowOf(vv).getVideoURIString() != null);
        assertTrue(shadowOf(vv).getVideoURIString().endsWith("/video/102.m3u8"));

        Intent offline = tap(activity, 32.04, 118.77); // 汉中路, camera 103 is offline
        Activity closing = Robolectric.buildActivity(com.dalravia.fangxun.FangxunVideoPlayerActivity.class, offline).setup().get();
        await(closing::isFinishing);
    }
}
