package com.ixlavik.intelligenceportal.activity.login;

import static com.ixlavik.intelligenceportal.activity.login.AccountTest.await;
import static com.ixlavik.intelligenceportal.activity.login.AccountTest.click;
import static com.ixlavik.intelligenceportal.activity.login.AccountTest.loadedUrl;
import static com.ixlavik.intelligenceportal.activity.login.AccountTest.nextStarted;
import static com.ixlavik.intelligenceportal.activity.login.AccountTest.stopCountdown;
import static com.ixlavik.intelligenceportal.activity.login.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.nfc.Tag;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.newregister.*;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.utils.CaptchaGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubserver.portal.MeActions;
import stubserver.portal.PortalServer;

/**
 * The other registration variants against the portal replacement: the citizen card by NFC (a tag the test
 * hands over), UnionPay, e-mail ("fast"), credit-service face check, the foreigners' bank list and the help sheet.
 * The NFC registration of a new card goes on through the online steps AccountTest covers; the unicom variant is
 * in AccountTest. And the activation of an account issued with an invite code.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterVariantsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_SMS, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE);
        PortalServer.start(AppConstants.storagePath);
        IpApplication.isBack = false;
        com.ixlavik.intelligenceportal.common.RegisterPrefs.flagX = false;
        com.ixlavik.intelligenceportal.utils.ExecutorPools.clearAsyncQueue();
        shadowOf(app).clearNextStartedActivities();
    }

    /** The NFC screen as BaseActivity/ExitActivity start it for a card held to the phone (its number already read). */
    private RegisterNfcActivity cardHeld(String cardNo) {
        // where BaseActivity keeps the number it read (through RegisterPrefs, as the screens read it back)
        com.ixlavik.intelligenceportal.common.RegisterPrefs.getInstance(app).context.getSharedPreferences("data", 0)
                .edit().putString("Register_NfcCard", cardNo).commit();
        Tag tag = Tag.createMockTag(new byte[] {4, 1, 2, 3}, new int[] {3}, new Bundle[] {new Bundle()}, 0L);
        return Robolectric.buildActivity(RegisterNfcActivity.class,
                new Intent(app, RegisterNfcActivity.class).putExtra("tag", tag)).setup().get();
    }

    @Test
    public void citizenCardSignsItsOwnerInWithThePasswordOrLeadsToRegistration() throws Exception {
        Intent toPass = nextStarted(cardHeld("04A1B2C3D4E5F6"));
        assertEquals(RegisterNFCPassActivity.class.getName(), toPass.getComponent().getClassName());
        RegisterNFCPassActivity pass = Robolectric.buildActivity(RegisterNFCPassActivity.class, toPass).setup().get();
        type(pass, R.id.edit_nfc_password, "abc123");
        ((CheckBox) pass.findViewById(R.id.checkbox)).setChecked(true);
        click(pass, R.id.btn_submit);
        nextStarted(pass);
        assertEquals("u1001", IpApplication.getInstance().getUserId_2());

        Intent toRegister = nextStarted(cardHeld("0455AA66BB77CC"));
        assertEquals(RegisterOnLineSecondActivity.class.getName(), toRegister.getComponent().getClassName());
        assertEquals(7, toRegister.getIntExtra("register_type", 0));
    }

    @Test
    public void cardBindingChecksTheEmailAccountFirst() throws Exception {
        // the card's choice screen: bind the card to an e-mail account
        RegisterNFCLoginActivity choice = Robolectric.buildActivity(RegisterNFCLoginActivity.class).setup().get();
        choice.findViewById(R.id.btn_bind).performClick();
        RegisterNFCBindActivity bind = Robolectric.buildActivity(RegisterNFCBindActivity.class, nextStarted(choice)).setup().get();
        type(bind, R.id.edit_mail, "zhangming@example.com");
        type(bind, R.id.edit_password, "wrong1");
        click(bind, R.id.btn_next);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("邮箱或密码错误");
            }
        });
        type(bind, R.id.edit_password, "abc123");
        click(bind, R.id.btn_next);
        Intent next = nextStarted(bind);
        assertEquals(RegisterOnLineSecondActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("nfctype", 0));
        // the password is kept for the registration's next steps, not written to the app's storage
        assertEquals("abc123", com.ixlavik.intelligenceportal.common.RegisterPrefs.getInstance(app).getPassword());
        assertFalse(app.getSharedPreferences("data", 0).contains("Register_Password"));
    }

    @Test
    public void unionPayRegistrationNeedsTheHoldersCardAndTheSmsCode() throws Exception {
        RegisterOnLineSecondActivity second = Robolectric.buildActivity(RegisterOnLineSecondActivity.class,
                new Intent().putExtra("register_type", 20)).setup().get();
        type(second, R.id.edit_name, "刘洋");
        type(second, R.id.edit_idnumber, "11010519491231002X");
        type(second, R.id.edit_tel, "13900000020");
        click(second, R.id.btn_next);
        Intent toUnionPay = nextStarted(second);
        assertEquals(RegisterUnionPayNewActivity.class.getName(), toUnionPay.getComponent().getClassName());

        // the screen sends the SMS code as it opens
        RegisterUnionPayNewActivity unionPay = Robolectric.buildActivity(RegisterUnionPayNewActivity.class, toUnionPay).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return MeActions.smsCode("13900000020") != null;
            }
        });
        android.widget.TextView resend = unionPay.findViewById(R.id.text_send);
        await(() -> resend.getText().toString().contains("秒后"));
        // Next with no code typed yet: the screen asks for it, and the resend countdown keeps running
        click(unionPay, R.id.btn_next);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 5; i++) { // a tick already under way lands first
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        String shown = resend.getText().toString();
        await(() -> !shown.equals(resend.getText().toString()));
        type(unionPay, R.id.edit_smscode, MeActions.smsCode("13900000020"));
        type(unionPay, R.id.edit_bankcard, "6228480012345678903");
        click(unionPay, R.id.btn_next);
        Intent toFourth = nextStarted(unionPay);
        stopCountdown(unionPay);
        assertEquals(RegisterOnLineFourthActivity.class.getName(), toFourth.getComponent().getClassName());

        RegisterOnLineFourthActivity fourth = Robolectric.buildActivity(RegisterOnLineFourthActivity.class, toFourth).setup().get();
        type(fourth, R.id.edit_password, "liuyang1");
        type(fourth, R.id.edit_repassword, "liuyang1");
        click(fourth, R.id.btn_done);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return MeActions.user("13900000020") != null;
            }
        });
        assertEquals("刘洋", MeActions.user("13900000020").getString("userName"));
    }

    @Test
    public void unionPayCardRegistrationGoesThroughTheBanksPage() throws Exception {
        // the portal's setting of the bank's real-name page
        com.ixlavik.intelligenceportal.model.city.config.Config bankPage = new com.ixlavik.intelligenceportal.model.city.config.Config();
        bankPage.setKey("bank_url");
        bankPage.setValue("http://127.0.0.1:" + PortalServer.PORT + "/xposp/onlineRna/rna!toRna.do?csmId=01&clientType=android");
        IpApplication.configMap.put("bank_url", bankPage);
        // the (older) registration types screen's UnionPay row
        RegisterTypeActivity types = Robolectric.buildActivity(RegisterTypeActivity.class).setup().get();
        click(types, R.id.relateunionpay);
        RegisterOnLineSecondActivity second = Robolectric.buildActivity(RegisterOnLineSecondActivity.class, nextStarted(types)).setup().get();
        type(second, R.id.edit_name, "吴磊");
        type(second, R.id.edit_idnumber, "320106198808088880");
        type(second, R.id.edit_tel, "13900000013");
        click(second, R.id.btn_next);
        Intent toBank = nextStarted(second);
        assertEquals(RegisterUnionPayWebActivity.class.getName(), toBank.getComponent().getClassName());
        assertTrue(toBank.getStringExtra("retParam").contains("partnerFlowNo=" + toBank.getStringExtra("partnerFlowNo")));

        // the bank's page (outside, not run here) reports the card checked through the screen's bridge
        RegisterUnionPayWebActivity bank = Robolectric.buildActivity(RegisterUnionPayWebActivity.class, toBank).setup().get();
        Object bridge = shadowOf((WebView) bank.findViewById(R.id.webView)).getJavascriptInterface("android");
        java.lang.reflect.Method callback = bridge.getClass().getMethod("rnaRespCallBack", String.class);
        callback.setAccessible(true);
        callback.invoke(bridge, "\"{\\\"authStatus\\\":1,\\\"resultMsg\\\":\\\"\\\"}\"");
        Intent toFourth = nextStarted(bank);
        assertEquals(RegisterOnLineFourthActivity.class.getName(), toFourth.getComponent().getClassName());

        RegisterOnLineFourthActivity fourth = Robolectric.buildActivity(RegisterOnLineFourthActivity.class, toFourth).setup().get();
        type(fourth, R.id.edit_password, "wulei123");
        type(fourth, R.id.edit_repassword, "wulei123");
        click(fourth, R.id.btn_done);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("注册成功");
            }
        });
        assertEquals("吴磊", MeActions.user("13900000013").getString("userName"));
    }

    @Test
    public void fastRegistrationStoresTheEmailAccount() throws Exception {
        RegisterFastActivity fast = Robolectric.buildActivity(RegisterFastActivity.class).setup().get();
        type(fast, R.id.edit_email, "liuyang@example.com");
        type(fast, R.id.edit_nick, "阿洋");
        type(fast, R.id.edit_pas, "yang2024");
        type(fast, R.id.edit_repas, "yang2024");
        type(fast, R.id.edit_code, CaptchaGenerator.getInstance().captchaText);
        ((CheckBox) fast.findViewById(R.id.checkbox)).setChecked(true);
        click(fast, R.id.btn_submit);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("注册成功");
            }
        });
        assertEquals("阿洋", MeActions.user("liuyang@example.com").getString("userName"));

        // the new user opens the cloud drive (the my page's entry) with the session the registration carried
        stubserver.cloud.CloudServer.start();
        com.galnovik.android.melridex.common.MelridexContext.SystemInitialized = false; // the module as on a new start
        com.galnovik.android.melridex.common.MelridexContext.mApi = null;
        com.galnovik.android.melridex.common.MelridexContext.mDevice = new com.galnovik.android.melridex.model.DeviceInfo();
        com.galnovik.android.melridex.http.base.MyService service = Robolectric.setupService(com.galnovik.android.melridex.http.base.MyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, service.getClass()), service.onBind(new Intent()));
        android.app.Activity my = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.ixlavik.intelligenceportal_extends.MelridexInterface.openMelriDex(my);
        android.app.Activity drive = Robolectric.buildActivity(com.galnovik.android.melridex.activity.EntryActivity.class,
                shadowOf(my).getNextStartedActivity()).setup().get();
        android.widget.TextView quota = drive.findViewById(com.galnovik.android.melridex.R.id.totalStr);
        for (int i = 0; i < 750 && !"10.00 GB".contentEquals(quota.getText()); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // the drive posts its requests delayed
            Thread.sleep(20);
        }
        assertEquals("10.00 GB", quota.getText().toString());
    }

    @Test
    public void creditFaceRegistrationGoesOnToTheSmsStepOnceTheFacePassed() throws Exception {
        RegisterOnLineSecondActivity second = Robolectric.buildActivity(RegisterOnLineSecondActivity.class,
                new Intent().putExtra("register_type", 16)).setup().get();
        type(second, R.id.edit_alipay_name, "刘洋");
        type(second, R.id.edit_alipay_idnum, "11010519491231002X");
        type(second, R.id.edit_alipay_tel, "13900000016");
        click(second, R.id.btn_next);
        Intent toCredit = nextStarted(second);
        assertEquals(ZmxyRegisterActivity.class.getName(), toCredit.getComponent().getClassName());
        ZmxyRegisterActivity credit = Robolectric.buildActivity(ZmxyRegisterActivity.class, toCredit).setup().get();
        assertTrue(loadedUrl(credit, R.id.webView).contains("schema=myNjZmxyRegister"));

        MeActions.certifyFace("11010519491231002X");
        ZmxyRegisterActivity back = Robolectric.buildActivity(ZmxyRegisterActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("myNjZmxyRegister://?" + MeActions.creditRedirect("11010519491231002X")))).setup().get();
        assertEquals(RegisterOnLineThirdActivity.class.getName(), nextStarted(back).getComponent().getClassName());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return MeActions.smsCode("13900000016") != null;
            }
        });
    }

    @Test
    public void foreignersSeeTheBankListAndTheHelpSheetCallsTheService() throws Exception {
        RegisterBankListForeignersActivity banks = Robolectric.buildActivity(RegisterBankListForeignersActivity.class).setup().get();
        assertNotNull(shadowOf((WebView) banks.findViewById(R.id.webView)).getLastLoadedUrl());

        banks.findViewById(R.id.layout_helper).performClick();
        android.widget.PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.helper_rgkf).performClick();
        android.widget.PopupWindow call = shadowOf(app).getLatestPopupWindow();
        assertTrue(call != sheet && call.isShowing());
    }

    @Test
    public void offlineRegistrationUploadsThePhotoWithTheIdCard() throws Exception {
        // the user comes from the login screen, whose first requests settle the portal's addresses (the upload's too)
        Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Robolectric's default (legacy) bitmaps keep no pixels, so their JPEG is tiny: the portal's setting of the
        // smallest photo (50 KB by default) is lowered to 0
        com.ixlavik.intelligenceportal.model.city.config.Config smallest = new com.ixlavik.intelligenceportal.model.city.config.Config();
        smallest.setKey("pic_minsize");
        smallest.setValue("0");
        IpApplication.configMap.put("pic_minsize", smallest);
        // the phone's storage card and its id (the upload sends it)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        RegisterUnderlineActivity underline = Robolectric.buildActivity(RegisterUnderlineActivity.class).setup().get();
        click(underline, R.id.btn_takephoto);
        Intent camera = nextStarted(underline);
        assertEquals(TakePhotoActivity.class.getName(), camera.getComponent().getClassName());
        // the camera screen's answer: a photo of the user holding the card, 
        java.io.File shot = new java.io.File(app.getCacheDir(), "cameraBitmapUpload.jpg");
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(600, 800, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.FileOutputStream out = new java.io.FileOutputStream(shot);
        picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        shadowOf(underline).receiveResult(camera, android.app.Activity.RESULT_OK,
                new Intent().putExtra("picPathUplaod", shot.getAbsolutePath()));
        click(underline, R.id.btn_upload);
        Intent next = nextStarted(underline);
        assertEquals(RegisterOnLineSecondActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, next.getIntExtra("register_type", 0));
        assertTrue(next.getStringExtra("underLinePicId").startsWith("UL"));

        // then the name, ID, phone and password, the SMS code: submitted for the staff's check of the photo
        RegisterOnLineSecondActivity second = Robolectric.buildActivity(RegisterOnLineSecondActivity.class, next).setup().get();
        type(second, R.id.edit_name, "钱芳");
        type(second, R.id.edit_idnumber, "320102199303033322");
        type(second, R.id.edit_tel, "13900000008");
        type(second, R.id.edit_underline_pass, "qianfang1");
        click(second, R.id.btn_next);
        RegisterOnLineThirdActivity third = Robolectric.buildActivity(RegisterOnLineThirdActivity.class, nextStarted(second)).setup().get();
        type(third, R.id.edit_code, MeActions.smsCode("13900000008"));
        click(third, R.id.btn_next);
        assertEquals(RegisetrUnderTipActivity.class.getName(), nextStarted(third).getComponent().getClassName());
        stopCountdown(third);
        assertEquals("钱芳", MeActions.user("13900000008").getString("userName"));
    }

    @Test
    public void inviteCodeActivatesTheIssuedAccountOnceAndOnlyWithItsCode() throws Exception {
        // the app's start as a guest who saw this version's guide; then the login screen's 注册 and its 邀请码认证
        app.getSharedPreferences("first_pref", 0).edit().putString("versionCode", IpApplication.versionCode + "").commit();
        Robolectric.buildActivity(com.ixlavik.intelligenceportal_extends.LeaderLoginPreActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        RegisterOnLineSecondActivity second = inviteForm("320102198706061518");
        activate(second, "52710378");
        await(() -> "邀请码错误".equals(ShadowToast.getTextOfLatestToast()));

        Intent home = nextStarted(activate(second, "52710368"));
        assertEquals(com.ixlavik.intelligenceportal_demo.NewMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("u1100", IpApplication.getInstance().getUserId_2());
        assertEquals("0", IpApplication.getInstance().getRealNameState());
        AccountTest.signIn("13900000010", "lm2026");
        String signedIn = IpApplication.getInstance().getUserId_2();
        activate(second, "52710368");
        await(() -> "用户已完成认证".equals(ShadowToast.getTextOfLatestToast()));
        leaveIssued();
        assertEquals("u1100", signedIn);
    }

    @Test
    public void inviteCodeLooksOnlyAtIssuedAccountsForTheIdNumber() throws Exception {
        // someone registers online (as AccountTest's online registration) with 刘敏's ID number
        com.ixlavik.intelligenceportal.common.RegisterPrefs.getInstance(app).setRegType("0");
        RegisterOnLineSecondActivity online = Robolectric.buildActivity(RegisterOnLineSecondActivity.class,
                new Intent().putExtra("register_type", 0)).setup().get();
        type(online, R.id.edit_name, "刘敏");
        type(online, R.id.edit_idnumber, "320102198706061518");
        type(online, R.id.edit_tel, "13900000011");
        click(online, R.id.btn_next);
        RegisterOnLineThirdActivity third = Robolectric.buildActivity(RegisterOnLineThirdActivity.class, nextStarted(online)).setup().get();
        type(third, R.id.edit_code, MeActions.smsCode("13900000011"));
        click(third, R.id.btn_next);
        RegisterOnLineFourthActivity fourth = Robolectric.buildActivity(RegisterOnLineFourthActivity.class, nextStarted(third)).setup().get();
        stopCountdown(third);
        type(fourth, R.id.edit_password, "other26");
        type(fourth, R.id.edit_repassword, "other26");
        click(fourth, R.id.btn_done);
        nextStarted(fourth); // the home, signed in as the new user

        // 张明's ID number: an ordinary account, not issued with a code
        RegisterOnLineSecondActivity second = inviteForm("320102199001011234");
        activate(second, "52710368");
        await(() -> "该认证用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        type(second, R.id.edit_idnumber, "320102198706061518");
        Intent home = nextStarted(activate(second, "52710368"));
        String signedIn = IpApplication.getInstance().getUserId_2();
        leaveIssued();
        ReflectionHelpers.<java.util.Map<String, org.json.JSONObject>>getStaticField(MeActions.class, "users").remove("13900000011");
        assertEquals(com.ixlavik.intelligenceportal_demo.NewMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("u1100", signedIn);
    }

    /** From the login screen: 注册, its 邀请码认证, the form filled for 刘敏 on 13900000010 with the ID number given. */
    private RegisterOnLineSecondActivity inviteForm(String idNumber) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.text_register);
        RegisterTypeNewActivity types = Robolectric.buildActivity(RegisterTypeNewActivity.class, nextStarted(login)).setup().get();
        Thread.sleep(600);
        typeEntry(types.findViewById(R.id.linearType), "邀请码认证").performClick();
        RegisterOnLineSecondActivity second = Robolectric.buildActivity(RegisterOnLineSecondActivity.class, nextStarted(types)).setup().get();
        type(second, R.id.edit_name, "刘敏");
        type(second, R.id.edit_idnumber, idNumber);
        type(second, R.id.edit_tel, "13900000010");
        return second;
    }

    /** The portal replacement lives as long as the test run: u1100 is left issued and not yet activated. */
    private static void leaveIssued() throws Exception {
        java.util.Map<String, org.json.JSONObject> users = ReflectionHelpers.getStaticField(MeActions.class, "users");
        org.json.JSONObject account = users.remove("13900000010");
        account.remove("loginName");
        account.remove("mobile");
        account.remove("password");
        users.put("u1100", account.put("realNameState", "1"));
    }

    /** The invite-code steps after the form: the code typed, the SMS code sent to the phone, the password; gives the last step. */
    private static RegisterOnLineFourthActivity activate(RegisterOnLineSecondActivity second, String code) throws Exception {
        type(second, R.id.edit_account_code, code);
        click(second, R.id.btn_next);
        RegisterOnLineThirdActivity third = Robolectric.buildActivity(RegisterOnLineThirdActivity.class, nextStarted(second)).setup().get();
        type(third, R.id.edit_code, MeActions.smsCode("13900000010"));
        click(third, R.id.btn_next);
        RegisterOnLineFourthActivity fourth = Robolectric.buildActivity(RegisterOnLineFourthActivity.class, nextStarted(third)).setup().get();
        stopCountdown(third);
        type(fourth, R.id.edit_password, "lm2026");
        type(fourth, R.id.edit_repassword, "lm2026");
        click(fourth, R.id.btn_done);
        return fourth;
    }

    /** The entry on the registration types screen whose title is {@code title}. */
    private static android.view.View typeEntry(android.view.View root, String title) {
        if (root instanceof android.widget.TextView && title.equals(((android.widget.TextView) root).getText().toString())) {
            android.view.View v = root;
            while (v.getId() != R.id.relateWhole) {
                v = (android.view.View) v.getParent();
            }
            return v;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = typeEntry(((android.view.ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void registrationTypesOpenTheirVariants() throws Exception {
        // the app's start as a guest who saw this version's guide: the launcher loads the portal's configs
        app.getSharedPreferences("first_pref", 0).edit().putString("versionCode", IpApplication.versionCode + "").commit();
        PortalServer.seed("seed.json").put("configUpId", "c" + System.nanoTime()); // published anew: this start loads it
        Object configs = IpApplication.configMap;
        Robolectric.buildActivity(com.ixlavik.intelligenceportal_extends.LeaderLoginPreActivity.class).setup();
        await(() -> IpApplication.configMap != configs);
        shadowOf(app).clearNextStartedActivities(); // the home it went on to: the user opens registration instead
        RegisterTypeNewActivity types = Robolectric.buildActivity(RegisterTypeNewActivity.class).setup().get();
        android.view.View grid = types.findViewById(R.id.linearType);
        Thread.sleep(600); // the screens' guard against repeated taps (ClickFilter, on the wall clock)
        typeEntry(grid, "港澳台/外籍人士认证").performClick();
        Intent foreigners = nextStarted(types);
        assertEquals(RegisterOnLineSecondActivity.class.getName(), foreigners.getComponent().getClassName());
        assertEquals(20, foreigners.getIntExtra("register_type", 0)); // on through UnionPay, as above
        Thread.sleep(600);
        typeEntry(grid, "线下窗口认证").performClick();
        assertEquals(OffLineWebActivity.class.getName(), nextStarted(types).getComponent().getClassName());
        Thread.sleep(600);
        typeEntry(grid, "手持身份证照片认证").performClick();
        Intent underline = nextStarted(types);
        assertEquals(RegisterUnderlineActivity.class.getName(), underline.getComponent().getClassName());
        // its notes on the photo: the portal's page of the config key_photo_matters
        RegisterUnderlineActivity photo = Robolectric.buildActivity(RegisterUnderlineActivity.class, underline).setup().get();
        android.widget.TextView notes = photo.findViewById(R.id.textMatters);
        ((android.text.Spanned) notes.getText()).getSpans(0, notes.length(), android.text.style.ClickableSpan.class)[0].onClick(notes);
        com.ixlavik.intelligenceportal.activity.webviewload.WebViewLoadActivity page = Robolectric.buildActivity(
                com.ixlavik.intelligenceportal.activity.webviewload.WebViewLoadActivity.class, nextStarted(photo)).setup().get();
        assertTrue(SignedInJobsTest.page(loadedUrl(page, R.id.webview)).contains("<title>拍照注意事项</title>"));
    }
}
