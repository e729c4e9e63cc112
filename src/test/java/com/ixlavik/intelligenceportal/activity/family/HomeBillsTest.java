package com.ixlavik.intelligenceportal.activity.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.family.fee.FeeChooseCompanyActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.BestoayPayNewActivity;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElecMapActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElecMessageListActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElectricActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElectricHistoryActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElectricListActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElectricBindActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.gas.NewGasActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.gas.NewGasBindActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.gas.NewGasHistoryActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.gas.NewGasListActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterAddressMapActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterBindActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterHistoryActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterListActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.model.family.fee.CompanyItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.portal.PortalServer;

/** The home-bill jobs, each screen started as its caller starts it, against the portal replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeBillsTest {

    @Before
    public void signIn() throws Exception {
        PortalServer.start(AppConstants.storagePath);
        IpApplication.getInstance().setUserId("u-bills-" + System.nanoTime());
    }

    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            // also runs the screens' delayed posts (the bind-status poll waits 1 s)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** The intent that starts an activity of class {@code cls}, once one is started (others started before it are passed over). */
    public static Intent started(final Activity from, final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null;) {
                    if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    public static void awaitText(final Activity a, final int id, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) a.findViewById(id)).getText().toString().contains(text);
            }
        });
    }

    @Test
    public void gasBindingThenTheBillShowsWhatIsOwed() throws Exception {
        Intent intent = new Intent().putExtra("familyid", "f1");
        NewGasBindActivity bind = Robolectric.buildActivity(NewGasBindActivity.class,
                intent.setClass(IpApplication.getInstance(), NewGasBindActivity.class)).setup().get();
        awaitText(bind, R.id.bind_companytext, "示例燃气公司");
        ((TextView) bind.findViewById(R.id.bind_userno)).setText("8800001");
        ((TextView) bind.findViewById(R.id.bind_password)).setText("123456");
        bind.findViewById(R.id.bind_bind).performClick();
        NewGasListActivity list = Robolectric.buildActivity(NewGasListActivity.class,
                started(bind, NewGasListActivity.class)).setup().get();
        // one account: the list opens its bill at once
        NewGasActivity bill = Robolectric.buildActivity(NewGasActivity.class,
                started(list, NewGasActivity.class)).setup().get();
        // 1288 - 1260 m3 at 2.5 unpaid
        awaitText(bill, R.id.gas_arrearage, "70.00");
        bill.findViewById(R.id.gas_history).performClick();
        NewGasHistoryActivity history = Robolectric.buildActivity(NewGasHistoryActivity.class,
                started(bill, NewGasHistoryActivity.class)).setup().get();
        // October: 1260 - 1228 m3 at 2.5
        awaitShown(history.findViewById(R.id.gas_historylist), "80.00");
    }

    @Test
    public void waterBindingThenTheBillShowsTheFee() throws Exception {
        NewWaterBindActivity bind = Robolectric.buildActivity(NewWaterBindActivity.class,
                new Intent(IpApplication.getInstance(), NewWaterBindActivity.class).putExtra("familyid", "f1"))
                .setup().get();
        awaitText(bind, R.id.water_company, "示例水务集团");
        ((TextView) bind.findViewById(R.id.water_account)).setText("9900001");
        // the holder's name is checked against the account
        ((TextView) bind.findViewById(R.id.water_username)).setText("李四");
        bind.findViewById(R.id.water_submit).performClick();
        await(() -> "户号与户名不符".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        ((TextView) bind.findViewById(R.id.water_username)).setText("张三");
        bind.findViewById(R.id.water_submit).performClick();
        Intent next = started(bind, NewWaterListActivity.class);
        NewWaterListActivity list = Robolectric.buildActivity(NewWaterListActivity.class, next).setup().get();
        NewWaterActivity bill = Robolectric.buildActivity(NewWaterActivity.class,
                started(list, NewWaterActivity.class)).setup().get();
        // 18 m3 at 3.2
        awaitText(bill, R.id.water_waterfee, "57.60");
        bill.findViewById(R.id.water_showhistory).performClick();
        NewWaterHistoryActivity history = Robolectric.buildActivity(NewWaterHistoryActivity.class,
                started(bill, NewWaterHistoryActivity.class)).setup().get();
        // September: 21 m3 at 3.2
        awaitShown(history.findViewById(R.id.water_historylist), "67.20");
        bill.findViewById(R.id.relate_water_company_address).performClick();
        Intent map = started(bill, NewWaterAddressMapActivity.class);
        NewWaterAddressMapActivity address = Robolectric.buildActivity(NewWaterAddressMapActivity.class, map).setup().get();
        // the company's office, centred on the map
        LatLng centre = ((MapView) address.findViewById(R.id.bmapsview)).getMap().getMapStatus().target;
        assertEquals(map.getDoubleExtra("Latitude", 0), centre.latitude, 1e-6);
        assertEquals(map.getDoubleExtra("Longitude", 0), centre.longitude, 1e-6);
    }

    @Test
    public void electricityBindingThenTheBillShowsTheMonth() throws Exception {
        ElectricBindActivity bind = Robolectric.buildActivity(ElectricBindActivity.class,
                new Intent(IpApplication.getInstance(), ElectricBindActivity.class)).setup().get();
        ((TextView) bind.findViewById(R.id.electric_account)).setText("3300001");
        bind.findViewById(R.id.electric_submit).performClick();
        Intent next = started(bind, ElectricActivity.class);
        ElectricActivity bill = Robolectric.buildActivity(ElectricActivity.class, next).setup().get();
        // 210 kWh at 0.53
        awaitText(bill, R.id.electric_currentmoney, "111.30");
        bill.findViewById(R.id.electric_history).performClick();
        ElectricHistoryActivity history = Robolectric.buildActivity(ElectricHistoryActivity.class,
                started(bill, ElectricHistoryActivity.class)).setup().get();
        // October: 180 kWh at 0.53
        awaitShown(history.findViewById(R.id.electric_historylist), "95.40");
        bill.findViewById(R.id.electric_paypoints).performClick();
        ElecMapActivity points = Robolectric.buildActivity(ElecMapActivity.class,
                started(bill, ElecMapActivity.class)).setup().get();
        MapView view = (MapView) points.findViewById(R.id.bmapsview);
        // the pay point of the seed list: its marker opens the point's window
        tapUntilInfoWindow(view, new LatLng(32.05, 118.80));
        // paying opens the wallet's pay screen for this account
        bill.findViewById(R.id.electric_pay).performClick();
        assertEquals("3300001", started(bill, BestoayPayNewActivity.class).getStringExtra("Arrearage_Account"));
    }

    @Test
    public void electricityHistoryOpenedAgainListsEachMonthOnce() throws Exception {
        com.ixlavik.intelligenceportal.activity.login.AccountTest.signIn("13800000001", "abc123");
        ElectricBindActivity bind = Robolectric.buildActivity(ElectricBindActivity.class,
                new Intent(IpApplication.getInstance(), ElectricBindActivity.class)).setup().get();
        ((TextView) bind.findViewById(R.id.electric_account)).setText("3300001");
        bind.findViewById(R.id.electric_submit).performClick();
        ElectricActivity bill = Robolectric.buildActivity(ElectricActivity.class, started(bind, ElectricActivity.class)).setup().get();
        for (int open = 0; open < 2; open++) { // the second time its cached page comes first, then the server's
            bill.findViewById(R.id.electric_history).performClick();
            final ElectricHistoryActivity history = Robolectric.buildActivity(ElectricHistoryActivity.class,
                    started(bill, ElectricHistoryActivity.class)).setup().get();
            awaitShown(history.findViewById(R.id.electric_historylist), "95.40");
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return !history.mPopupDialog.isShowing();
                }
            });
            for (int i = 0; i < 25; i++) { // a later page would land meanwhile
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(40);
            }
            // three months and the "more" row
            assertEquals(4, ((ViewGroup) history.findViewById(R.id.electric_historylist)).getChildCount());
        }
    }

    /** The electricity list of a user who bound account 3300001. */
    static ElectricListActivity electricityList() throws Exception {
        ElectricBindActivity bind = Robolectric.buildActivity(ElectricBindActivity.class,
                new Intent(IpApplication.getInstance(), ElectricBindActivity.class)).setup().get();
        ((TextView) bind.findViewById(R.id.electric_account)).setText("3300001");
        bind.findViewById(R.id.electric_submit).performClick();
        started(bind, ElectricActivity.class);
        ElectricListActivity list = Robolectric.buildActivity(ElectricListActivity.class,
                new Intent(IpApplication.getInstance(), ElectricListActivity.class)).setup().get();
        awaitRows((ListView) list.findViewById(R.id.electric_accountlist), 1);
        return list;
    }

    @Test
    public void electricityMessagesOfTheBoundAccountsAreListed() throws Exception {
        ElectricListActivity accounts = electricityList();
        accounts.findViewById(R.id.btn_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.electric_message).performClick();
        ElecMessageListActivity messages = Robolectric.buildActivity(ElecMessageListActivity.class,
                started(accounts, ElecMessageListActivity.class)).setup().get();
        final ListView list = (ListView) messages.findViewById(R.id.elecmsg_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2;
            }
        });
    }

    @Test
    public void electricityAccountIsUnbound() throws Exception {
        final ElectricListActivity list = electricityList();
        list.findViewById(R.id.btn_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.electric_deleteaccount).performClick();
        ListView accounts = (ListView) list.findViewById(R.id.electric_accountlist);
        View row = accounts.getAdapter().getView(0, null, accounts);
        row.findViewById(R.id.electric_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmTipDialog confirm = (ConfirmTipDialog) list.getSupportFragmentManager().findFragmentByTag("tag");
        confirm.getView().findViewById(R.id.left_btn).performClick();
        awaitRows(accounts, 0);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
    }

    public static void awaitRows(final ListView list, final int rows) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    /** Waits until a text view under {@code root} shows {@code text}. */
    static void awaitShown(final View root, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shows(root, text);
            }
        });
    }

    /** Whether a text view under {@code v} shows {@code text}. */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the map at that place, as a user does, until a window opens there: the place carries a marker. */
    public static void tapUntilInfoWindow(final MapView view, final LatLng at) throws Exception {
        final int before = view.getChildCount();
        await(new Callable<Boolean>() {
            public Boolean call() {
                if (view.getWidth() > 0 && view.getChildCount() == before) {
                    Point p = view.getMap().getProjection().toScreenLocation(at);
                    long t = SystemClock.uptimeMillis();
                    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
                    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, p.x, p.y, 0));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                }
                return view.getChildCount() > before;
            }
        });
    }

    @Test
    public void companyPickerListsTheCompaniesOfItsTypeAndHandsBackTheChoice() throws Exception {
        final FeeChooseCompanyActivity picker = Robolectric.buildActivity(FeeChooseCompanyActivity.class,
                new Intent(IpApplication.getInstance(), FeeChooseCompanyActivity.class).putExtra("type", 1))
                .setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.fee_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        CompanyItem chosen = (CompanyItem) shadowOf(picker).getResultIntent().getSerializableExtra("company");
        assertEquals("示例供水公司", chosen.getConfName());
    }
}
