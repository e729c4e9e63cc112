package com.ixlavik.intelligenceportal.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.my.calendar.CalendarActivity;
import com.ixlavik.intelligenceportal.activity.my.calendar.CalendarEditActivity;
import com.ixlavik.intelligenceportal.activity.my.calendar.CommActivity;
import com.ixlavik.intelligenceportal.activity.my.fund.MyFundDetailActivity;
import com.ixlavik.intelligenceportal.activity.my.fund.NewFundMainActivity;
import com.ixlavik.intelligenceportal.activity.my.license.BindLicenseActivity;
import com.ixlavik.intelligenceportal.activity.my.license.LicenseListActivity;
import com.ixlavik.intelligenceportal.activity.my.socialInsurance.SocialDetailActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.QueryOrderActivity;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.setting.news.SettingFeedbackListActivity;
import com.ixlavik.intelligenceportal.activity.setting.news.SettingMainActivity;
import com.ixlavik.intelligenceportal.activity.my.social.SocialMain;
import com.ixlavik.intelligenceportal.activity.personalcenter.PersonalCenterActivity;
import com.ixlavik.intelligenceportal.activity.personalcenter.ScanRecordActivity;
import com.ixlavik.intelligenceportal.activity.personalcenter.ShiMingActivity;
import com.ixlavik.intelligenceportal.activity.realname.RealnameActivity;
import com.ixlavik.intelligenceportal.activity.realname.RealnameMobileActivity;
import com.ixlavik.intelligenceportal.activity.setting.MsgDetailActivity;
import com.ixlavik.intelligenceportal.activity.setting.MsgListActity;
import com.ixlavik.intelligenceportal.activity.setting.news.SettingFeedbackDetailActivity;
import com.ixlavik.intelligenceportal.activity.setting.RecomHistoryActivity;
import com.ixlavik.intelligenceportal.activity.setting.SettingRecomFriendActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.portal.MeActions;
import stubserver.portal.PortalServer;

