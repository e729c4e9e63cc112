package com.ixlavik.intelligenceportal.activity.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.family.fee.FeeChooseCompanyActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElectricActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElectricBindActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.gas.NewGasActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.gas.NewGasBindActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.gas.NewGasListActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterBindActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterListActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.model.family.fee.CompanyItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.portal.PortalServer;

/** The home-bill jobs of issue 7, each screen started as its caller starts it, against the portal replacement. */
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
    }

    @Test
    public void waterBindingThenTheBillShowsTheFee() throws Exception {
        NewWaterBindActivity bind = Robolectric.buildActivity(NewWaterBindActivity.class,
                new Intent(IpApplication.getInstance(), NewWaterBindActivity.class).putExtra("familyid", "f1"))
                .setup().get();
        awaitText(bind, R.id.water_company, "示例水务集团");
        ((TextView) bind.findViewById(R.id.water_account)).setText("9900001");
        ((TextView) bind.findViewById(R.id.water_username)).setText("张三");
        bind.findViewById(R.id.water_submit).performClick();
        Intent next = started(bind, NewWaterListActivity.class);
        NewWaterListActivity list = Robolectric.buildActivity(NewWaterListActivity.class, next).setup().get();
        NewWaterActivity bill = Robolectric.buildActivity(NewWaterActivity.class,
                started(list, NewWaterActivity.class)).setup().get();
        // 18 m3 at 3.2
        awaitText(bill, R.id.water_waterfee, "57.60");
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
