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
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    @Before
    public void signIn() throws Exception {
        // the permissions the app asks for (analytics init, location, SMS code reading) are granted on this device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_SMS, Manifest.permission.CAMERA);
        PortalServer.start(AppConstants.storagePath);
        IpApplication.getInstance().setUserId("u1004");
        IpApplication.getInstance().setRealNameState("1");
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** Taps a view once the screens' guard against repeated taps (ClickFilter, on the wall clock) has passed. */
    static void click(Activity activity, int id) throws InterruptedException {
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
    }

    @Test
    public void calendarPublicTabListsTheDaysActivities() throws Exception {
        final CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        click(calendar, R.id.linear_publicactivity);
        final ListView rows = (ListView) calendar.findViewById(R.id.listview_activityinfo);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
            }
        });
        TextView row = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text_content);
        assertEquals("市民服务中心开放", row.getText().toString());
    }

    @Test
    public void passwordChangeNeedsTheCurrentPassword() throws Exception {
        final SettingModPswActivity mod = Robolectric.buildActivity(SettingModPswActivity.class).setup().get();
        ((TextView) mod.findViewById(R.id.current_psw)).setText("zq7803");
        ((TextView) mod.findViewById(R.id.new_psw)).setText("zq2026new");
        ((TextView) mod.findViewById(R.id.confirm_new_psw)).setText("zq2026new");
        click(mod, R.id.confirm_mod_psw);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return mod.isFinishing();
            }
        });
        assertEquals("zq2026new", MeActions.user("13800000004").getString("password"));
    }

    @Test
    public void feedbackIsStoredForTheUser() throws Exception {
        final SettingFeedbackActivity feedback = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
        ((TextView) feedback.findViewById(R.id.edit_feedback)).setText("希望增加夜间模式");
        click(feedback, R.id.btn_feedback);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return feedback.isFinishing();
            }
        });
        assertEquals("希望增加夜间模式", MeActions.feedback("u1004").get(0).getString("userSuggest"));
    }

    @Test
    public void personalCentreShowsTheUsersNameAndScore() throws Exception {
        final PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "120分".equals(((TextView) centre.findViewById(R.id.textScore)).getText().toString());
            }
        });
        assertEquals("赵强", ((TextView) centre.findViewById(R.id.textName)).getText().toString());
        assertEquals("实名用户", ((TextView) centre.findViewById(R.id.textAuthor)).getText().toString());
    }

    @Test
    public void messagesListNewestFirst() throws Exception {
        final MsgListActity list = Robolectric.buildActivity(MsgListActity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.list_msg);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() >= 2;
            }
        });
        TextView first = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text_content);
        assertEquals("您预约的社保卡业务已办结。", first.getText().toString());
    }

}
