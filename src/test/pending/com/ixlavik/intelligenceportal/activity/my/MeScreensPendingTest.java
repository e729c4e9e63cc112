package com.ixlavik.intelligenceportal.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.my.calendar.CalendarActivity;
import com.ixlavik.intelligenceportal.activity.my.social.SocialMain;
import com.ixlavik.intelligenceportal.activity.personalcenter.PersonalCenterActivity;
import com.ixlavik.intelligenceportal.activity.setting.MsgListActity;
import com.ixlavik.intelligenceportal.activity.setting.news.SettingModPhoneActivity;
import com.ixlavik.intelligenceportal.activity.setting.SettingFeedbackActivity;
import com.ixlavik.intelligenceportal.activity.setting.SettingModPswActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.portal.MeActions;
import stubserver.portal.PortalServer;

/** The Me tab's jobs of issue 10 (personal centre, calendar, password and phone change, feedback, messages, social insurance) for a signed-in user, against the portal replacement. */
/**
 * Me jobs whose tests do not pass yet: after the screen starts, the social-insurance query (2903) and the
 * phone-change SMS (2712) are not answered within the wait (to look into); the helpers are MeScreensTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class MeScreensPendingTest {

    @Before
    public void signIn() throws Exception {
        new MeScreensTest().signIn();
    }

    static void await(Callable<Boolean> done) throws Exception {
        MeScreensTest.await(done);
    }

    static void click(Activity activity, int id) throws InterruptedException {
        MeScreensTest.click(activity, id);
    }

    @Test
    public void socialInsuranceShowsTheUsersAccountAndMonthlyItems() throws Exception {
        IpApplication.getInstance().setIdNumber("320105197803034567");
        IpApplication.MY_NICKNAME = "赵强";
        final SocialMain social = Robolectric.buildActivity(SocialMain.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((LinearLayout) social.findViewById(R.id.linearItem)).getChildCount() == 2;
            }
        });
        assertEquals("SB0001004", ((TextView) social.findViewById(R.id.text_laborcardnum)).getText().toString());
    }

    @Test
    public void phoneChangeNeedsTheCodeSentToTheNewNumber() throws Exception {
        IpApplication.getInstance().setUserId("u1006");
        SettingModPhoneActivity mod = Robolectric.buildActivity(SettingModPhoneActivity.class).setup().get();
        ((TextView) mod.findViewById(R.id.editmoblie)).setText("13700000009");
        click(mod, R.id.linear_send);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return MeActions.smsCode("13700000009") != null;
            }
        });
        ((TextView) mod.findViewById(R.id.editcode)).setText(MeActions.smsCode("13700000009"));
        click(mod, R.id.btn_save);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return MeActions.user("13700000009") != null;
            }
        });
        assertEquals("u1006", MeActions.user("13700000009").getString("userId"));
        assertEquals(null, MeActions.user("13800000006"));
    }
}
