package com.ixlavik.intelligenceportal.activity.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.blood.BloodRecordMainActivity;
import com.ixlavik.intelligenceportal.activity.city.citymedicine.MedicineMainActivity;
import com.ixlavik.intelligenceportal.activity.city.citymedicine.MedicineSearchActivity;
import com.ixlavik.intelligenceportal.activity.city.docreport.DocReportDetailNewActivity;
import com.ixlavik.intelligenceportal.activity.city.flight.FlightMainActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.components.taptwo.ViewFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.portal.CityActions;
import stubserver.portal.PortalServer;

/** The city services jobs of issue 5, each started as its caller starts it, against the portal replacement. */
@RunWith(RobolectricTestRunner.class)
public class CityScreensTest {

    @Before
    public void signIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the app asks for its permissions on start
        PortalServer.start(AppConstants.storagePath);
        IpApplication.getInstance().setUserId("u1005");
        IpApplication.getInstance().setRealNameState("1");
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
    }

    @Test
    public void medicalReportsOfThatNameAndNumberAreListed() throws Exception {
        Intent intent = new Intent().putExtra("DOC_NAME", "李娜").putExtra("DOC_NUM", "TJ2025100801");
        intent.setClassName(RuntimeEnvironment.getApplication(), DocReportDetailNewActivity.class.getName());
        final DocReportDetailNewActivity screen = Robolectric.buildActivity(DocReportDetailNewActivity.class, intent).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) screen.findViewById(R.id.listRecord);
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2;
            }
        });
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
    }
}
