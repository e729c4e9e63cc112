package com.ixlavik.intelligenceportal.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.my.calendar.CalendarEditActivity;
import com.ixlavik.intelligenceportal.activity.personalcenter.PersonalCenterActivity;
import com.ixlavik.intelligenceportal.activity.setting.SettingFeedbackActivity;
import com.ixlavik.intelligenceportal.activity.setting.SettingModPswActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.portal.MeActions;
import stubserver.portal.PortalServer;

/** The Me tab's jobs of issue 10 (personal centre, calendar, password change, feedback) for a signed-in user, against the portal replacement. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    @Before
    public void signIn() throws Exception {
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

    @Test
    public void newCalendarTaskIsKeptForTheUser() throws Exception {
        Intent add = new Intent().putExtra("flag", "add").putExtra("currentDate", "2026-03-05 00:00:00");
        add.setClassName("com.ixlavik.intelligenceportal", CalendarEditActivity.class.getName());
        final CalendarEditActivity edit = Robolectric.buildActivity(CalendarEditActivity.class, add).setup().get();
        ((TextView) edit.findViewById(R.id.edit_content)).setText("去社保中心办卡");
        edit.findViewById(R.id.btn_save).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals("去社保中心办卡", MeActions.tasks("u1004").get(0).getString("taskContent"));
    }

    @Test
    public void passwordChangeNeedsTheCurrentPassword() throws Exception {
        final SettingModPswActivity mod = Robolectric.buildActivity(SettingModPswActivity.class).setup().get();
        ((TextView) mod.findViewById(R.id.current_psw)).setText("zq7803");
        ((TextView) mod.findViewById(R.id.new_psw)).setText("zq2026new");
        ((TextView) mod.findViewById(R.id.confirm_new_psw)).setText("zq2026new");
        mod.findViewById(R.id.confirm_mod_psw).performClick();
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
        feedback.findViewById(R.id.btn_feedback).performClick();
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
}
