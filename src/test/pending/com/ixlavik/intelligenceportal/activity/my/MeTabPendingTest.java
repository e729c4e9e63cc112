package com.ixlavik.intelligenceportal.activity.my;

import static com.ixlavik.intelligenceportal.activity.my.MeScreensTest.await;
import static com.ixlavik.intelligenceportal.activity.my.MeScreensTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.my.wallet.BestoayActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.BestoayBindActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Pending: BestPay opened from the wallet. The bind screen's success path shows ToastUtil2.showWideToast,
 * whose toast has no view to cast (a text toast under targetSdk 30+, and under Robolectric; asked of start, who owns
 * utils/ToastUtil2). Moves into MeTabJobsTest once that passes.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabPendingTest {

    @Before
    public void signIn() throws Exception {
        new MeTabJobsTest().signIn();
    }

    @Test
    public void bestPayOpenedForTheUserShowsItsAccount() throws Exception {
        IpApplication.getInstance().setUserId("u1006");
        IpApplication.getInstance().setIdNumber("320111198811116789");
        IpApplication.getInstance().setTelPhone("13800000006");
        IpApplication.MY_NICKNAME = "孙磊";
        BestoayBindActivity bind = Robolectric.buildActivity(BestoayBindActivity.class,
                new Intent().putExtra("isopne", "1")).setup().get();
        assertEquals("13800000006", ((TextView) bind.findViewById(R.id.textAccount)).getText().toString());
        bind.findViewById(R.id.btnBind).performClick();
        Intent toAccount = nextStarted(bind);
        assertEquals(BestoayActivity.class.getName(), toAccount.getComponent().getClassName());
        final BestoayActivity account = Robolectric.buildActivity(BestoayActivity.class, toAccount).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "0.00".equals(((TextView) account.findViewById(R.id.textMoney)).getText().toString());
            }
        });
        // opening it once more is refused
        bind = Robolectric.buildActivity(BestoayBindActivity.class, new Intent().putExtra("isopne", "1")).setup().get();
        bind.findViewById(R.id.btnBind).performClick();
        final BestoayBindActivity again = bind;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

}
