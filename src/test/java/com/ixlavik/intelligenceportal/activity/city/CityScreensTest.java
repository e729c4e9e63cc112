package com.ixlavik.intelligenceportal.activity.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.blood.BloodAgencyPointerActivity;
import com.ixlavik.intelligenceportal.activity.city.blood.BloodMattersActivity;
import com.ixlavik.intelligenceportal.activity.city.blood.BloodRecordMainActivity;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.ixlavik.intelligenceportal.activity.city.citymedicine.MedicineDetailActivity;
import com.ixlavik.intelligenceportal.activity.city.citymedicine.MedicineMainActivity;
import com.ixlavik.intelligenceportal.activity.city.citymedicine.MedicineSearchActivity;
import com.ixlavik.intelligenceportal.activity.city.docreport.DocReportDetailNewActivity;
import com.ixlavik.intelligenceportal.activity.city.docreport.DocReportMainActivity;
import com.ixlavik.intelligenceportal.activity.city.docreport.DocReportTipActivity;
import com.ixlavik.intelligenceportal.activity.family.HomeBillsTest;
import com.ixlavik.intelligenceportal.activity.city.flight.FlightMainActivity;
import com.ixlavik.intelligenceportal.activity.city.weather.WeatherActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.components.taptwo.ViewFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.portal.CityActions;
import stubserver.portal.PortalServer;

/** The city services jobs, each started as its caller starts it, against the portal replacement. */
@RunWith(RobolectricTestRunner.class)
public class CityScreensTest {

