package com.ixlavik.intelligenceportal.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.android.melridex.CloudScreensTest;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.newregister.RegisterOnLineFourthActivity;
import com.ixlavik.intelligenceportal.activity.newregister.RegisterOnLineSecondActivity;
import com.ixlavik.intelligenceportal.activity.newregister.RegisterOnLineThirdActivity;
import com.ixlavik.intelligenceportal.activity.newregister.chinaunicon.RegisterChinaUniconFirst;
import com.ixlavik.intelligenceportal.activity.newregister.chinaunicon.RegisterChinaUniconSecond;
import com.ixlavik.intelligenceportal.activity.newregister.chinaunicon.RegisterChinaUniconThird;
import com.ixlavik.intelligenceportal.activity.realname.RealnameBankcardActivity;
import com.ixlavik.intelligenceportal.activity.setting.news.SettingLoginHistoryActivity;
import com.ixlavik.intelligenceportal.activity.setting.news.SettingMainActivity;
import com.ixlavik.intelligenceportal.activity.verification.VerificationSmsActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.CaptchaGenerator;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.portal.MeActions;
import stubserver.portal.PortalServer;

/**
 * The account jobs (password, guest and new-device login, password reset by phone or without it,
 * registration, real-name by bank card; real-name by phone is in MeScreensTest) against the portal replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void startServer() throws Exception {
        // the permissions the app asks for (analytics init, location, SMS code reading) are granted on this device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_SMS, Manifest.permission.CAMERA);
        PortalServer.start(AppConstants.storagePath);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the app in the foreground, not back from the background (static state an earlier test may leave)
        IpApplication.isBack = false;
        com.ixlavik.intelligenceportal.common.RegisterPrefs.flagX = false;
        // requests an earlier test's screens queued on the app's shared request pool are not this test's
        com.ixlavik.intelligenceportal.utils.ExecutorPools.clearAsyncQueue();
    }

    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** Waits (looper and server) until the activity starts another screen; returns its intent. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = nextScreen(activity);
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen started; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** The next screen the activity started, past any permission request. */
    static Intent nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() != null
                && next.getComponent().getClassName().startsWith("com.yanzhenjie.permission.")) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Waits until the screen's web view {@code id} loads a page; returns its address. */
    static String loadedUrl(Activity activity, int id) throws Exception {
        final android.webkit.WebView web = (android.webkit.WebView) activity.findViewById(id);
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Stops the screen's resend countdown (a Timer the screen never cancels), which would tick into later tests. */
    public static void stopCountdown(Activity activity) throws InterruptedException {
        ((java.util.Timer) org.robolectric.util.ReflectionHelpers.getField(activity, "timer")).cancel();
        for (int i = 0; i < 5; i++) { // a tick already under way still posts its countdown text: let it land in this test
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a view once the screens' guard against repeated taps (ClickFilter, on the wall clock) has passed. */
    static void click(Activity activity, int id) throws InterruptedException {
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
    }

    /** Signs a seed user in on the app's login screen as a user does; gives back the screen the login goes on to. */
    public static Intent signIn(String name, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_name, ""); // the name an earlier sign-in left in the field is deleted first
        type(login, R.id.edit_name, name);
        type(login, R.id.edit_password, password);
        // a screen an earlier one started and no one took is not this login's (started screens are one list)
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(login, R.id.btn_login);
        Intent next = nextStarted(login);
        // the privacy notice that a config reply opens meanwhile over the app (ProtocolUtils.showProtocol) is not the login's answer
        while (com.ixlavik.intelligenceportal.activity.dialog.PrivacyDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted(login);
        }
        return next;
    }

    @Test
    public void passwordLoginKeepsTheUserAndAWrongPasswordIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_name, "13800000001");
        type(login, R.id.edit_password, "wrong1");
        click(login, R.id.btn_login);
        for (int i = 0; i < 500 && !"用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_password, "abc123");
        click(login, R.id.btn_login);
        nextStarted(login);
        assertEquals("u1001", IpApplication.getInstance().getUserId_2());
        assertEquals("13800000001", IpApplication.getInstance().getTelPhone());
    }

    @Test
    public void passwordResetBySmsCodeSetsTheNewPassword() throws Exception {
        BackPasswordActivity first = Robolectric.buildActivity(BackPasswordActivity.class).setup().get();
        type(first, R.id.edit_account, "13800000003");
        type(first, R.id.edit_sfz, "320104198505052345");
        type(first, R.id.edit_code, CaptchaGenerator.getInstance().captchaText);
        click(first, R.id.btn_next);
        Intent toTel = nextStarted(first);
        assertEquals(BackPasswordTelActivity.class.getName(), toTel.getComponent().getClassName());

        BackPasswordTelActivity tel = Robolectric.buildActivity(BackPasswordTelActivity.class, toTel).setup().get();
        stopCountdown(tel); // resend opens only when the entry countdown has run out; its timer must not tick on past this test
        click(tel, R.id.linear_send);
        for (int i = 0; i < 500 && MeActions.smsCode("13800000003") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        type(tel, R.id.edit_code, MeActions.smsCode("13800000003"));
        click(tel, R.id.btn_next);
        Intent toThird = nextStarted(tel);
        stopCountdown(tel);
        assertEquals(BackPasswordThirdActivity.class.getName(), toThird.getComponent().getClassName());

        BackPasswordThirdActivity third = Robolectric.buildActivity(BackPasswordThirdActivity.class, toThird).setup().get();
        type(third, R.id.edit_password, "newpass1");
        type(third, R.id.edit_repassword, "newpass1");
        click(third, R.id.btn_done);
        assertEquals(LoginActivity.class.getName(), nextStarted(third).getComponent().getClassName());
        assertEquals("newpass1", MeActions.user("13800000003").getString("password"));
    }

    @Test
    public void resetWithoutTheOldPhoneRefusesAnUnknownNameAndIdThenMovesTheAccountToTheNewPhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.text_backpassword);
        BackPasswordActivity back = Robolectric.buildActivity(BackPasswordActivity.class, nextStarted(login)).setup().get();
        click(back, R.id.btn_no_phone);
        RegisterOnLineSecondActivity second = Robolectric.buildActivity(RegisterOnLineSecondActivity.class, nextStarted(back))
                .setup().get();
        type(second, R.id.edit_name, "周婷");
        type(second, R.id.edit_idnumber, "320102198808082029");
        type(second, R.id.edit_tel, "13900000007");
        click(second, R.id.btn_next);
        await(() -> "未找到该姓名和证件号码的账号".equals(ShadowToast.getTextOfLatestToast()));
        type(second, R.id.edit_idnumber, "320113199407077890");
        click(second, R.id.btn_next);
        RegisterOnLineThirdActivity third = Robolectric.buildActivity(RegisterOnLineThirdActivity.class, nextStarted(second))
                .setup().get();
        type(third, R.id.edit_code, MeActions.smsCode("13900000007"));
        click(third, R.id.btn_next);
        RegisterOnLineFourthActivity fourth = Robolectric.buildActivity(RegisterOnLineFourthActivity.class, nextStarted(third))
                .setup().get();
        type(fourth, R.id.edit_password, "zt2026");
        type(fourth, R.id.edit_repassword, "zt2026");
        click(fourth, R.id.btn_done);
        assertEquals(LoginActivity.class.getName(), nextStarted(fourth).getComponent().getClassName());
        signIn("13900000007", "zt2026");
        String signedIn = IpApplication.getInstance().getUserId_2();
        // the portal replacement lives as long as the test run: 周婷 gets her seed number and password back
        java.util.Map<String, org.json.JSONObject> users = org.robolectric.util.ReflectionHelpers.getStaticField(MeActions.class, "users");
        users.put("13800000007", users.remove("13900000007").put("loginName", "13800000007").put("mobile", "13800000007")
                .put("password", "zt9407"));
        assertEquals("u1007", signedIn);
    }

    @Test
    public void registrationChecksTheSmsCodeStoresTheAccountAndSignsTheNewUserIn() throws Exception {
        // as the registration types screen does before it opens online registration (an earlier card registration leaves "1")
        RegisterPrefs.getInstance(RuntimeEnvironment.getApplication()).setRegType("0");
        Intent start = new Intent().putExtra("register_type", 0);
        start.setClassName("com.ixlavik.intelligenceportal", RegisterOnLineSecondActivity.class.getName());
        RegisterOnLineSecondActivity second = Robolectric.buildActivity(RegisterOnLineSecondActivity.class, start).setup().get();
        type(second, R.id.edit_name, "李华");
        type(second, R.id.edit_idnumber, "11010519491231002X");
        type(second, R.id.edit_tel, "13900000002");
        click(second, R.id.btn_next);
        Intent toThird = nextStarted(second);

        RegisterOnLineThirdActivity third = Robolectric.buildActivity(RegisterOnLineThirdActivity.class, toThird).setup().get();
        String code = MeActions.smsCode("13900000002");
        type(third, R.id.edit_code, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        click(third, R.id.btn_next);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(null, nextScreen(third));
        type(third, R.id.edit_code, code);
        click(third, R.id.btn_next);
        Intent toFourth = nextStarted(third);
        assertEquals(RegisterOnLineFourthActivity.class.getName(), toFourth.getComponent().getClassName());

        RegisterOnLineFourthActivity fourth = Robolectric.buildActivity(RegisterOnLineFourthActivity.class, toFourth).setup().get();
        ((EditText) fourth.findViewById(R.id.edit_password)).setText("lihua123");
        ((EditText) fourth.findViewById(R.id.edit_repassword)).setText("lihua123");
        click(fourth, R.id.btn_done);
        for (int i = 0; i < 500 && !ShadowToast.showedToast("注册成功"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("last toast: " + ShadowToast.getTextOfLatestToast(), MeActions.user("13900000002"));
        assertEquals("李华", MeActions.user("13900000002").getString("userName"));
        assertTrue(ShadowToast.showedToast("注册成功"));

        // the new user lands on the home signed in as himself, and opens his cloud drive there
        stubserver.cloud.CloudServer.start();
        org.robolectric.android.controller.ActivityController<NewMainActivity> screen =
                Robolectric.buildActivity(NewMainActivity.class, nextStarted(fourth)).setup();
        final NewMainActivity home = screen.get();
        assertEquals(MeActions.user("13900000002").getString("userId"), IpApplication.getInstance().getUserId_2());
        assertEquals("0", IpApplication.getInstance().getRealNameState());
        home.findViewById(R.id.relateNewMy).performClick();
        await(() -> "李华".equals(((TextView) home.findViewById(R.id.text_name)).getText().toString())
                && DataSyncManager.getInstance().moduleState.entries.containsKey("wosmyx"));
        shadowOf(home).clearNextStartedActivities();
        ModuleNavigator.getInstance().openModule(home, "wosmyx", R.id.relateNewMy);
        CloudScreensTest.showsQuota(home, "10.00 GB");
        screen.pause().stop().destroy();
    }

    @Test
    public void guestLoginGetsAGuestSession() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.text_visitor);
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return IpApplication.getInstance().getUserId_2().startsWith("guest");
            }
        });
    }

    @Test
    public void loginHistoryListsTheLoginJustMade() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_name, "13800000001");
        type(login, R.id.edit_password, "abc123");
        click(login, R.id.btn_login);
        nextStarted(login);
        SettingLoginHistoryActivity history = Robolectric.buildActivity(SettingLoginHistoryActivity.class).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.history_list);
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount();
            }
        });
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.loginhistory_device);
        assertEquals("Android", row.getText().toString());
    }

    @Test
    public void newDeviceLoginPassesTheSmsSecondStep() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_name, "13800000005");
        type(login, R.id.edit_password, "cj9202");
        click(login, R.id.btn_login);
        Intent toSms = nextStarted(login);
        assertEquals(VerificationSmsActivity.class.getName(), toSms.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<VerificationSmsActivity> screen =
                Robolectric.buildActivity(VerificationSmsActivity.class, toSms).setup();
        VerificationSmsActivity sms = screen.get();
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return MeActions.smsCode("13800000005") != null;
            }
        });
        String code = MeActions.smsCode("13800000005");
        int[] boxes = {R.id.verification_edt_1, R.id.verification_edt_2, R.id.verification_edt_3,
                R.id.verification_edt_4, R.id.verification_edt_5, R.id.verification_edt_6};
        for (int i = 0; i < 6; i++) {
            type(sms, boxes[i], code.substring(i, i + 1));
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(sms, R.id.verification_confirm);
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        assertEquals(null, MeActions.smsCode("13800000005"));
        assertEquals("u1005", IpApplication.getInstance().getUserId_2());
        screen.destroy(); // its resend countdown would tick into later tests
    }

    @Test
    public void signInOnAnotherPhoneEndsThisOneWithANotice() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_name, "13800000001");
        type(login, R.id.edit_password, "abc123");
        click(login, R.id.btn_login);
        nextStarted(login);
        MeActions.signedInElsewhere("13800000001", "another-phone");
        // the app comes back from the background (the launcher has set flagX): screens check the session
        RegisterPrefs.flagX = true;
        IpApplication.isBack = true;
        SettingMainActivity screen = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        Intent notice = nextStarted(screen);
        assertEquals(LoginConfirmActivity.class.getName(), notice.getComponent().getClassName());
        IpApplication.isBack = false;

        LoginConfirmActivity confirm = Robolectric.buildActivity(LoginConfirmActivity.class, notice).setup().get();
        confirm.findViewById(R.id.confirm_btn).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(confirm).getComponent().getClassName());
    }

    @Test
    public void realNameByBankCardNeedsTheHoldersCard() throws Exception {
        IpApplication app = IpApplication.getInstance();
        app.setUserId("u1003");
        app.setUserName("王芳");
        app.setIdNumber("320104198505052345");
        app.setTelPhone("13800000003");
        final RealnameBankcardActivity bank = Robolectric.buildActivity(RealnameBankcardActivity.class).setup().get();
        type(bank, R.id.realname_bankcardnum, "6222020200112345678");
        click(bank, R.id.realname_confirm);
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return "银行卡信息与身份信息不一致".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(!bank.isFinishing());
        type(bank, R.id.realname_bankcardnum, "6222020200112345679");
        click(bank, R.id.realname_confirm);
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return bank.isFinishing();
            }
        });
    }

    @Test
    public void unicomRegistrationWalksItsThreeStepsBackToLogin() throws Exception {
        Intent start = new Intent().putExtra("register_type", 14);
        RegisterOnLineSecondActivity second = Robolectric.buildActivity(RegisterOnLineSecondActivity.class, start).setup().get();
        type(second, R.id.edit_name, "李华");
        type(second, R.id.edit_idnumber, "11010519491231002X");
        type(second, R.id.edit_tel, "13900000014");
        click(second, R.id.btn_next);
        Intent toFirst = nextStarted(second);
        assertEquals(RegisterChinaUniconFirst.class.getName(), toFirst.getComponent().getClassName());
        Activity first = Robolectric.buildActivity(RegisterChinaUniconFirst.class, toFirst).setup().get();
        first.findViewById(R.id.btn_next).performClick();
        Intent toSecond = nextStarted(first);
        assertEquals(RegisterChinaUniconSecond.class.getName(), toSecond.getComponent().getClassName());
        Activity unicom2 = Robolectric.buildActivity(RegisterChinaUniconSecond.class, toSecond).setup().get();
        unicom2.findViewById(R.id.btn_next).performClick();
        Intent toThird = nextStarted(unicom2);
        assertEquals(RegisterChinaUniconThird.class.getName(), toThird.getComponent().getClassName());
        Activity third = Robolectric.buildActivity(RegisterChinaUniconThird.class, toThird).setup().get();
        third.findViewById(R.id.btn_finish).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(third).getComponent().getClassName());
    }
}
