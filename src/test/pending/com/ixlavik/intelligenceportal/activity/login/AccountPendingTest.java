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
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.newregister.RegisterOnLineFourthActivity;
import com.ixlavik.intelligenceportal.activity.newregister.RegisterOnLineSecondActivity;
import com.ixlavik.intelligenceportal.activity.newregister.RegisterOnLineThirdActivity;
import com.ixlavik.intelligenceportal.activity.verification.VerificationSmsActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.utils.CaptchaGenerator;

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
 * The second-step SMS check after a login from a new device: VerificationSmsActivity's code boxes move the
 * focus through posted runnables that keep re-posting under Robolectric (updateFocus), so idling the main
 * looper never ends; to look into before this test can run. Helpers are AccountTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPendingTest {

    @Before
    public void startServer() throws Exception {
        new AccountTest().startServer();
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        return AccountTest.nextStarted(activity);
    }

    static void type(Activity activity, int id, String text) {
        AccountTest.type(activity, id, text);
    }

    static void click(Activity activity, int id) throws InterruptedException {
        AccountTest.click(activity, id);
    }

    @Test
    public void newDeviceLoginPassesTheSmsSecondStep() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_name, "13800000005");
        type(login, R.id.edit_password, "cj9202");
        click(login, R.id.btn_login);
        Intent toSms = nextStarted(login);
        assertEquals(VerificationSmsActivity.class.getName(), toSms.getComponent().getClassName());

        VerificationSmsActivity sms = Robolectric.buildActivity(VerificationSmsActivity.class, toSms).setup().get();
        for (int i = 0; i < 500 && MeActions.smsCode("13800000005") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String code = MeActions.smsCode("13800000005");
        int[] boxes = {R.id.verification_edt_1, R.id.verification_edt_2, R.id.verification_edt_3,
                R.id.verification_edt_4, R.id.verification_edt_5, R.id.verification_edt_6};
        for (int i = 0; i < 6; i++) {
            type(sms, boxes[i], code.substring(i, i + 1));
        }
        click(sms, R.id.verification_confirm);
        for (int i = 0; i < 500 && MeActions.smsCode("13800000005") != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("u1005", IpApplication.getInstance().getUserId_2());
    }
}