/**
 * The Me tab's jobs (personal centre, calendar, password and phone change, feedback, messages,
 * logout, social insurance, housing fund, licences, vehicles, wallet trades) for a signed-in user, against
 * the portal replacement.
 */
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
        // the app in the foreground, not back from the background (static state an earlier test may leave)
        IpApplication.isBack = false;
        com.ixlavik.intelligenceportal.common.RegisterPrefs.flagX = false;
        // requests an earlier test's screens queued on the app's shared request pool are not this test's
        com.ixlavik.intelligenceportal.utils.ExecutorPools.clearAsyncQueue();
        IpApplication.getInstance().setUserId("u1004");
        IpApplication.getInstance().setRealNameState("0"); // a seed user: verified
        IpApplication.getInstance().setIdNumber("320105197803034567");
        IpApplication.getInstance().setTelPhone("13800000004");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Waits (looper and server) until the activity starts another screen; returns its intent. */
    static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                if (next[0] != null) {
                    return true;
                }
                Intent i = shadowOf(activity).getNextStartedActivity();
                while (i != null && i.getComponent() != null
                        && i.getComponent().getClassName().startsWith("com.yanzhenjie.permission.")) {
                    i = shadowOf(activity).getNextStartedActivity();
                }
                next[0] = i;
                return i != null;
            }
        });
        return next[0];
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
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
    public void calendarPublicTabListsTheDaysActivitiesAndOpensOne() throws Exception {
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
        // a row opens the activity's detail (request 16)
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent toComm = nextStarted(calendar);
        assertEquals(CommActivity.class.getName(), toComm.getComponent().getClassName());
        CommActivity comm = Robolectric.buildActivity(CommActivity.class, toComm).setup().get();
        assertEquals("市民服务中心", ((TextView) comm.findViewById(R.id.text_comaddress)).getText().toString());
    }

    @Test
    public void calendarReminderIsSavedWithItsAlarm() throws Exception {
        // as on a phone, a player refuses a call its state does not allow
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener(new org.robolectric.shadows.ShadowMediaPlayer.CreateListener() {
            public void onCreate(android.media.MediaPlayer player, org.robolectric.shadows.ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            }
        });
        com.ixlavik.intelligenceportal.activity.login.AccountTest.signIn("13800000001", "abc123");
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        click(calendar, R.id.btn_plus);
        final CalendarEditActivity edit = Robolectric.buildActivity(CalendarEditActivity.class, nextStarted(calendar)).setup().get();
        // tomorrow on the date wheel, at the time the screen offers; reminded on time
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        click(edit, R.id.linear_date);
        android.app.Dialog dates = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((com.ixlavik.intelligenceportal.utils.datecontroller.DateDialog) dates.findViewById(R.id.dateDialog)).setDate(tomorrow);
        dates.findViewById(R.id.left_btn).performClick();
        click(edit, R.id.linear_newremind);
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.registertype);
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        // blanks alone pass the screen's check but the server refuses them: the screen says so and stays open
        ((TextView) edit.findViewById(R.id.edit_content)).setText("  ");
        click(edit, R.id.btn_save);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing() || "日程保存失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(!edit.isFinishing());
        ((TextView) edit.findViewById(R.id.edit_content)).setText("复查血压");
        click(edit, R.id.btn_save);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // the reminder's row on the phone (beside any already there) and its alarm
        StringBuilder rows = new StringBuilder();
        for (com.ixlavik.intelligenceportal.model.my.calendar.RingTime ring : com.ixlavik.intelligenceportal.db.SQLiteRing.getInstance(edit).querySql()) {
            rows.append(ring.getTaskContent()).append('|');
        }
        assertTrue(rows.toString(), rows.toString().contains("复查血压|"));
        long at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(tomorrow + " "
                + ((TextView) edit.findViewById(R.id.text_time)).getText()).getTime();
        boolean alarm = false;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf((android.app.AlarmManager)
                edit.getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarm |= a.getTriggerAtMs() == at;
        }
        assertTrue(alarm);
        // the alarm goes off: its receiver opens the alert
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf((android.app.AlarmManager)
                edit.getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms()) {
            a.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent toAlert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.ixlavik.intelligenceportal.utils.alarm.AlarmAlert.class.getName(), toAlert.getComponent().getClassName());
        Activity alert = Robolectric.buildActivity(com.ixlavik.intelligenceportal.utils.alarm.AlarmAlert.class, toAlert).setup().get();
        assertEquals("复查血压", ((TextView) alert.findViewById(R.id.text_content)).getText().toString());
        alert.findViewById(R.id.ok).performClick();
        assertTrue(alert.isFinishing());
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
        // the feedback list (2048) shows it, and its row opens the detail
        SettingFeedbackListActivity list = Robolectric.buildActivity(SettingFeedbackListActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.list_feedback);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(rows) == 1;
            }
        });
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        SettingFeedbackDetailActivity detail = Robolectric.buildActivity(SettingFeedbackDetailActivity.class,
                nextStarted(list)).setup().get();
        assertEquals("希望增加夜间模式", ((TextView) detail.findViewById(R.id.feedback_title)).getText().toString());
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
    public void messagesListNewestFirstAndOneOpenedIsMarkedRead() throws Exception {
        final MsgListActity list = Robolectric.buildActivity(MsgListActity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.list_msg);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() >= 2;
            }
        });
        TextView first = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text_content);
        assertEquals("您预约的社保卡业务已办结。", first.getText().toString());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        MsgDetailActivity message = Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(list)).setup().get();
        assertEquals("您预约的社保卡业务已办结。", ((TextView) message.findViewById(R.id.text_content)).getText().toString());
        // and the list marks it read (2909)
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(rows.getAdapter().getView(0, null, rows).getBackground()).getCreatedFromResId() == R.drawable.list_pressed;
            }
        });
    }


    @Test
    public void socialInsuranceShowsTheAccountThenATypesPayments() throws Exception {
        IpApplication.MY_NICKNAME = "赵强";
        // as the Me tab opens it after the binding query (2904): the account id and "0" (bound)
        Intent open = new Intent().putExtra("accountId", "SB0001004").putExtra("socialBind", "0");
        final SocialMain social = Robolectric.buildActivity(SocialMain.class, open).setup().get();
        final LinearLayout items = (LinearLayout) social.findViewById(R.id.linearItem);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return items.getChildCount() == 2;
            }
        });
        assertEquals("SB0001004", ((TextView) social.findViewById(R.id.text_laborcardnum)).getText().toString());
        items.getChildAt(0).performClick();
        Intent toDetail = nextStarted(social);
        assertEquals(SocialDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        final SocialDetailActivity detail = Robolectric.buildActivity(SocialDetailActivity.class, toDetail).setup().get();
        final ListView list = (ListView) detail.findViewById(R.id.list_social_record);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 2;
            }
        });
        assertEquals("养老保险", ((TextView) detail.findViewById(R.id.text_title)).getText().toString());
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
        // the portal replacement lives as long as the test run: 孙磊 gets his seed number back for the classes that sign him in
        java.util.Map<String, org.json.JSONObject> users = org.robolectric.util.ReflectionHelpers.getStaticField(MeActions.class, "users");
        users.put("13800000006", users.remove("13700000009").put("loginName", "13800000006").put("mobile", "13800000006"));
        // the sent code started the resend countdown: stopped, so that its ticks end with this test
        await(new Callable<Boolean>() {
            public Boolean call() {
                return org.robolectric.util.ReflectionHelpers.getField(mod, "timer") != null;
            }
        });
        com.ixlavik.intelligenceportal.activity.login.AccountTest.stopCountdown(mod);
    }

    @Test
    public void logoutFromSettingsEndsTheSession() throws Exception {
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        click(settings, R.id.exit_apk);
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment dialog = null;
        for (android.support.v4.app.Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment) {
                dialog = (android.support.v4.app.DialogFragment) f;
            }
        }
        dialog.getView().findViewById(R.id.left_btn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return MeActions.loggedOut("u1004");
            }
        });
        assertEquals("2", IpApplication.getInstance().getRealNameState());
    }

    @Test
    public void fundAccountOpensItsTransactions() throws Exception {
        final NewFundMainActivity fund = Robolectric.buildActivity(NewFundMainActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "赵强".equals(((TextView) fund.findViewById(R.id.text_username)).getText().toString());
            }
        });
        fund.findViewById(R.id.my_fundaccount).performClick();
        Intent toDetail = nextStarted(fund);
        assertEquals(MyFundDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        final MyFundDetailActivity detail = Robolectric.buildActivity(MyFundDetailActivity.class, toDetail).setup().get();
        final ListView list = (ListView) detail.findViewById(R.id.list_fund_record);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 2;
            }
        });
        assertEquals("GJJ0001004", ((TextView) detail.findViewById(R.id.text_fundnum)).getText().toString());
    }

    @Test
    public void boundLicenceJoinsTheLicenceList() throws Exception {
        BindLicenseActivity bind = Robolectric.buildActivity(BindLicenseActivity.class,
                new Intent().putExtra("type", "0")).setup().get();
        ((TextView) bind.findViewById(R.id.bind_driverlicensenum)).setText("320111198811116789");
        ((TextView) bind.findViewById(R.id.bind_filenumber)).setText("320100999999");
        click(bind, R.id.btn_search);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "驾驶证号与档案编号不符".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ((TextView) bind.findViewById(R.id.bind_filenumber)).setText("320100654321");
        click(bind, R.id.btn_search);
        final BindLicenseActivity bound = bind;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return bound.isFinishing();
            }
        });

        LicenseListActivity licences = Robolectric.buildActivity(LicenseListActivity.class).setup().get();
        final ListView list = (ListView) licences.findViewById(R.id.list_person);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 2;
            }
        });
        TextView second = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text_unit);
        assertEquals("320111198811116789", second.getText().toString());
    }

    @Test
    public void walletOrdersListTheAccountsTradesNewestFirst() throws Exception {
        QueryOrderActivity orders = Robolectric.buildActivity(QueryOrderActivity.class).setup().get();
        final ListView list = (ListView) orders.findViewById(R.id.listViewOrder);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 2;
            }
        });
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textOrderNum);
        assertEquals("EP20261203002", first.getText().toString());
    }

    @Test
    public void recommendedFriendShowsInTheHistory() throws Exception {
        final SettingRecomFriendActivity recommend = Robolectric.buildActivity(SettingRecomFriendActivity.class).setup().get();
        ((TextView) recommend.findViewById(R.id.edit_phone)).setText("13600000011");
        ((TextView) recommend.findViewById(R.id.edit_sfz)).setText("11010519491231002X");
        click(recommend, R.id.btn_commit);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return recommend.isFinishing();
            }
        });
        final RecomHistoryActivity history = Robolectric.buildActivity(RecomHistoryActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(((TextView) history.findViewById(R.id.text_num)).getText().toString());
            }
        });
        ListView list = (ListView) history.findViewById(R.id.listhistory);
        assertEquals(1, rows(list));
    }

    @Test
    public void realNameInfoShowsTheAccountsAndKeepsTheCompanyGiven() throws Exception {
        final ShiMingActivity info = Robolectric.buildActivity(ShiMingActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "GJJ0001004".equals(((TextView) info.findViewById(R.id.textFundNum)).getText().toString());
            }
        });
        assertEquals("SB0001004", ((TextView) info.findViewById(R.id.textSocialNum)).getText().toString());
        info.findViewById(R.id.relateCompany).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) info.getSupportFragmentManager()
                .getFragments().get(info.getSupportFragmentManager().getFragments().size() - 1)).getDialog();
        ((TextView) dialog.findViewById(R.id.editContent)).setText("南城软件有限公司");
        dialog.findViewById(R.id.left_btn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "南城软件有限公司".equals(((TextView) info.findViewById(R.id.textCompany)).getText().toString());
            }
        });
    }

    @Test
    public void scanRecordListsWhereTheQrCodeWasUsedNewestFirst() throws Exception {
        ScanRecordActivity records = Robolectric.buildActivity(ScanRecordActivity.class).setup().get();
        final ListView list = (ListView) records.findViewById(R.id.listViewRecord);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 2;
            }
        });
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textContent);
        assertEquals("市民服务中心取号", first.getText().toString());
    }

    @Test
    public void personalCentreQrCodeTakesTheIdNumberWhenChosen() throws Exception {
        final PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        final android.view.View error = centre.findViewById(R.id.layoutQrcodeError);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return error.getVisibility() == android.view.View.INVISIBLE;
            }
        });
        centre.findViewById(R.id.imgCodeCheck).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "0".equals(MeActions.user("13800000004").optString("dimenFlag"))
                        && error.getVisibility() == android.view.View.INVISIBLE;
            }
        });
    }

    @Test
    public void personalCentrePushSwitchStopsAndResumesPush() throws Exception {
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        android.content.SharedPreferences push = centre.getSharedPreferences("jpush_standin", 0);
        boolean enabled = IpApplication.getInstance().isPushEnabled();
        centre.findViewById(R.id.ismsg_check_image).performClick();
        assertEquals(!enabled, IpApplication.getInstance().isPushEnabled());
        assertEquals(enabled, push.getBoolean("stopped", false));
        centre.findViewById(R.id.ismsg_check_image).performClick();
        assertEquals(enabled, IpApplication.getInstance().isPushEnabled());
        assertEquals(!enabled, push.getBoolean("stopped", false));
    }

    @Test
    public void personalCentreGestureSwitchNeedsThePasswordThenAsksForAPattern() throws Exception {
        IpApplication.getInstance().setUserId("u1007");
        RuntimeEnvironment.getApplication().getSharedPreferences("spName", 0).edit().putString("username", "13800000007").commit();
        com.ixlavik.intelligenceportal.utils.PreferenceUtil.putValue(RuntimeEnvironment.getApplication(), "VerifyType", "0");
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        centre.findViewById(R.id.isgrid_check_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment dialog = null;
        for (android.support.v4.app.Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.ixlavik.intelligenceportal.components.ConfirmLoginDialog) {
                dialog = (android.support.v4.app.DialogFragment) f;
            }
        }
        android.view.View message = dialog.getView().findViewById(R.id.dialog_message);
        android.view.ViewGroup box = (android.view.ViewGroup) message.getParent();
        ((TextView) box.getChildAt(box.indexOfChild(message) + 1)).setText("zt9407");
        dialog.getView().findViewById(R.id.left_btn).performClick();
        Intent toPattern = nextStarted(centre);
        assertEquals(com.ixlavik.intelligenceportal.utils.gird.GridInputActivity.class.getName(),
                toPattern.getComponent().getClassName());
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "0".equals(MeActions.user("13800000007").optString("squred"));
            }
        });
    }

    /** The real-name check by phone, from the personal centre's real-name list. */
    @Test
    public void realNameByPhoneMarksTheChannelPassed() throws Exception {
        IpApplication app = IpApplication.getInstance();
        app.setUserId("u1003");
        app.setUserName("王芳");
        app.setIdNumber("320104198505052345");
        app.setTelPhone("13800000003");
        ActivityController<RealnameActivity> controller = Robolectric.buildActivity(RealnameActivity.class).setup();
        final RealnameActivity realname = controller.get();
        final ListView list = (ListView) realname.findViewById(R.id.realname_main_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        list.getAdapter().getView(0, null, list).performClick();
        Intent toMobile = nextStarted(realname);
        assertEquals(RealnameMobileActivity.class.getName(), toMobile.getComponent().getClassName());

        final RealnameMobileActivity mobile = Robolectric.buildActivity(RealnameMobileActivity.class, toMobile).setup().get();
        click(mobile, R.id.realname_confirm);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return mobile.isFinishing();
            }
        });
        controller.pause().resume();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getView(0, null, list).findViewById(R.id.realname_item_authed)
                        .getVisibility() == android.view.View.VISIBLE;
            }
        });
    }

    /** A subsidy account whose amount the fund server does not give shows "--", and a tap on it opens nothing. */
    @Test
    public void fundSubsidyWithoutAnAmountIsNotOpened() throws Exception {
        org.json.JSONObject fund = PortalServer.seed("me.json").getJSONObject("funds").getJSONObject("320105197803034567");
        Object amount = fund.get("subsidyMoney");
        fund.put("subsidyMoney", "");
        try {
            final NewFundMainActivity main = Robolectric.buildActivity(NewFundMainActivity.class).setup().get();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return "--".equals(((TextView) main.findViewById(R.id.my_housevalue)).getText().toString());
                }
            });
            main.findViewById(R.id.my_house).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(null, shadowOf(main).getNextStartedActivity());
        } finally {
            fund.put("subsidyMoney", amount);
        }
    }
}
