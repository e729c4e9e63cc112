package com.ixlavik.intelligenceportal.activity.city.newreservation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.family.HomeBillsTest;
import com.ixlavik.intelligenceportal.common.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.portal.PortalServer;

/**
 * Waits for utils/sync/DataSyncManager.checkVersion() (its one first-commit caller is the booking
 * waiting screen) to start the booking tables' sync: the line
 * {@code com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil.syncTables(context);}
 * in it. Then this case joins BookingTest (it passed with that line on 2026-12-16).
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTablesTest {

    @Before
    public void signIn() throws Exception {
        PortalServer.start(AppConstants.storagePath);
        IpApplication.getInstance().setUserId("u-booking-" + System.nanoTime());
    }

    @Test
    public void theHospitalTablesAreLoadedAndAHospitalsDepartmentListsItsDoctors() throws Exception {
        com.ixlavik.intelligenceportal.activity.login.AccountTest.signIn("13800000001", "abc123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        ReservationWaitingActivity waiting = Robolectric.buildActivity(ReservationWaitingActivity.class,
                new Intent(IpApplication.getInstance(), ReservationWaitingActivity.class)).setup().get();
        ReservationSelectActivity chooser = Robolectric.buildActivity(ReservationSelectActivity.class,
                HomeBillsTest.started(waiting, ReservationSelectActivity.class)).setup().get();
        chooser.findViewById(R.id.choosehospitallayout).performClick();
        ListView hospitals = BookingTest.awaitList(chooser, R.id.hosnamelist, 2);
        hospitals.performItemClick(hospitals.getAdapter().getView(0, null, hospitals), 0, 0);
        ListView departs = BookingTest.awaitList(chooser, R.id.departlist, 1);
        departs.performItemClick(departs.getAdapter().getView(0, null, departs), 0, 0);
        ListView doctors = BookingTest.awaitList(chooser, R.id.doclist, 1);
        assertEquals("心内科", ((TextView) chooser.findViewById(R.id.choosedeparttext)).getText().toString());
        // the doctor tapped opens the doctor's page
        BookingTest.tapRow(doctors, 0);
        ReservationDoctorDetailActivity page = Robolectric.buildActivity(ReservationDoctorDetailActivity.class,
                HomeBillsTest.started(chooser, ReservationDoctorDetailActivity.class)).setup().get();
        assertEquals("陈医生", ((TextView) page.findViewById(R.id.doctor_name)).getText().toString());
    }

}
