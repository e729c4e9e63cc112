package com.ixlavik.intelligenceportal.activity.city.newreservation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDoctor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.portal.PortalServer;

/** The hospital-booking jobs of issue 6 against the portal replacement. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Before
    public void signIn() throws Exception {
        PortalServer.start(AppConstants.storagePath);
        IpApplication.getInstance().setUserId("u-booking-" + System.nanoTime());
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    static void awaitRows(final ListView list, final int rows) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    @Test
    public void aFamilyMemberAddedIsListedForBooking() throws Exception {
        final ReservationAddMemberActivity add = Robolectric.buildActivity(ReservationAddMemberActivity.class,
                new Intent(IpApplication.getInstance(), ReservationAddMemberActivity.class)).setup().get();
        ((TextView) add.findViewById(R.id.editName)).setText("王小明");
        ((TextView) add.findViewById(R.id.editSfz)).setText("11010519491231002x");
        ((TextView) add.findViewById(R.id.editPhone)).setText("13912345678");
        add.findViewById(R.id.btnSave).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        ReservationManageMemberActivity members = Robolectric.buildActivity(ReservationManageMemberActivity.class,
                new Intent(IpApplication.getInstance(), ReservationManageMemberActivity.class)).setup().get();
        awaitRows((ListView) members.findViewById(R.id.listViewCompat), 1);
    }

    @Test
    public void theChooserShowsTheRecommendedDoctors() throws Exception {
        ReservationSelectActivity chooser = Robolectric.buildActivity(ReservationSelectActivity.class,
                new Intent(IpApplication.getInstance(), ReservationSelectActivity.class)).setup().get();
        awaitRows((ListView) chooser.findViewById(R.id.famousdoclist), 2);
    }

    @Test
    public void aDoctorsPageShowsTheSlotsOfItsSchedule() throws Exception {
        ReservationDoctor doctor = new ReservationDoctor();
        doctor.setHosCode("H001");
        doctor.setHosName("示例第一医院");
        doctor.setDepId("D01");
        doctor.setDepName("心内科");
        doctor.setDocId("DOC01");
        doctor.setDocName("陈医生");
        ReservationUtil.setCurDoctor(doctor);
        ReservationDoctorDetailActivity page = Robolectric.buildActivity(ReservationDoctorDetailActivity.class,
                new Intent(IpApplication.getInstance(), ReservationDoctorDetailActivity.class).putExtra("isSeg", "0"))
                .setup().get();
        final LinearLayout slots = (LinearLayout) page.findViewById(R.id.clinic_content_layout);
        // two slots: one row of two cells
        await(new Callable<Boolean>() {
            public Boolean call() {
                return slots.getChildCount() == 1;
            }
        });
    }

    @Test
    public void bindingThe12320AccountOpensTheChooser() throws Exception {
        final ReservationAccountBindActivity bind = Robolectric.buildActivity(ReservationAccountBindActivity.class,
                new Intent(IpApplication.getInstance(), ReservationAccountBindActivity.class)).setup().get();
        ((TextView) bind.findViewById(R.id.account_username)).setText("12320000900");
        ((TextView) bind.findViewById(R.id.account_password)).setText("900900");
        bind.findViewById(R.id.account_login).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(bind).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(ReservationSelectActivity.class.getName());
            }
        });
        assertTrue("12320000900".equals(ReservationUtil.CurrentAccount.getYuyueAccount()));
    }
}
