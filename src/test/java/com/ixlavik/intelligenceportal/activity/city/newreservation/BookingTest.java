package com.ixlavik.intelligenceportal.activity.city.newreservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.family.HomeBillsTest;
import com.ixlavik.intelligenceportal.activity.login.AccountTest;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.activity.city.newreservation.search.ReservationSearchActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.search.ReservationSearchdetailActivity;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDoctor;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationMemberEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.portal.PortalServer;

/** The hospital-booking jobs against the portal replacement. */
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

    /** The list {@code id} of the screen once it shows {@code rows} rows (looked up again while a fragment comes in). */
    static ListView awaitList(final android.app.Activity screen, final int id, final int rows) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) screen.findViewById(id);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return (ListView) screen.findViewById(id);
    }

    static void awaitRows(final ListView list, final int rows) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    @Test
    public void aFamilyMemberAddedIsListedAndPickedForBooking() throws Exception {
        addMember("王小明", "11010519491231002x");
        assertEquals("王小明", pick().getName());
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

    /** Adds a family member through the add screen, as a user does before booking. */
    static void addMember(String name, String idNumber) throws Exception {
        final ReservationAddMemberActivity add = Robolectric.buildActivity(ReservationAddMemberActivity.class,
                new Intent(IpApplication.getInstance(), ReservationAddMemberActivity.class)).setup().get();
        ((TextView) add.findViewById(R.id.editName)).setText(name);
        ((TextView) add.findViewById(R.id.editSfz)).setText(idNumber);
        ((TextView) add.findViewById(R.id.editPhone)).setText("13912345678");
        add.findViewById(R.id.btnSave).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
    }

    /** The doctor page of the children's doctor (three places on 2026-12-21). */
    static ReservationDoctorDetailActivity childrensDoctor() throws Exception {
        ReservationDoctor doctor = new ReservationDoctor();
        doctor.setHosCode("H002");
        doctor.setHosName("示例儿童医院");
        doctor.setDepId("D02");
        doctor.setDepName("儿科");
        doctor.setDocId("DOC02");
        doctor.setDocName("林医生");
        doctor.setHosFlag("0");
        ReservationUtil.setCurDoctor(doctor);
        return Robolectric.buildActivity(ReservationDoctorDetailActivity.class,
                new Intent(IpApplication.getInstance(), ReservationDoctorDetailActivity.class).putExtra("isSeg", "0"))
                .setup().get();
    }

    /** Books the doctor's slot for the member the confirm screen offers, and gives back the result screen. */
    static ReservationResultActivity book() throws Exception {
        final ReservationDoctorDetailActivity page = childrensDoctor();
        final LinearLayout slots = (LinearLayout) page.findViewById(R.id.clinic_content_layout);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return slots.getChildCount() == 1;
            }
        });
        slots.getChildAt(0).findViewById(R.id.layout).performClick();
        final ReservationReservationDetailActivity confirm = Robolectric.buildActivity(
                ReservationReservationDetailActivity.class,
                HomeBillsTest.started(page, ReservationReservationDetailActivity.class)).setup().get();
        HomeBillsTest.awaitText(confirm, R.id.textname, "王");
        confirm.findViewById(R.id.confirm_btn).performClick();
        return Robolectric.buildActivity(ReservationResultActivity.class,
                HomeBillsTest.started(confirm, ReservationResultActivity.class)).setup().get();
    }

    /** My bookings of the user's (only) member, opened as the chooser's "my" button and the member list open it. */
    static ReservationMyActivity myBookings() throws Exception {
        ReservationManageMemberActivity members = Robolectric.buildActivity(ReservationManageMemberActivity.class,
                new Intent(IpApplication.getInstance(), ReservationManageMemberActivity.class)
                        .putExtra("IntentMyOper", "IntentMy")).setup().get();
        ListView who = (ListView) members.findViewById(R.id.listViewCompat);
        awaitRows(who, 1);
        tapRow(who, 0);
        return Robolectric.buildActivity(ReservationMyActivity.class,
                HomeBillsTest.started(members, ReservationMyActivity.class)).setup().get();
    }

    /** The member the member list hands back when one is picked (as for the confirm screen). */
    static ReservationMemberEntity pick() throws Exception {
        ReservationManageMemberActivity members = Robolectric.buildActivity(ReservationManageMemberActivity.class,
                new Intent(IpApplication.getInstance(), ReservationManageMemberActivity.class)).setup().get();
        ListView who = (ListView) members.findViewById(R.id.listViewCompat);
        awaitRows(who, 1);
        tapRow(who, 0);
        return (ReservationMemberEntity) shadowOf(members).getResultIntent().getSerializableExtra("member");
    }

    /** A user's tap on a row of the list (the member list tells taps from slides by the touch itself). */
    static void tapRow(final ListView list, final int position) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildAt(position) != null && list.getChildAt(position).getHeight() > 0;
            }
        });
        android.view.View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Clicks the confirming button of the tip window the screen shows last. */
    static void confirmTip() {
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tip.getContentView().findViewById(R.id.btnOk).performClick();
    }

    static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void confirmingASlotBooksItAndShowsTheResult() throws Exception {
        addMember("王小红", "320102199002022347");
        ReservationResultActivity result = book();
        HomeBillsTest.awaitText(result, R.id.hospitalanddepart, "示例儿童医院 儿科 林医生");
        assertTrue(((TextView) result.findViewById(R.id.dateandtime)).getText().toString().startsWith("2026-12-21"));
    }

    @Test
    public void aBookingIsListedUnderMyBookingsCancelledAndBookedAgain() throws Exception {
        AccountTest.signIn("13800000006", "sl8811");
        addMember("王小刚", "320102198503033453");
        book();
        ReservationMyActivity mine = myBookings();
        ListView bookings = (ListView) mine.findViewById(R.id.listView);
        awaitRows(bookings, 1);
        bookings.performItemClick(bookings.getAdapter().getView(0, null, bookings), 0, 0);
        ReservationReservationDetailActivity detail = Robolectric.buildActivity(ReservationReservationDetailActivity.class,
                HomeBillsTest.started(mine, ReservationReservationDetailActivity.class)).setup().get();
        // after the booking number, when to fetch the number: the morning session's start
        assertEquals("2026-12-21 08:00", ((TextView) detail.findViewById(R.id.reservation_time)).getText().toString());
        detail.findViewById(R.id.reservation_operate).performClick();
        confirmTip();
        awaitToast("取消预约成功");
        // the cancelled booking, among the records, is booked again: the doctor's page opens
        mine = myBookings();
        HomeBillsTest.awaitText(mine, R.id.textTip, "没有待就诊信息");
        mine.findViewById(R.id.relate_record).performClick();
        awaitRows(bookings = (ListView) mine.findViewById(R.id.listView), 1);
        bookings.performItemClick(bookings.getAdapter().getView(0, null, bookings), 0, 0);
        detail = Robolectric.buildActivity(ReservationReservationDetailActivity.class,
                HomeBillsTest.started(mine, ReservationReservationDetailActivity.class)).setup().get();
        detail.findViewById(R.id.reservation_operate).performClick();
        ReservationDoctorDetailActivity again = Robolectric.buildActivity(ReservationDoctorDetailActivity.class,
                HomeBillsTest.started(detail, ReservationDoctorDetailActivity.class)).setup().get();
        assertEquals("林医生", ((TextView) again.findViewById(R.id.doctor_name)).getText().toString());
    }

    @Test
    public void onThePatientsListTheDefaultMovesAndARemovedMemberIsGoneAfterReopening() throws Exception {
        AccountTest.signIn("13800000009", "dev2026");
        addMember("钱一", "320102197707071019");
        addMember("钱二", "320102198808082029");
        ListView list = (ListView) patients().findViewById(R.id.listViewCompat);
        awaitRows(list, 2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.imgset).performClick();
        await(() -> "0".equals(member(list, 1).getIscurr()) && "1".equals(member(list, 0).getIscurr()));
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgdel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the tip's button labelled 确定
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnCancel).performClick();
        awaitRows(list, 1);
        ListView reopened = (ListView) patients().findViewById(R.id.listViewCompat);
        awaitRows(reopened, 1);
        assertEquals("钱二", member(reopened, 0).getName());
        assertEquals("0", member(reopened, 0).getIscurr());
    }

    /** The patients' list as the booking screen's 我的 opens it. */
    static ReservationManageMemberActivity patients() {
        return Robolectric.buildActivity(ReservationManageMemberActivity.class,
                new Intent(IpApplication.getInstance(), ReservationManageMemberActivity.class)
                        .putExtra("IntentMyOper", "IntentMy")).setup().get();
    }

    static ReservationMemberEntity member(ListView list, int row) {
        return ((com.ixlavik.intelligenceportal.activity.city.newreservation.until.MessageItem) list.getAdapter().getItem(row))
                .getMemberEntity();
    }

    @Test
    public void anAutoBookingIsMadeListedAndStopped() throws Exception {
        addMember("王小军", "320102198001011238");
        ReservationDoctorDetailActivity page = childrensDoctor();
        page.findViewById(R.id.auto_remind_layout).performClick();
        ReservationReservationDetailActivity confirm = Robolectric.buildActivity(ReservationReservationDetailActivity.class,
                HomeBillsTest.started(page, ReservationReservationDetailActivity.class)).setup().get();
        HomeBillsTest.awaitText(confirm, R.id.textname, "王小军");
        confirm.findViewById(R.id.confirm_btn).performClick();
        HomeBillsTest.started(confirm, ReservationResultActivity.class);
        ReservationMyActivity mine = myBookings();
        mine.findViewById(R.id.relate_autoTreat).performClick();
        ListView autos = (ListView) mine.findViewById(R.id.listView);
        awaitRows(autos, 1);
        autos.performItemClick(autos.getAdapter().getView(0, null, autos), 0, 0);
        ReservationAutoDetailActivity auto = Robolectric.buildActivity(ReservationAutoDetailActivity.class,
                HomeBillsTest.started(mine, ReservationAutoDetailActivity.class)).setup().get();
        assertEquals("林医生", ((TextView) auto.findViewById(R.id.textDocName)).getText().toString());
        auto.findViewById(R.id.btnCancelAuto).performClick();
        confirmTip();
        awaitToast("取消成功");
    }

    @Test
    public void searchFindsTheDoctorAndKeepsTheWord() throws Exception {
        ReservationSearchActivity search = Robolectric.buildActivity(ReservationSearchActivity.class,
                new Intent(IpApplication.getInstance(), ReservationSearchActivity.class)).setup().get();
        ((TextView) search.findViewById(R.id.editInput)).setText("林医");
        search.findViewById(R.id.textSearch).performClick();
        ReservationSearchdetailActivity found = Robolectric.buildActivity(ReservationSearchdetailActivity.class,
                HomeBillsTest.started(search, ReservationSearchdetailActivity.class)).setup().get();
        awaitRows((ListView) found.findViewById(R.id.listView), 1);
        ReservationSearchActivity again = Robolectric.buildActivity(ReservationSearchActivity.class,
                new Intent(IpApplication.getInstance(), ReservationSearchActivity.class)).setup().get();
        ListView history = (ListView) again.findViewById(R.id.listView);
        assertEquals("林医", history.getAdapter().getItem(0));
    }

    @Test
    public void aMembersAccountIsCheckedWithItsPassword() throws Exception {
        addMember("王小平", "110105194912310038");
        Intent check = new Intent(IpApplication.getInstance(), ReservationCheckAccountActivity.class).putExtra("member", pick());
        final ReservationCheckAccountActivity screen = Robolectric.buildActivity(ReservationCheckAccountActivity.class, check)
                .setup().get();
        ((TextView) screen.findViewById(R.id.editPassword)).setText("123456");
        screen.findViewById(R.id.btnSave).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("123456", ((ReservationMemberEntity) shadowOf(screen).getResultIntent()
                .getSerializableExtra("member")).getPassword());
    }

    @Test
    public void aSingleLetterWithASpaceIsNotSearched() throws Exception {
        ReservationSearchActivity search = Robolectric.buildActivity(ReservationSearchActivity.class,
                new Intent(IpApplication.getInstance(), ReservationSearchActivity.class)).setup().get();
        ((TextView) search.findViewById(R.id.editInput)).setText("a ");
        search.findViewById(R.id.textSearch).performClick();
        assertEquals("请至少输入一个中文或者两个英文", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (Intent next; (next = shadowOf(search).getNextStartedActivity()) != null;) {
            assertTrue(!String.valueOf(next.getComponent()).contains(ReservationSearchdetailActivity.class.getName()));
        }
    }
}