    @Before
    public void signIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the app asks for its permissions on start
        PortalServer.start(AppConstants.storagePath);
        IpApplication.getInstance().setUserId("u1005");
        IpApplication.getInstance().setRealNameState("0"); // a seed user: verified
    }

    /** The older homes a test built: closed at its end, so that they take no later test's app events. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> homes =
            new java.util.ArrayList<org.robolectric.android.controller.ActivityController<?>>();

    private com.ixlavik.intelligenceportal.activity.MainActivity olderHome() {
        org.robolectric.android.controller.ActivityController<com.ixlavik.intelligenceportal.activity.MainActivity> home =
                Robolectric.buildActivity(com.ixlavik.intelligenceportal.activity.MainActivity.class).setup();
        homes.add(home);
        return home.get();
    }

    @After
    public void closeTheHomes() {
        for (org.robolectric.android.controller.ActivityController<?> home : homes) {
            home.pause().stop().destroy();
        }
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The message of the notice dialog the screen shows, once it is shown. */
    static String notice(final FragmentActivity a) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.getSupportFragmentManager().findFragmentByTag("UnCompletedDialog") != null;
            }
        });
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("UnCompletedDialog");
        return d.getArguments().getString("message");
    }

    @Test
    public void cityTabShowsTheModuleGridAndKeepsThePluginVersions() throws Exception {
        com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().queryModuleList(true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !IpApplication.moduleList.isEmpty();
            }
        });
        final com.ixlavik.intelligenceportal.activity.MainActivity main =
                olderHome();
        final java.util.List<com.ixlavik.intelligenceportal.model.city.CityMainName> modules =
                com.ixlavik.intelligenceportal.utils.city.CityGridDataProvider.getCityList(main);
        await(new Callable<Boolean>() {
            public Boolean call() {
                android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.gridcity);
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() >= modules.size()
                        && HomeBillsTest.shows(grid.getAdapter().getView(0, null, grid), modules.get(0).getName())
                        && com.ixlavik.intelligenceportal.utils.plug.PlugVersionCache.plugVersions.containsKey("fangxun");
            }
        });
    }

    @Test
    public void cityTabSharesTheCityServicesAndScansACodeIntoItsPage() throws Exception {
        final com.ixlavik.intelligenceportal.activity.MainActivity main =
                olderHome();
        main.findViewById(R.id.bottom_citychannel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CityOneGridFragement) {
                tab = f.getView();
            }
        }
        cn.sharesdk.framework.Platform.lastShared = null;
        tab.findViewById(R.id.reservation_share).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cn.sharesdk.framework.Platform.lastShared != null;
            }
        });
        assertEquals("办事查询一站搞定", cn.sharesdk.framework.Platform.lastShared.text);
        assertEquals("http://127.0.0.1:18080/share/cs", cn.sharesdk.framework.Platform.lastShared.url);

        shadowOf(main).clearNextStartedActivities();
        tab.findViewById(R.id.image_qrcodescanner).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(com.ixlavik.zxing.client.android.CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(scan.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("result", "https://portal.example/scan?id=42"));
        Intent page = HomeBillsTest.started(main, com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity.class);
        assertEquals("https://portal.example/scan?id=42", page.getStringExtra("url"));
        assertEquals("gjshao", page.getStringExtra("key"));
    }

    @Test
    public void moduleOrderIsSavedOnLeaving() throws Exception {
        CityDragItemActivity screen = Robolectric.buildActivity(CityDragItemActivity.class).setup().get();
        StringBuilder order = new StringBuilder();
        java.util.List<com.ixlavik.intelligenceportal.model.city.CityMainName> modules =
                com.ixlavik.intelligenceportal.utils.city.CityGridDataProvider.getCityList(screen);
        for (int i = 0; i < modules.size(); i++) {
            order.append(modules.get(i).getKey()).append('=').append(i).append('|');
        }
        screen.onBackPressed();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return CityActions.lastSetting("MOUDLE_SORT") != null;
            }
        });
        assertEquals(order.toString(), CityActions.lastSetting("MOUDLE_SORT"));
    }

    @Test
    public void sharedPhotoIsUploadedAndPublished() throws Exception {
        stubserver.city.GynjUploadServer.start();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the phone's card
        com.ixlavik.intelligenceportal.model.city.config.Config url = new com.ixlavik.intelligenceportal.model.city.config.Config();
        url.setKey("csgynj_andnew_url");
        url.setValue("http://127.0.0.1:" + stubserver.city.GynjUploadServer.PORT + "/UploadServlet?");
        IpApplication.configMap.put("csgynj_andnew_url", url);
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        java.io.FileOutputStream out = new java.io.FileOutputStream(photo);
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.RGB_565)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        final com.ixlavik.intelligenceportal.activity.city.newgynj.GynjUploadActivity screen =
                Robolectric.buildActivity(com.ixlavik.intelligenceportal.activity.city.newgynj.GynjUploadActivity.class).setup().get();
        screen.onActivityResult(7, android.app.Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        ((TextView) screen.findViewById(R.id.edit_content)).setText("紫金山的日出");
        ((TextView) screen.findViewById(R.id.edit_author)).setText("小明");
        screen.findViewById(R.id.btn_done).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !stubserver.city.GynjUploadServer.published().isEmpty();
            }
        });
        assertEquals("紫金山的日出", stubserver.city.GynjUploadServer.published().get(0).getString("description"));
        HomeBillsTest.started(screen, com.ixlavik.intelligenceportal.activity.city.newgynj.GynjUploadSuccessActivity.class);
    }

    @Test
    public void idCheckFindsARegisteredPerson() throws Exception {
        IdQueryActivity screen = Robolectric.buildActivity(IdQueryActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.name_edit)).setText("李娜");
        ((TextView) screen.findViewById(R.id.id_car_num_edit)).setText("320106198507153326");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("此身份证信息正确！", notice(screen));
    }

    @Test
    public void sameNameCountsThePeopleOfThatName() throws Exception {
        QuerySameNameActivity screen = Robolectric.buildActivity(QuerySameNameActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.autotextview)).setText("张伟");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("南京共有2位张伟。", notice(screen));
    }

    @Test
    public void emergencyCallDialsAndReportsThePosition() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        EmergencyTreatmentActivity screen = Robolectric.buildActivity(EmergencyTreatmentActivity.class).setup().get();
        screen.findViewById(R.id.emergency_treatment_call).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals("tel:120", call.getDataString());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return CityActions.positions("cs120") > 0;
            }
        });
    }

    @Test
    public void anEditedAddressReplacesTheAddressAndKeepsTheNumber() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        EmergencyTreatmentActivity screen = Robolectric.buildActivity(EmergencyTreatmentActivity.class).setup().get();
        String number = text(screen, R.id.emergency_treatment_phonenum);
        screen.findViewById(R.id.emergency_treatment_addresslayout).performClick();
        ((TextView) screen.findViewById(R.id.emergency_treatment_edit)).setText("中山路1号");
        screen.findViewById(R.id.emergency_treatment_confirm).performClick();
        assertEquals("中山路1号", text(screen, R.id.emergency_treatment_address));
        assertEquals(number, text(screen, R.id.emergency_treatment_phonenum));
    }

    @Test
    public void helpCarouselShowsTheModulesPictures() throws Exception {
        Intent intent = new Intent().putExtra("moduleid", "50").putExtra("title", "主干道监控");
        intent.setClassName(RuntimeEnvironment.getApplication(), SiteMonitorHelpActivity.class.getName());
        final SiteMonitorHelpActivity screen = Robolectric.buildActivity(SiteMonitorHelpActivity.class, intent).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewFlow) screen.findViewById(R.id.city_viewflow)).getViewsCount() == 2;
            }
        });
    }

    @Test
    public void bloodStockShowsEachGroupsLevel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final BloodRecordMainActivity screen = Robolectric.buildActivity(BloodRecordMainActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.text_B_status) != null && text(screen, R.id.text_B_status).length() > 0;
            }
        });
        assertEquals("正常", text(screen, R.id.text_A_status));
        assertEquals("紧缺", text(screen, R.id.text_B_status));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_blood_notice).getVisibility());
        assertEquals("近期O型、B型血液库存偏紧，欢迎适龄健康市民参与献血。", text(screen, R.id.text_blood_notice));
        // the blood centre of the list: its place on the map, and the donors' notes
        ListView agencies = (ListView) screen.findViewById(R.id.listagency);
        agencies.getAdapter().getView(0, null, agencies).findViewById(R.id.relate_location).performClick();
        BloodAgencyPointerActivity place = Robolectric.buildActivity(BloodAgencyPointerActivity.class,
                HomeBillsTest.started(screen, BloodAgencyPointerActivity.class)).setup().get();
        HomeBillsTest.tapUntilInfoWindow((MapView) place.findViewById(R.id.bmapsview), new LatLng(32.0650, 118.7530));
        agencies.getAdapter().getView(0, null, agencies).findViewById(R.id.relate_matters).performClick();
        BloodMattersActivity notes = Robolectric.buildActivity(BloodMattersActivity.class,
                HomeBillsTest.started(screen, BloodMattersActivity.class)).setup().get();
        assertEquals("http://127.0.0.1:18080/znmh_FEP/static/blood_note.html",
                shadowOf((WebView) notes.findViewById(R.id.blood_matters)).getLastLoadedUrl());
    }

    @Test
    public void medicineSearchCountsTheMatches() throws Exception {
        Intent intent = new Intent().putExtra("name", "阿莫西林");
        intent.setClassName(RuntimeEnvironment.getApplication(), MedicineSearchActivity.class.getName());
        final MedicineSearchActivity screen = Robolectric.buildActivity(MedicineSearchActivity.class, intent).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(screen, R.id.search_result_tv).length() > 0;
            }
        });
        assertEquals("共找到2条结果", text(screen, R.id.search_result_tv));
        ListView found = (ListView) screen.findViewById(R.id.medical_detail);
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            if (HomeBillsTest.shows(found.getAdapter().getView(i, null, found), "阿莫西林克拉维酸钾片")) {
                found.performItemClick(found.getAdapter().getView(i, null, found), i, i);
            }
        }
        MedicineDetailActivity detail = Robolectric.buildActivity(MedicineDetailActivity.class,
                HomeBillsTest.started(screen, MedicineDetailActivity.class)).setup().get();
        // its insurance pays all but 10 %
        assertEquals("10%", text(detail, R.id.self_pay));
    }

    @Test
    public void hotMedicinesAreListed() throws Exception {
        final MedicineMainActivity screen = Robolectric.buildActivity(MedicineMainActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) screen.findViewById(R.id.list_medicine);
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        // a search is offered again by the search field's history
        ((TextView) screen.findViewById(R.id.medicine_search_edit)).setText("阿莫西林");
        Thread.sleep(1100); // the screens' guard against repeated taps (ClickFilter, on the wall clock)
        screen.findViewById(R.id.medicine_search_btn).performClick();
        screen.findViewById(R.id.medicine_search_edit).performClick();
        android.widget.ListAdapter offered = ((android.widget.AutoCompleteTextView) screen.findViewById(R.id.medicine_search_edit)).getAdapter();
        assertEquals(1, offered.getCount());
        assertEquals("阿莫西林", offered.getItem(0));
    }

    @Test
    public void medicalReportsOfThatNameAndNumberAreListedAndOneIsDownloaded() throws Exception {
        com.ixlavik.intelligenceportal.activity.login.AccountTest.signIn("13800000001", "abc123");
        // the tip page: without the report reader installed it offers the download, "cancel" goes on
        DocReportTipActivity tip = Robolectric.buildActivity(DocReportTipActivity.class).setup().get();
        tip.findViewById(R.id.check_detail).performClick();
        HomeBillsTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cancel) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        DocReportMainActivity main = Robolectric.buildActivity(DocReportMainActivity.class,
                HomeBillsTest.started(tip, DocReportMainActivity.class)).setup().get();
        ((TextView) main.findViewById(R.id.name_report)).setText("李娜");
        ((TextView) main.findViewById(R.id.report_num)).setText("TJ2025100801");
        main.findViewById(R.id.report_search).performClick();
        final DocReportDetailNewActivity screen = Robolectric.buildActivity(DocReportDetailNewActivity.class,
                HomeBillsTest.started(main, DocReportDetailNewActivity.class)).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) screen.findViewById(R.id.listRecord);
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2;
            }
        });
        // a report is downloaded and handed to the reader app
        shadowOf(screen).clearNextStartedActivities();
        ListView list = (ListView) screen.findViewById(R.id.listRecord);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/x-cebx", view.getType());
        assertEquals("report TJ2025100801 李娜 reports/TJ2025100801-2.cebx", new String(
                java.nio.file.Files.readAllBytes(new java.io.File(view.getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void flightBoardListsArrivals() throws Exception {
        final FlightMainActivity screen = Robolectric.buildActivity(FlightMainActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) screen.findViewById(R.id.flight_dynamic_content_listview);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
            }
        });
        assertEquals("始发站", text(screen, R.id.f_dynamic_title03_textview));
        screen.findViewById(R.id.flight_tab1_radiobutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView status = (WebView) screen.findViewById(R.id.public_webview);
        assertEquals("http://m.ctrip.com/webapp/flight", shadowOf(status).getLastLoadedUrl());
    }

    @Test
    public void photoSharingOpensItsHomePageAndTheUploadForARealNamedUser() throws Exception {
        com.ixlavik.intelligenceportal.activity.city.newgynj.GynjTabActivity tabs = Robolectric.buildActivity(
                com.ixlavik.intelligenceportal.activity.city.newgynj.GynjTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView home = (WebView) tabs.findViewById(R.id.gynj_web);
        assertTrue(shadowOf(home).getLastLoadedUrl().endsWith("type=home"));
        tabs.findViewById(R.id.gynj_bottom_upload).performClick();
        HomeBillsTest.started(tabs, com.ixlavik.intelligenceportal.activity.city.newgynj.GynjUploadActivity.class);
    }

    @Test
    public void publishedPhotoIsSharedWithTheServersText() throws Exception {
        com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().queryConfig();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return IpApplication.configMap.containsKey("gynj_imginfo_url");
            }
        });
        com.ixlavik.intelligenceportal.activity.city.newgynj.GynjTabActivity tabs = Robolectric.buildActivity(
                com.ixlavik.intelligenceportal.activity.city.newgynj.GynjTabActivity.class).setup().get();
        ((WebView) tabs.findViewById(R.id.gynj_web)).loadUrl("http://127.0.0.1:18080/gynj/photo.jsp?type=jpg&id=7"); // a photo opened
        cn.sharesdk.framework.Platform.lastShared = null;
        tabs.findViewById(R.id.btn_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.gynj_popshare).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cn.sharesdk.framework.Platform.lastShared != null;
            }
        });
        assertEquals("玄武湖的荷花", cn.sharesdk.framework.Platform.lastShared.text);
        assertEquals("http://127.0.0.1:18080/gynj/u2001_7.jpg", cn.sharesdk.framework.Platform.lastShared.imageUrl);
    }

    @Test
    public void weatherShowsTodayAndTheCityAqi() throws Exception {
        final WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(screen, R.id.today_daytemper).length() > 0;
            }
        });
        assertEquals("12°C", text(screen, R.id.today_daytemper));
        assertEquals("多云", text(screen, R.id.today_weather_str));
        // the monitors' latest hours 55, 95 and 40 average to 63: "良"
        assertEquals("63", text(screen, R.id.dushu));
        assertEquals("良", text(screen, R.id.jibie));
    }

    @Test
    public void cityTabsHeaderShowsTodaysWeatherFetchedAtLogin() throws Exception {
        com.ixlavik.intelligenceportal.activity.login.AccountTest.signIn("13800000001", "abc123");
        final com.ixlavik.intelligenceportal.activity.MainActivity main = olderHome();
        main.findViewById(R.id.bottom_citychannel).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.city_daytemper) != null && "12°C".equals(text(main, R.id.city_daytemper));
            }
        });
        assertEquals("4°C", text(main, R.id.city_nighttemper));
        assertEquals("多云", text(main, R.id.city_weather_str));
    }

    @Test
    public void weatherChartsTheCitysAqiForEachMonthOfThisYear() throws Exception {
        final WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        final com.ixlavik.intelligenceportal.activity.city.weather.WeatherChartViewForYear chart =
                (com.ixlavik.intelligenceportal.activity.city.weather.WeatherChartViewForYear) screen.findViewById(R.id.pv2);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return chart.Data != null && chart.Data.containsKey("1");
            }
        });
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1, chart.XLabel.length);
        StringBuilder january = new StringBuilder();
        for (com.ixlavik.intelligenceportal.activity.city.weather.Aqi4Year day : chart.Data.get("1")) {
            january.append(day.getAqi()).append('/').append(day.getDay()).append(' ');
        }
        assertEquals("75/1 82/11 90/21 ", january.toString());
    }

    @Test
    public void bikeStationsAreMarkedOnTheMap() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.0420);
        here.setLongitude(118.7845);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        org.robolectric.android.controller.ActivityController<CityPublicBikeActivity> bikes =
                Robolectric.buildActivity(CityPublicBikeActivity.class).setup();
        MapView map = (MapView) bikes.get().findViewById(R.id.bmapsview);
        // the station 新街口站 of the server's list: its marker opens its window
        HomeBillsTest.tapUntilInfoWindow(map, new LatLng(32.0418, 118.7845));
        bikes.destroy(); // its three-minute refresh would go on into later tests
    }

    @Test
    public void newsPageLoadsAndOffersArticlesForSharing() throws Exception {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:" + PortalServer.PORT + "/news/index.html")
                .putExtra("title", "南京资讯");
        intent.setClassName(RuntimeEnvironment.getApplication(), NJZXWebActivity.class.getName());
        NJZXWebActivity screen = Robolectric.buildActivity(NJZXWebActivity.class, intent).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.voice_webview);
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        assertEquals("南京资讯", text(screen, R.id.text_title));
        // the page engine starts the index, then an article (date_channel_id.html): only that one can be shared
        shadowOf(web).getWebViewClient().onPageStarted(web, intent.getStringExtra("url"), null);
        assertEquals(View.GONE, screen.findViewById(R.id.imgShare).getVisibility());
        // an article whose share text cannot be fetched (nothing answers there): tapping share does not crash
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1:9/news/20261216_01_87.html", null);
        screen.findViewById(R.id.imgShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1:" + PortalServer.PORT
                + "/news/20261216_01_88.html", null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgShare).getVisibility());
        // a page that fails hides the web view behind the error view; refresh shows it again
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", intent.getStringExtra("url"));
        assertEquals(View.GONE, web.getVisibility());
        screen.findViewById(R.id.btn_refresh).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.no_tip).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void bloodRecordTabListsTheUsersDonations() throws Exception {
        IpApplication.getInstance().setIdNumber("320106198507153326");
        IpApplication.MY_NICKNAME = "李娜";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final BloodRecordMainActivity screen = Robolectric.buildActivity(BloodRecordMainActivity.class).setup().get();
        HomeBillsTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.linear_record) != null;
            }
        });
        screen.findViewById(R.id.linear_record).performClick();
        HomeBillsTest.awaitText(screen, R.id.textBloodType, "A");
        ListView records = (ListView) screen.findViewById(R.id.listRecord);
        assertEquals(2, records.getAdapter().getCount() - records.getFooterViewsCount());
    }

    @Test
    public void bloodPointsAreMarkedOnTheMap() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final BloodRecordMainActivity screen = Robolectric.buildActivity(BloodRecordMainActivity.class).setup().get();
        HomeBillsTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.linear_pointer) != null;
            }
        });
        screen.findViewById(R.id.linear_pointer).performClick();
        HomeBillsTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.bmapsview) != null;
            }
        });
        // 新街口献血屋 of the server's points
        HomeBillsTest.tapUntilInfoWindow((MapView) screen.findViewById(R.id.bmapsview), new LatLng(32.0402, 118.7849));
    }
}
