package com.ixlavik.intelligenceportal.activity.login;

import static com.ixlavik.intelligenceportal.activity.login.AccountTest.await;
import static com.ixlavik.intelligenceportal.activity.login.AccountTest.click;
import static com.ixlavik.intelligenceportal.activity.login.AccountTest.loadedUrl;
import static com.ixlavik.intelligenceportal.activity.login.AccountTest.nextStarted;
import static com.ixlavik.intelligenceportal.activity.login.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.auth.AuthActivity;
import com.ixlavik.intelligenceportal.activity.checkface.FaceCheckActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.WebAuthActiviy;
import com.ixlavik.intelligenceportal.activity.realname.RealnameCTIDActivity;
import com.ixlavik.intelligenceportal.activity.realname.RealnameIdcardActivity;
import com.ixlavik.intelligenceportal.activity.verification.VerificationTypeActivity;
import com.ixlavik.intelligenceportal.activity.verification.VerificationZmxyActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.activity.zmxy.ZmxyActivity;
import com.ixlavik.intelligenceportal.activity.zmxy.ZmxyAppActivity;
import com.ixlavik.intelligenceportal.activity.zmxy.ZmxyWebActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.portal.MeActions;
import stubserver.portal.PortalServer;

/**
 * The face and credit jobs (face login, second step by face or by the credit page, a partner app's credit
 * authorisation, app authorisation, a partner's face check, real name by ID card and by CTID) against the portal
 * replacement; the credit service and the liveness engine are outside code, their verdicts are the test's own calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_SMS, Manifest.permission.CAMERA);
        PortalServer.start(AppConstants.storagePath);
        IpApplication.isBack = false;
        com.ixlavik.intelligenceportal.common.RegisterPrefs.flagX = false;
        com.ixlavik.intelligenceportal.utils.ExecutorPools.clearAsyncQueue();
        shadowOf(app).clearNextStartedActivities();
    }

    private static void signedInAs(String userId, String name, String idNumber, String phone) {
        IpApplication ip = IpApplication.getInstance();
        ip.setUserId(userId);
        ip.setUserName(name);
        ip.setIdNumber(idNumber);
        ip.setTelPhone(phone);
    }

    private void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** A photo as the camera or the liveness screen leaves it. */
    private File photo(String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    /** The liveness screen's answer to {@code screen}: a live face and its photo. */
    private void liveFace(Activity screen) throws Exception {
        // past the privacy notice that a first run shows over the screen
        Intent liveness = com.ixlavik.intelligenceportal.activity.family.HomeBillsTest.started(screen,
                com.dormenix.livebodylibrary.DormeNixLivebodyActivity.class);
        shadowOf(screen).receiveResult(liveness, Activity.RESULT_OK,
                new Intent().putExtra("detectResultCode", 1).putExtra("imagePath", photo("face.jpg").getAbsolutePath()));
    }

    @Test
    public void faceLoginNeedsTheCreditServicesFaceCheck() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_name, "13800000001");
        click(login, R.id.btn_facelogin);
        awaitToast("人脸认证未通过");

        MeActions.certifyFace("320102199001011234");
        click(login, R.id.btn_facelogin);
        nextStarted(login);
        assertEquals("u1001", IpApplication.getInstance().getUserId_2());
    }

    @Test
    public void secondStepPassesByFaceOrByTheCreditPagesRedirect() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_name, "13800000007");
        type(login, R.id.edit_password, "zt9407");
        click(login, R.id.btn_login);
        String main = nextStarted(login).getComponent().getClassName();
        // the user info the SMS screen hands on to "other checks"
        String userinfo = new JSONObject().put("userName", "周婷").put("mobile", "13800000007")
                .put("idNumber", "320113199407077890").toString();

        // the credit page sends the user back: not certified, the screen says so and closes
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("myNjZmxyApp_safe://?" + MeActions.creditRedirect("320113199407077890")));
        final VerificationZmxyActivity page = Robolectric.buildActivity(VerificationZmxyActivity.class, back).setup().get();
        awaitToast("支付宝人脸识别认证失败，请重新认证");
        assertTrue(page.isFinishing());

        MeActions.certifyFace("320113199407077890");
        VerificationTypeActivity types = Robolectric.buildActivity(VerificationTypeActivity.class,
                new Intent().putExtra("userinfo", userinfo)).setup().get();
        shadowOf(app).clearNextStartedActivities();
        click(types, R.id.relateface);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        // the login screen goes on to the app once the second step passed
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondStepByAlipayStopsWhereAlipayDoesNotAuthorise() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_name, "13800000007");
        type(login, R.id.edit_password, "zt9407");
        click(login, R.id.btn_login);
        nextStarted(login);
        String userinfo = new JSONObject().put("userName", "周婷").put("mobile", "13800000007")
                .put("idNumber", "320113199407077890").toString();
        final VerificationTypeActivity types = Robolectric.buildActivity(VerificationTypeActivity.class,
                new Intent().putExtra("userinfo", userinfo)).setup().get();
        shadowOf(app).clearNextStartedActivities();
        click(types, R.id.relatealipay);
        // the portal names the account and hands out the keys; the Alipay authorisation (no Alipay app here) refuses
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "13800000007".equals(com.ixlavik.intelligenceportal.common.RegisterPrefs.getInstance(app).context
                        .getSharedPreferences("data", 0).getString("Register_BindingAccount", ""));
            }
        });
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertTrue(!types.isFinishing());
    }

    @Test
    public void partnerAppGetsTheCreditServicesVerdictBack() throws Exception {
        signedInAs("u1004", "赵强", "320105197803034567", "13800000004");
        ZmxyActivity start = Robolectric.buildActivity(ZmxyActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("myNjZmxy://?oemId=gjj&param=p1&returnScheme=hkpartner"))).setup().get();
        assertTrue(loadedUrl(start, R.id.webView).startsWith("http://127.0.0.1:18080/zmxy/certify?bizNo=ZM"));

        MeActions.certifyFace("320105197803034567");
        ZmxyActivity back = Robolectric.buildActivity(ZmxyActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("myNjZmxy://?" + MeActions.creditRedirect("320105197803034567")))).setup().get();
        assertEquals("hkpartner://0", nextStarted(back).getDataString());
    }

    @Test
    public void creditRedirectsBackToTheAppHandTheVerdictToTheAskingPage() throws Exception {
        signedInAs("u1004", "赵强", "320105197803034567", "13800000004");
        MoudleWebActivity module = Robolectric.buildActivity(MoudleWebActivity.class, new Intent(app, MoudleWebActivity.class)
                .putExtra("key", "citychannel").putExtra("title", "城市频道").putExtra("url", "http://127.0.0.1:18080/page")).setup().get();
        final WebView page = (WebView) module.findViewById(R.id.voice_webview);
        // the page asks for a partner's credit check; the credit SDK (stand-in) answers first, not verified
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "znmh://zmxyAuth?oemId=gjj&param=p1&returnScheme=hkpartner");
        awaitPage(page, "javascript:zmxyFaceAuth('false','')");

        // the credit service sends the user back through the app's H5 scheme, then through its app scheme
        MeActions.certifyFace("320105197803034567");
        Robolectric.buildActivity(ZmxyWebActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("myNjZmxyH5://?" + MeActions.creditRedirect("320105197803034567")))).setup();
        awaitPage(page, "javascript:zmxyFaceAuth('0','')");
        Robolectric.buildActivity(ZmxyAppActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("myNjZmxyApp://?" + MeActions.creditRedirect("320102199001011234")))).setup();
        awaitPage(page, "javascript:zmxyFaceAuth('1','')");
    }

    private static void awaitPage(final WebView page, final String js) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return js.equals(shadowOf(page).getLastEvaluatedJavascript());
            }
        });
    }

    @Test
    public void appAuthorisationHandsTheConsentedTokenToTheCaller() throws Exception {
        signedInAs("u1001", "张明", "320102199001011234", "13800000001");
        Intent ask = new Intent("com.gardetia.auth").putExtra("appId", "bikeshare");
        ask.setPackage(app.getPackageName());
        ask.setComponent(ask.resolveActivity(app.getPackageManager()));
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, ask).setup().get();
        Intent consent = nextStarted(auth);
        assertEquals(WebAuthActiviy.class.getName(), consent.getComponent().getClassName());
        WebAuthActiviy screen = Robolectric.buildActivity(WebAuthActiviy.class, consent).setup().get();
        screen.findViewById(R.id.webauth_confirm).performClick();
        shadowOf(auth).receiveResult(consent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        JSONObject result = new JSONObject(shadowOf(auth).getResultIntent().getStringExtra("result"));
        assertEquals("true", result.getString("success"));
        assertTrue(result.getJSONObject("data").getString("accessToken").matches("[0-9a-f]{32}"));
    }

    @Test
    public void partnersFaceCheckReturnsTheVerdictToItsScheme() throws Exception {
        AccountTest.signIn("13800000001", "abc123");
        org.robolectric.android.controller.ActivityController<com.ixlavik.intelligenceportal_demo.NewMainActivity> home =
                Robolectric.buildActivity(com.ixlavik.intelligenceportal_demo.NewMainActivity.class).setup();
        // the partner app's link, as the phone resolves it
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mynjFaceCheck://check?authkey=hk-social-2024&businessdata=order42&callbackscheme=hkpartner"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        link.setComponent(link.resolveActivity(app.getPackageManager()));
        assertEquals(FaceCheckActivity.class.getName(), link.getComponent().getClassName());
        FaceCheckActivity opened = Robolectric.buildActivity(FaceCheckActivity.class, link).setup().get();
        // the running app's home comes forward and its "my" tab starts the check of the link kept
        com.ixlavik.intelligenceportal.activity.family.HomeBillsTest.started(opened, com.ixlavik.intelligenceportal_demo.NewMainActivity.class);
        shadowOf(home.get()).clearNextStartedActivities();
        home.pause().resume();
        FaceCheckActivity check = Robolectric.buildActivity(FaceCheckActivity.class,
                com.ixlavik.intelligenceportal.activity.family.HomeBillsTest.started(home.get(), FaceCheckActivity.class)).setup().get();
        liveFace(check);
        await(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = shadowOf(app).peekNextStartedActivity();
                return i != null && i.getData() != null && "hkpartner".equals(i.getData().getScheme());
            }
        });
        String verdict = Uri.decode(shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(verdict, verdict.contains("\"success\":\"true\"") && verdict.contains("order42"));
        home.pause().stop().destroy(); // closed, it is no later test's running home
        org.robolectric.util.ReflectionHelpers.setStaticField(com.ixlavik.intelligenceportal_demo.NewMainActivity.class, "instance", null);
    }

    @Test
    public void realNameByIdCardSendsTheScannedCard() throws Exception {
        signedInAs("u1003", "王芳", "320104198505052345", "13800000003");
        RealnameIdcardActivity idcard = Robolectric.buildActivity(RealnameIdcardActivity.class).setup().get();
        Intent scan = nextStarted(idcard);
        JSONObject card = new JSONObject().put("name", "王芳").put("id", "320104198505052345").put("sex", "女")
                .put("national", "汉").put("birthday", "1985-05-05").put("address", "南京市玄武区")
                .put("trimImagePath_front", photo("front.jpg").getAbsolutePath()).put("issueauthority", "南京市公安局玄武分局")
                .put("validity", "2015.01.01-2035.01.01").put("trimImagePath_back", photo("back.jpg").getAbsolutePath())
                .put("avatarPath", photo("head.jpg").getAbsolutePath());
        shadowOf(idcard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scanresult", card.toString()));
        click(idcard, R.id.realnameidcard_confirm);
        awaitToast("认证成功！");
        assertTrue(idcard.isFinishing());
    }

    @Test
    public void realNameByCtidChecksTheFaceAgainstTheToken() throws Exception {
        signedInAs("u1004", "赵强", "320105197803034567", "13800000004");
        final RealnameCTIDActivity ctid = Robolectric.buildActivity(RealnameCTIDActivity.class).setup().get();
        click(ctid, R.id.realname_confirm);
        liveFace(ctid);
        awaitToast("认证成功");
        assertTrue(ctid.isFinishing());
    }

    @Test
    public void forcedLogoutNoticeShowsTheTipAndForgetsTheSavedLogin() throws Exception {
        app.getSharedPreferences("spName", 0).edit().putString(AppConstants.sessionLoginKey, "saved").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("tipinfo", "您的账号已在其他设备登录")).setup().get();
        Intent tip = nextStarted(login);
        assertEquals(LoginConfirmTipActivity.class.getName(), tip.getComponent().getClassName());
        LoginConfirmTipActivity notice = Robolectric.buildActivity(LoginConfirmTipActivity.class, tip).setup().get();
        assertEquals("您的账号已在其他设备登录",
                ((android.widget.TextView) notice.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals("", app.getSharedPreferences("spName", 0).getString(AppConstants.sessionLoginKey, null));
        notice.findViewById(R.id.confirm_btn).performClick();
        assertTrue(notice.isFinishing());
    }
}
