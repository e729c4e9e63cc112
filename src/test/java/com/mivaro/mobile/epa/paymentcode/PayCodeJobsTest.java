package com.mivaro.mobile.epa.paymentcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.os.Looper;

import com.ixlavik.intelligenceportal_extends.SungJrInterface;
import com.mivaro.epafusion.EpaFusionProxyForPaycode;
import com.mivaro.mobile.epa.paymentcode.open.PaymentSMSVerifyActivity;
import com.mivaro.mobile.epa.paypwdinputview.view.SecurityPasswordEditText;
import com.mivaro.epafusion.h5.CommonH5Activity;
import com.mivaro.mobile.epa.logonrisk.LRAuthenticateProxy;
import com.mivaro.mobile.epa.logonrisk.R;
import com.mivaro.mobile.epa.logonrisk.activity.LRRiskVerifyActivity;
import com.mivaro.mobile.epa.logonrisk.manager.LRAuthLoginManager;
import com.mivaro.mobile.epa.customsecuritykeyboard.safekeyboard.KeyboardDisorderSwitch;
import com.mivaro.mobile.epa.kits.common.SourceConfig;
import com.mivaro.mobile.epa.switchmodule.SwitchProxy;
import com.mivaro.mobile.epa.exchangerandomnum.ExchangeRmdNumUtil;
import com.mivaro.mobile.epa.exchangerandomnum.connector.ExchangeRmdNumInterface;
import com.mivaro.mobile.epa.paymentcode.main.PayAuthInfo;
import com.mivaro.mobile.epa.paymentcode.main.PaymentCodeApi;
import com.mivaro.mobile.epa.paymentcode.util.PaymentBitmapUtil;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import com.mivaro.mobile.epa.paymentcode.h5.PaymentPayH5Activity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import stubserver.paycode.PayCodeServer;

/** The pay-code SDK's jobs against the pay-code server replacement: sign-in exchange, pay password and SMS opening, pay code, order and pay result, switches, logon-risk check, H5 page bridge. */
@RunWith(RobolectricTestRunner.class)
public class PayCodeJobsTest {
    // One server for the class: the SDK keeps its session pass and risk token across tests.
    private static PayCodeServer server;
    private Application app;

    @AfterClass
    public static void stopServer() {
        PayCodeServer.stop();
    }

    /** The pay tab a test opened: paused after it, so its order polling (under the latest session) stops. */
    private org.robolectric.android.controller.ActivityController<FragmentActivity> payTab;

    @org.junit.After
    public void leavePayTab() {
        if (payTab != null) {
            payTab.pause();
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities(); // the app asks for its permissions on start
        server = PayCodeServer.start(app); // as the program's start does
        EpaFusionProxyForPaycode.Companion.initSdk(app);
    }

    /**
     * Signs the user in on the app's own login screen (its button ignores a tap within a second of
     * the last), and waits for the module list the sign-in loads anew.
     */
    public static void signIn(String phone, String password) throws Exception {
        stubserver.portal.PortalServer.start(com.ixlavik.intelligenceportal.common.AppConstants.storagePath);
        com.ixlavik.intelligenceportal.activity.login.LoginActivity login = Robolectric.buildActivity(
                com.ixlavik.intelligenceportal.activity.login.LoginActivity.class).setup().get();
        ((TextView) login.findViewById(com.ixlavik.intelligenceportal.R.id.edit_name)).setText(phone);
        ((TextView) login.findViewById(com.ixlavik.intelligenceportal.R.id.edit_password)).setText(password);
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Object modules = com.ixlavik.intelligenceportal.IpApplication.moduleList;
        login.findViewById(com.ixlavik.intelligenceportal.R.id.btn_login).performClick();
        for (int i = 0; i < 500 && !(login.isFinishing() && modules != com.ixlavik.intelligenceportal.IpApplication.moduleList); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("not signed in", login.isFinishing());
        assertTrue("no module list", modules != com.ixlavik.intelligenceportal.IpApplication.moduleList);
    }

    /**
     * The app's authorisation screen (action com.gardetia.auth) answers the screen's request, as the
     * system hands it over and back; returns the access token it gave.
     */
    public static String authorizeThroughTheApp(Activity screen) throws Exception {
        Intent ask = null;
        for (int i = 0; i < 500 && ask == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (org.robolectric.shadows.ShadowActivity.IntentForResult next;
                    ask == null && (next = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
                ask = "com.gardetia.auth".equals(next.intent.getAction()) ? next.intent : null;
            }
            Thread.sleep(10);
        }
        assertNotNull("no authorisation asked", ask);
        shadowOf(screen).clearNextStartedActivities(); // the same start is also kept in the plain list
        Intent delivered = new Intent(ask).setPackage(screen.getPackageName());
        delivered.setComponent(delivered.resolveActivity(screen.getPackageManager()));
        com.ixlavik.intelligenceportal.activity.auth.AuthActivity auth = Robolectric.buildActivity(
                com.ixlavik.intelligenceportal.activity.auth.AuthActivity.class, delivered).setup().get();
        for (int i = 0; i < 500 && !auth.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent answer = shadowOf(auth).getResultIntent();
        shadowOf(screen).receiveResult(ask, shadowOf(auth).getResultCode(), answer);
        return new JSONObject(answer.getStringExtra("result")).getJSONObject("data").getString("accessToken");
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    private ExchangeRmdNumInterface exchangeSignIn(String authCode, AtomicReference<String> result) throws Exception {
        AtomicReference<ExchangeRmdNumInterface> user = new AtomicReference<>();
        ExchangeRmdNumUtil.exchangeRmdNum("", ExchangeRmdNumUtil.SourceType.SN_ANDROID, authCode, "", app, null,
                (r, bean, msg) -> {
                    user.set(bean);
                    result.set(r.getResult());
                });
        await(result);
        return user.get();
    }

    @Test
    public void exchangeSignsTheUserInOnlyWithAnAuthCodeTheServerIssued() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        ExchangeRmdNumInterface refused = exchangeSignIn("not-issued", result);
        assertEquals("fail", result.get());
        assertEquals("2001", refused.getOpenAuthCode());

        result.set(null);
        ExchangeRmdNumInterface user = exchangeSignIn(server.issueAuthCode("6001002003", "张三", "13800000000", "135790"), result);
        assertEquals("success", result.get());
        assertEquals("6001002003", user.getAccountNo());
        assertEquals("6001002003", ExchangeRmdNumUtil.getUser().getAccountNo());
    }

    @Test
    public void switchQueryTurnsOnTheShuffledKeyboard() throws Exception {
        assertFalse(new KeyboardDisorderSwitch().isDisorderEnabled());
        AtomicReference<SwitchProxy.QuerySwitchResult> result = new AtomicReference<>();
        SwitchProxy.queryNewModuleSwitch("1", SourceConfig.SourceType.SN_ANDROID, "1.0",
                new String[]{"keyboardDisorder", "faceLogin"}, app, null, (r, switches, msg) -> result.set(r));
        assertEquals(SwitchProxy.QuerySwitchResult.SUCCESS, await(result));
        assertTrue(new KeyboardDisorderSwitch().isDisorderEnabled());
        assertNull(SwitchProxy.getNewSwitchData("faceLogin"));
    }

    @Test
    public void logonRiskSmsCheckSignsTheUserInWithTheRightCodeOnly() throws Exception {
        server.issueAuthCode("6001002007", "孙七", "13500000000", "654321");
        String ticket = server.smsLoginTicket("6001002007");
        AtomicReference<String> outcome = new AtomicReference<>();
        LRAuthLoginManager.authenticate(app, "002", ticket, "135****0000", "", "", new LRAuthenticateProxy.AuthCallback() {
            @Override
            public void onSuccess() {
                outcome.set("ok");
            }

            @Override
            public void onFailure(String code, String msg) {
                outcome.set(code);
            }

            @Override
            public void onOpenUrl(String url) {
            }
        });
        Intent started = shadowOf(app).getNextStartedActivity();
        LRRiskVerifyActivity screen = Robolectric.buildActivity(LRRiskVerifyActivity.class, started).setup().get();
        AtomicReference<String> sms = new AtomicReference<>();
        for (int i = 0; i < 500 && sms.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            sms.set(server.lastSms("13500000000"));
        }
        EditText code = screen.findViewById(R.id.code_et);
        code.setText(sms.get().equals("111111") ? "222222" : "111111");
        screen.findViewById(R.id.bind_btn).performClick();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(outcome.get());

        code.setText(sms.get());
        screen.findViewById(R.id.bind_btn).performClick();
        assertEquals("ok", await(outcome));
        assertTrue(screen.isFinishing());
        assertEquals("6001002007", ExchangeRmdNumUtil.getUser().getAccountNo());
    }

    @Test
    public void h5PageLoadsItsUrlAndAnswersTheJsApiCheck() {
        String url = "https://respay.example/eppClientApp/html/mobile/index.html";
        CommonH5Activity page = Robolectric.buildActivity(CommonH5Activity.class,
                new Intent(app, CommonH5Activity.class).putExtra("url", url).putExtra("title", "账单")).setup().get();
        WebView web = page.findViewById(com.mivaro.epafusion.R.id.wv_epa_h5_base);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class,
                ReflectionHelpers.ClassParameter.from(JsResult.ResultReceiver.class, (JsResult.ResultReceiver) r -> { }));
        shadowOf(web).getWebChromeClient().onJsPrompt(web, url,
                "{\"methodName\":\"checkJsApi\",\"jsonValue\":\"{\\\"jsApiList\\\":[\\\"getRiskToken\\\",\\\"scanQr\\\"],\\\"cbFunc\\\":\\\"onCheck\\\"}\"}",
                "", result);
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:onCheck("));
        assertTrue(js, js.contains("getRiskToken\\\":true") && js.contains("scanQr\\\":false"));
    }

    /** The H5 bridge hands the device info and the address book to a page of the site the screen opened, and not to a page of another site that the user went on to. */
    @Test
    public void h5BridgeGivesDeviceInfoAndContactsOnlyToTheOpenedSite() {
        String url = "https://respay.example/eppClientApp/html/mobile/index.html";
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        CommonH5Activity page = Robolectric.buildActivity(CommonH5Activity.class,
                new Intent(app, CommonH5Activity.class).putExtra("url", url)).setup().get();
        WebView web = page.findViewById(com.mivaro.epafusion.R.id.wv_epa_h5_base);
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class,
                ReflectionHelpers.ClassParameter.from(JsResult.ResultReceiver.class, (JsResult.ResultReceiver) r -> { }));
        for (String method : new String[]{"getFullDeviceInfo", "getAddressBook"}) {
            String ask = "{\"methodName\":\"" + method + "\",\"jsonValue\":\"{\\\"callback\\\":\\\"onInfo\\\",\\\"cbFunc\\\":\\\"onInfo\\\"}\"}";
            String shown = shadowOf(web).getLastLoadedUrl();
            shadowOf(web).getWebChromeClient().onJsPrompt(web, "https://news.example/today.html", ask, "", result);
            assertEquals(method, shown, shadowOf(web).getLastLoadedUrl());
            shadowOf(web).getWebChromeClient().onJsPrompt(web, url, ask, "", result);
            assertTrue(method, shadowOf(web).getLastLoadedUrl().startsWith("javascript:onInfo("));
        }
    }

    /** The scan page's pay tab as the app joins it: SungJrInterface puts the container in, the app's authorisation answers, the pay account is bound, and the pay code is opened (with face pay) with the pay password and SMS before the bar code shows; offline near the end of the pay authorisation the code comes with a warning. */
    @Test
    public void scanPagePayTabOpensThePayCodeAndShowsTheBarCode() throws Exception {
        FragmentActivity host = openPayCodeTab("13800000001", "abc123");
        openThePayCode(host, "13800000001", "135246", true);

        // The pay-method dialog: the second of the user's methods, once chosen, is the one shown.
        TextView methodName = host.findViewById(com.mivaro.epafusion.R.id.paymentMethodName);
        for (int i = 0; i < 500 && !"账户余额".contentEquals(methodName.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("账户余额", methodName.getText().toString());
        host.findViewById(com.mivaro.epafusion.R.id.paymentMethod).performClick();
        android.widget.ListView methods = org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(com.mivaro.epafusion.R.id.pay_list);
        shadowOf(methods).performItemClick(1);
        for (int i = 0; i < 500 && !"示例银行储蓄卡".contentEquals(methodName.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("示例银行储蓄卡", methodName.getText().toString());

        // A merchant takes the code: the polling finds the order waiting and opens the H5 cashier
        // with its token; once the cashier has taken the money, its return page leads to the result.
        AtomicReference<PayAuthInfo> code = new AtomicReference<>();
        PaymentCodeApi.INSTANCE.requestAuthorizationCodeAging("", (ok, info, msg) -> {
            code.set(info);
            return Unit.INSTANCE;
        });
        String orderId = server.merchantScan(PaymentBitmapUtil.INSTANCE.createPayCode(await(code).getPayAuthId(),
                code.get().getPayAuthFactorSec()), 880);
        assertNotNull(orderId);
        Intent cashier = awaitCashier(host);
        PaymentPayH5Activity page = Robolectric.buildActivity(PaymentPayH5Activity.class, cashier).setup().get();
        WebView web = page.findViewById(com.mivaro.epafusion.R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?token=" + cashier.getStringExtra("token")));
        server.recordPayment(orderId);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://snjr.h5tonative.mivaro.com/type=doneThenClose"));
        assertTrue(page.isFinishing());
        Intent result = null;
        for (int i = 0; i < 20 && result == null; i++) {
            Intent next = awaitStarted(host);
            if (next != null && next.getComponent() != null
                    && com.mivaro.epafusion.h5.PaymentCodeH5Activity.class.getName().equals(next.getComponent().getClassName())) {
                result = next;
            }
        }
        assertNotNull("no result page", result);
        assertTrue(result.getStringExtra("url"), result.getStringExtra("url").endsWith("?channelCode=01&acqId=" + orderId));

        // The face pay ticked at the opening is on for the account.
        AtomicReference<String> face = new AtomicReference<>();
        com.mivaro.mobile.epa.paymentcode.main.PaymentCodeMainPresenterKt.sendQueryFacePayStatus((ok, state) -> {
            face.set(ok ? state : "failed: " + state);
            return Unit.INSTANCE;
        });
        assertEquals("10", await(face));

        // Offline, half a day before the pay authorisation (seven days) runs out: the refreshed code
        // comes with the warning.
        host.findViewById(com.mivaro.epafusion.R.id.refreshView).performClick(); // restarts the polling: none for two seconds
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        java.util.function.BooleanSupplier warned = () -> host.getFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.mivaro.mobile.epa.kits.view.CustomAlertDialog);
        assertFalse(warned.getAsBoolean());
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofDays(6).plusHours(12));
        host.findViewById(com.mivaro.epafusion.R.id.refreshView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no warning that the pay authorisation runs out", warned.getAsBoolean());
    }


    /** A signed-in user with no pay account: the container offers the opening, its button leads to the login page, and the click goes to the analytics collector when the SDK stops. */
    @Test
    public void unboundUserIsSentToTheLoginPageAndTheClickIsCollected() throws Exception {
        FragmentActivity host = openPayCodeTab("13800000009", "dev2026");
        View open = awaitVisible(host, com.mivaro.epafusion.R.id.open);
        assertNotNull("opening not offered", open);

        open.performClick();
        Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(com.mivaro.epafusion.h5.PaymentCodeH5Activity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getStringExtra("url"), login.getStringExtra("url").contains("quickPhoneNo="));

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        com.mivaro.mobile.epa.statistic.CustomStatisticsProxy.stop(app);
        String batch = null;
        for (int i = 0; i < 500 && batch == null; i++) {
            Thread.sleep(10);
            for (String b : server.collected("/sa/collect")) {
                batch = b.contains("MynjQKT") ? b : batch;
            }
        }
        assertNotNull("click not collected: " + server.collected("/sa/collect"), batch);
        assertEquals(app.getPackageName(), new JSONObject(batch).getJSONObject("sys").getString("appName"));
    }


    /**
     * A signed-in user with no pay account opens the pay code: the login page of the pay site signs
     * his mobile in by SMS (a wrong code is refused with its message), the pay account made for him
     * is bound but not open; the password sheet's "forgot password" sets his first pay password
     * with no risk check, and he opens the pay code with it and the SMS code; a merchant finds it.
     */
    @Test
    public void unboundUserSignsInBySmsOnTheLoginPageAndSeesHisPayCode() throws Exception {
        FragmentActivity host = openPayCodeTab("13800000003", "wf2024");
        View open = awaitVisible(host, com.mivaro.epafusion.R.id.open);
        assertNotNull("opening not offered", open);
        open.performClick();
        Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity page = Robolectric.buildActivity(com.mivaro.epafusion.h5.PaymentCodeH5Activity.class, login).setup().get();
        WebView web = page.findViewById(com.mivaro.epafusion.R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/ftpgs/h5/login.htm?"));

        String html = submit(url, new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8"), 0,
                java.util.Map.of("mobile", "13800000003"));
        assertTrue(html, html.contains("验证码已发送"));
        String sms = server.lastSms("13800000003");
        String refused = submit(url, html, 1, java.util.Map.of("scmCode", sms.equals("111111") ? "222222" : "111111"));
        assertTrue(refused, refused.contains("短信验证码错误"));
        String next = submit(url, html, 1, java.util.Map.of("scmCode", sms));
        assertTrue(next, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertTrue(page.isFinishing());
        shadowOf(host).receiveResult(login, shadowOf(page).getResultCode(), null);
        shadowOf(host).clearNextStartedActivities(); // the login page's start is also kept in the plain list

        assertNotNull("open view not shown", awaitVisible(host, com.mivaro.epafusion.R.id.openLayout));
        host.findViewById(com.mivaro.epafusion.R.id.openButton).performClick();
        ((android.view.ViewGroup) payPwdSheet(host).getRootView().findViewById(
                com.mivaro.mobile.epa.paypwdinputview.R.id.ppwdiv_sdk_simple_titlebar)).getChildAt(2).performClick(); // 忘记密码
        Activity manager = Robolectric.buildActivity(com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdManagerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Activity risks = Robolectric.buildActivity(com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdResetRiskHomeActivity.class,
                awaitStarted(manager)).setup().get();
        Intent setIntent = awaitStarted(risks);
        Activity set = setThePayPwd(setIntent, "370258");
        android.app.DialogFragment done = null;
        for (int i = 0; i < 500 && done == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            done = (android.app.DialogFragment) set.getFragmentManager().findFragmentByTag("ppm_result");
        }
        assertEquals("370258", server.payPwdOf("6001001003"));
        ((android.app.AlertDialog) done.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(set.isFinishing());
        shadowOf(risks).receiveResult(setIntent, shadowOf(set).getResultCode(), null);
        openWithPwdAndSms(host, "13800000003", "370258");

        AtomicReference<PayAuthInfo> code = new AtomicReference<>();
        PaymentCodeApi.INSTANCE.requestAuthorizationCodeAging("", (ok, info, msg) -> {
            code.set(info);
            return Unit.INSTANCE;
        });
        assertNotNull(server.merchantScan(PaymentBitmapUtil.INSTANCE.createPayCode(await(code).getPayAuthId(),
                code.get().getPayAuthFactorSec()), 120));
    }

    /**
     * Posts a form of a page as the browser does: its fields with their values, the typed ones over
     * them. Returns the page answered, or the address a redirect leads to.
     */
    private static String submit(String pageUrl, String page, int form, java.util.Map<String, String> typed) throws Exception {
        java.util.regex.Matcher f = java.util.regex.Pattern.compile("<form[^>]*action=\"([^\"]*)\"[^>]*>(.*?)</form>").matcher(page);
        for (int i = 0; i <= form; i++) {
            assertTrue(page, f.find());
        }
        StringBuilder body = new StringBuilder();
        java.util.regex.Matcher input = java.util.regex.Pattern.compile(
                "<input[^>]*name=\"([^\"]*)\"(?:[^>]*value=\"([^\"]*)\")?[^>]*>").matcher(f.group(2));
        while (input.find()) {
            String value = typed.getOrDefault(input.group(1), input.group(2) == null ? "" : input.group(2).replace("&amp;", "&"));
            body.append(body.length() == 0 ? "" : "&").append(input.group(1)).append('=').append(java.net.URLEncoder.encode(value, "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(new java.net.URL(pageUrl), f.group(1)).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return c.getResponseCode() == 302 ? c.getHeaderField("Location") : new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The risk check's help page as the add-card page opens it: its title and page shown, the back icon leaves. */
    @Test
    public void riskCheckHelpPageShowsItsTitleAndPage() {
        String url = "https://respay.example/help/bankcard.html";
        com.mivaro.mobile.epa.riskcheckmanager.activity.RcmH5Activity page = Robolectric.buildActivity(
                com.mivaro.mobile.epa.riskcheckmanager.activity.RcmH5Activity.class,
                new Intent(app, com.mivaro.mobile.epa.riskcheckmanager.activity.RcmH5Activity.class)
                        .putExtra("load_url", url).putExtra("pageName", "帮助中心")).setup().get();
        assertEquals("帮助中心", ((android.widget.TextView) page.findViewById(com.mivaro.mobile.epa.riskcheckmanager.R.id.title)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(com.mivaro.mobile.epa.riskcheckmanager.R.id.h5_webview)).getLastLoadedUrl());
        page.findViewById(com.mivaro.mobile.epa.riskcheckmanager.R.id.back_icon).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * A user who forgot his pay password (the pay-code opening's "find password", through
     * PaymentCodePayPwdUtil): the reset offers the risk checks, he applies by hand instead (SMS
     * check, new password twice), the caller hears it is not set yet, and the next reset finds the
     * application under review.
     */
    @Test
    public void forgottenPayPasswordIsResetByHandAfterTheSmsCheck() throws Exception {
        exchangeSignIn(server.issueAuthCode("6001002008", "周八", "13300000000", "112233"), new AtomicReference<>());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> outcome = new AtomicReference<>();
        com.mivaro.mobile.epa.paymentcode.utils.PaymentCodePayPwdUtil.INSTANCE.setPayPwd(host,
                (ok, msg) -> outcome.set(ok + ":" + msg));
        Activity manager = Robolectric.buildActivity(
                com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdManagerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Intent riskHome = awaitStarted(manager);
        assertEquals(com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdResetRiskHomeActivity.class.getName(),
                riskHome.getComponent().getClassName());
        Activity risks = Robolectric.buildActivity(
                com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdResetRiskHomeActivity.class, riskHome).setup().get();
        assertEquals(2, ((android.widget.ListView) risks.findViewById(
                com.mivaro.mobile.epa.paypwdmanager.R.id.riskcheck_list)).getAdapter().getCount());
        // The first way (the signed bank card) starts at once; the user leaves it for the list.
        Intent bankCheck = shadowOf(risks).getNextStartedActivity();
        assertEquals(com.mivaro.mobile.epa.riskcheckmanager.activity.RcmBankCardIdNoActivity.class.getName(),
                bankCheck.getComponent().getClassName());
        Activity card = Robolectric.buildActivity(
                com.mivaro.mobile.epa.riskcheckmanager.activity.RcmBankCardIdNoActivity.class, bankCheck).setup().get();
        card.onBackPressed();
        assertTrue(card.isFinishing());
        assertFalse(risks.isFinishing());

        // By hand: SMS check of the contact number, then the new password, then the application.
        risks.findViewById(com.mivaro.mobile.epa.paypwdmanager.R.id.manual_layout).performClick();
        Activity sms = Robolectric.buildActivity(
                com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdSmsVerifyActivity.class,
                shadowOf(risks).getNextStartedActivity()).setup().get();
        ((com.mivaro.mobile.epa.kits.view.CommEdit) sms.findViewById(com.mivaro.mobile.epa.paypwdmanager.R.id.mobile_no))
                .getEditText().setText("13300000000");
        sms.findViewById(com.mivaro.mobile.epa.paypwdmanager.R.id.get_sms).performClick();
        assertNotNull(awaitVisible(sms, com.mivaro.mobile.epa.paypwdmanager.R.id.frame_count_down));
        ((com.mivaro.mobile.epa.kits.view.CommEdit) sms.findViewById(com.mivaro.mobile.epa.paypwdmanager.R.id.code_check))
                .getEditText().setText(server.lastSms("13300000000"));
        sms.findViewById(com.mivaro.mobile.epa.paypwdmanager.R.id.next_btn).performClick();
        Intent guideIntent = awaitStarted(sms);
        assertEquals("13300000000", guideIntent.getStringExtra("contactPhone"));
        Activity guide = Robolectric.buildActivity(
                com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdIdVerifyGuideActivity.class, guideIntent).setup().get();
        guide.findViewById(com.mivaro.mobile.epa.paypwdmanager.R.id.next_btn).performClick();
        Intent setIntent = shadowOf(guide).getNextStartedActivity();
        Activity set = Robolectric.buildActivity(
                com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdSetActivity.class, setIntent).setup().get();
        EditText pwd = ((com.mivaro.mobile.epa.paypwdmanager.view.PpmSimplePasswordEditText) set.findViewById(
                com.mivaro.mobile.epa.paypwdmanager.R.id.simple_pwd_edit)).getSecurityEdit();
        typeDigits(pwd, "123456"); // too simple: refused by the server's rule, the first entry starts again
        android.widget.TextView hint = set.findViewById(com.mivaro.mobile.epa.paypwdmanager.R.id.ppm_setpaypwd_hint);
        assertEquals("请设置支付密码", hint.getText().toString());
        typeDigits(pwd, "1357");
        pwd.getText().append("924"); // the keyboard commits the rest at once, one digit too many: six are kept
        for (int i = 0; i < 500 && !"请再次输入支付密码".equals(hint.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        typeDigits(pwd, "135792");
        assertTrue(set.isFinishing());
        shadowOf(guide).receiveResult(setIntent, Activity.RESULT_OK, shadowOf(set).getResultIntent());
        Intent submitted = awaitStarted(guide);
        Activity done = Robolectric.buildActivity(
                com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdSubmitSuccessActivity.class, submitted).setup().get();
        done.findViewById(com.mivaro.mobile.epa.paypwdmanager.R.id.submit_success__btn).performClick();
        assertEquals("false:", outcome.get()); // not set yet: the caller asks again later
        assertEquals("112233", server.payPwdOf("6001002008")); // unchanged until the review

        // A second reset finds the application under review.
        com.mivaro.mobile.epa.paymentcode.utils.PaymentCodePayPwdUtil.INSTANCE.setPayPwd(host,
                (ok, msg) -> outcome.set(ok + ":" + msg));
        Activity again = Robolectric.buildActivity(
                com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdManagerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdManualReviewStatusActivity.class.getName(),
                awaitStarted(again).getComponent().getClassName());
    }

    /**
     * The same forgotten password, reset through the risk check the list starts with: the signed
     * bank card and the holder's ID number, then the new password twice; the caller hears it is set
     * and the server holds the new password.
     */
    @Test
    public void forgottenPayPasswordIsResetAfterTheSignedCardCheck() throws Exception {
        exchangeSignIn(server.issueAuthCode("6001002009", "吴九", "13200000000", "112233"), new AtomicReference<>());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> outcome = new AtomicReference<>();
        com.mivaro.mobile.epa.paymentcode.utils.PaymentCodePayPwdUtil.INSTANCE.setPayPwd(host,
                (ok, msg) -> outcome.set(ok + ":" + msg));
        Activity manager = Robolectric.buildActivity(
                com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdManagerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Activity risks = Robolectric.buildActivity(
                com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdResetRiskHomeActivity.class,
                awaitStarted(manager)).setup().get();
        Activity card = Robolectric.buildActivity(
                com.mivaro.mobile.epa.riskcheckmanager.activity.RcmBankCardIdNoActivity.class,
                shadowOf(risks).getNextStartedActivity()).setup().get();
        android.widget.TextView tip = card.findViewById(com.mivaro.mobile.epa.riskcheckmanager.R.id.tip2);
        for (int i = 0; i < 500 && !tip.getText().toString().contains("2009"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("请输入示例银行（已签约）尾号2009的银行卡信息", tip.getText().toString());
        ((com.mivaro.mobile.epa.kits.view.CommEdit) card.findViewById(com.mivaro.mobile.epa.riskcheckmanager.R.id.bankcardnum))
                .getEditText().setText(server.signedCardOf("6001002009"));
        ((com.mivaro.mobile.epa.kits.view.CommEdit) card.findViewById(com.mivaro.mobile.epa.riskcheckmanager.R.id.id_No))
                .getEditText().setText(server.idNoOf("6001002009"));
        View ok = card.findViewById(com.mivaro.mobile.epa.riskcheckmanager.R.id.ok);
        assertTrue(ok.isEnabled());
        ok.performClick();
        Intent setIntent = awaitStarted(risks);
        assertEquals(com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdSetActivity.class.getName(),
                setIntent.getComponent().getClassName());
        assertTrue(card.isFinishing());

        Activity set = setThePayPwd(setIntent, "246813");
        android.app.AlertDialog done = null;
        for (int i = 0; i < 500 && done == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            Thread.sleep(10);
        }
        assertEquals("246813", server.payPwdOf("6001002009"));
        done.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(set.isFinishing());
        shadowOf(risks).receiveResult(setIntent, shadowOf(set).getResultCode(), null);
        assertEquals("true:", outcome.get());
    }

    /** He leaves the pay tab as soon as it offers the opening, before its face pay query is answered. */
    @Test
    public void leavingThePayTabBeforeTheFacePayAnswerIsNoCrash() throws Exception {
        FragmentActivity host = openPayCodeTab("13800000007", "zt9407"); // his pay code is not open yet
        assertNotNull("pay code screen not shown", awaitVisible(host, com.mivaro.epafusion.R.id.openLayout));
        payTab.pause().stop().destroy();
        payTab = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(host.isDestroyed());
    }

    /**
     * The pay password's face check, from the pay tab of a signed-in user whose pay code is not open
     * yet: open, the password sheet's "forgot password", the reset's risk list, 刷脸验证. A flat shot
     * of the phone's camera is refused with the server's message, one with detail passes on to
     * setting the new password, which the server takes on that check.
     */
    @Test
    public void payPasswordFaceCheckPassesAShotWithDetailOnly() throws Exception {
        FragmentActivity host = openPayCodeTab("13800000007", "zt9407"); // his pay code is not open yet
        assertNotNull("pay code screen not shown", awaitVisible(host, com.mivaro.epafusion.R.id.openLayout));
        host.findViewById(com.mivaro.epafusion.R.id.openButton).performClick();
        ((android.view.ViewGroup) payPwdSheet(host).getRootView().findViewById(
                com.mivaro.mobile.epa.paypwdinputview.R.id.ppwdiv_sdk_simple_titlebar)).getChildAt(2).performClick(); // 忘记密码
        Activity manager = Robolectric.buildActivity(com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdManagerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Intent riskHome = awaitStarted(manager);
        assertEquals(com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdResetRiskHomeActivity.class.getName(),
                riskHome.getComponent().getClassName());
        Activity risks = Robolectric.buildActivity(com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdResetRiskHomeActivity.class,
                riskHome).setup().get();
        Robolectric.buildActivity(com.mivaro.mobile.epa.riskcheckmanager.activity.RcmBankCardIdNoActivity.class,
                shadowOf(risks).getNextStartedActivity()).setup().get().onBackPressed(); // the first way starts at once; he leaves it
        shadowOf((android.widget.ListView) risks.findViewById(com.mivaro.mobile.epa.paypwdmanager.R.id.riskcheck_list)).performItemClick(1);
        Activity face = Robolectric.buildActivity(com.mivaro.mobile.epa.riskcheckmanager.activity.RcmFaceIdCheckActivity.class,
                shadowOf(risks).getNextStartedActivity()).setup().get();

        shoot(face, false);
        for (int i = 0; i < 500 && !"人脸验证未通过".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("人脸验证未通过", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(risks).getNextStartedActivity());

        shoot(face, true);
        Intent setIntent = awaitStarted(risks);
        assertEquals(com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdSetActivity.class.getName(), setIntent.getComponent().getClassName());
        setThePayPwd(setIntent, "258147");
        for (int i = 0; i < 500 && !"258147".equals(server.payPwdOf("6001001007")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("258147", server.payPwdOf("6001001007"));
    }

    /** The face check's start: the liveness SDK takes a preview frame of the phone's camera, flat or with detail. */
    private static void shoot(Activity face, boolean withDetail) {
        face.findViewById(com.mivaro.mobile.epa.riskcheckmanager.R.id.faceid_check_start).performClick();
        android.hardware.Camera camera = ReflectionHelpers.getField(
                com.sensetime.liveness.silent.util.STLiveProxy.getInstance(), "camera");
        shadowOf(camera).invokePreviewCallback(com.dormenix.livebodylibrary.DormeNixLivebodyActivityTest.frame(
                camera.getParameters().getPreviewSize(), withDetail));
    }

    /** The password set screen the risk checks lead to: the new password typed twice. */
    private static Activity setThePayPwd(Intent setIntent, String newPwd) throws Exception {
        Activity set = Robolectric.buildActivity(
                com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdSetActivity.class, setIntent).setup().get();
        EditText pwd = ((com.mivaro.mobile.epa.paypwdmanager.view.PpmSimplePasswordEditText) set.findViewById(
                com.mivaro.mobile.epa.paypwdmanager.R.id.simple_pwd_edit)).getSecurityEdit();
        android.widget.TextView hint = set.findViewById(com.mivaro.mobile.epa.paypwdmanager.R.id.ppm_setpaypwd_hint);
        typeDigits(pwd, newPwd);
        for (int i = 0; i < 500 && !"请再次输入支付密码".equals(hint.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        typeDigits(pwd, newPwd);
        return set;
    }

    /** The pay-code screen's way to the wallet: the H5 cashier comes back done but the order is still unpaid, so the screen offers the wallet and its button opens the wallet's home page. */
    @Test
    public void unpaidOrderAfterTheCashierLeadsToTheWalletHomePage() throws Exception {
        FragmentActivity host = openPayCodeTab("13800000006", "sl8811"); // his pay code is open already
        assertNotNull("bar code not shown", awaitVisible(host, com.mivaro.epafusion.R.id.paymentCodeView));
        AtomicReference<PayAuthInfo> code = new AtomicReference<>();
        PaymentCodeApi.INSTANCE.requestAuthorizationCodeAging("", (ok, info, msg) -> {
            code.set(info);
            return Unit.INSTANCE;
        });
        assertNotNull(server.merchantScan(PaymentBitmapUtil.INSTANCE.createPayCode(await(code).getPayAuthId(),
                code.get().getPayAuthFactorSec()), 450));
        Intent cashier = awaitCashier(host);
        PaymentPayH5Activity page = Robolectric.buildActivity(PaymentPayH5Activity.class, cashier).setup().get();
        WebView web = page.findViewById(com.mivaro.epafusion.R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://snjr.h5tonative.mivaro.com/type=doneThenClose");

        View walletButton = null;
        for (int i = 0; i < 1000 && walletButton == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (android.app.Fragment f : host.getFragmentManager().getFragments()) {
                if (f instanceof com.mivaro.mobile.epa.kits.view.CustomAlertDialog && f.getView() != null) {
                    walletButton = f.getView().findViewById(com.mivaro.mobile.epa.kits.R.id.kits_dialog_right_btn);
                }
            }
        }
        assertNotNull("no wallet offer", walletButton);
        shadowOf(host).clearNextStartedActivities();
        walletButton.performClick();
        Intent wallet = shadowOf(host).getNextStartedActivity();
        assertEquals(com.mivaro.epafusion.h5.PaymentCodeH5Activity.class.getName(), wallet.getComponent().getClassName());
        assertEquals(com.mivaro.mobile.epa.paymentcode.net.EnvironmentUrls.INSTANCE.getDefaultUrl(), wallet.getStringExtra("url"));
    }

    /** The bills page of a signed-in user: the SDK's session cookie goes to the web view, the bill list of the pay site loads, and its title is set once loaded. */
    @Test
    public void myBillsPageLoadsTheBillListWithTheSessionCookie() throws Exception {
        exchangeSignIn(server.issueAuthCode("6001002010", "郑十", "13100000000", "112233"), new AtomicReference<>());
        String session = null;
        for (org.apache.http.cookie.Cookie c : com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController.getInstance().getCookieStore().getCookies()) {
            session = "ftpgs".equals(c.getName()) ? c.getValue() : session;
        }
        assertNotNull(session);
        com.mivaro.epafusion.h5.MyBillsActivity page = Robolectric.buildActivity(com.mivaro.epafusion.h5.MyBillsActivity.class,
                new Intent(app, com.mivaro.epafusion.h5.MyBillsActivity.class)).setup().get();
        WebView web = page.findViewById(com.mivaro.epafusion.R.id.wv_epa_h5_base);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(com.mivaro.mobile.epa.kits.common.Environment_Config.getInstance().fitsHttpsUrl + "bill/bill.html#list", url);
        String cookies = android.webkit.CookieManager.getInstance().getCookie("corp.example"); // the pay site's domain
        assertTrue(cookies, cookies != null && cookies.contains("ftpgs=" + session));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("账单", ((TextView) page.findViewById(com.mivaro.epafusion.R.id.tv_title)).getText().toString());
    }

    /** The device risk info as the SDK's start sends it: the device id and checks with the last located city go to the risk server, and the token it answers is the one the pay-password checks carry. */
    @Test
    public void deviceRiskInfoCarriesTheLocatedCityAndBringsTheRiskToken() throws Exception {
        com.mivaro.mobile.epa.kits.common.SprefsCommon located = com.mivaro.epafusion.AppGlobals.getLocationCache();
        located.setCurrentProvince("江苏");
        located.setCurrentCity("南京");
        com.mivaro.epafusion.cookie.RiskInfoHelper.updateLocationInfo();
        com.mivaro.mobile.epa.riskinfomodule.RiskInfoProxy.riskInfoRequest(com.mivaro.epafusion.cookie.RiskConfig.getRiskBizCode(),
                SourceConfig.SourceType.SN_ANDROID, "2.9.4.2", "", app);
        JSONObject info = null;
        for (int i = 0; i < 1000 && (info == null || !"南京".equals(info.optString("city"))); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            info = server.riskInfoOf(com.mivaro.epafusion.cookie.RiskInfoHelper.getRiskToken());
        }
        assertNotNull("no risk token from the server", info);
        assertEquals("南京", info.getString("city"));
        assertEquals("江苏", info.getString("province"));
        assertFalse(info.getString("deviceId").isEmpty());
        assertEquals("0", info.getString("xposed"));
        assertFalse(com.mivaro.mobile.epa.riskinfomodule.RiskInfoProxy.isRiskTokenExpired());
    }

    /** A request through the SDK's monitored HTTP client that gets no answer is reported to the Cloudytrace collector as an HTTP error, with the app's system data. */
    @Test
    public void unansweredMonitoredRequestIsReportedToTheCloudytraceCollector() throws Exception {
        String url = "http://127.0.0.1:1/ftis/queryBill.do";
        try {
            com.mivaro.mobile.epa.statistic.CustomStatisticsProxy.execute_SNIn(
                    new org.apache.http.impl.client.DefaultHttpClient(), new org.apache.http.client.methods.HttpGet(url));
            org.junit.Assert.fail("answered");
        } catch (java.io.IOException expected) {
        }
        String report = null;
        for (int i = 0; i < 1000 && report == null; i++) {
            Thread.sleep(10);
            for (String form : server.collected("/httpErrorSDK.gif")) {
                report = form.contains("queryBill.do") ? form : report;
            }
        }
        assertNotNull("not reported: " + server.collected(""), report);
        assertTrue(report, report.contains("\"package\":\"" + app.getPackageName() + "\""));
    }

    /** The scan page's pay tab as the app joins it: the user signed in on the app, showSungJr puts the container in (SungJrInterface), and the app's authorisation screen answers it. */
    private FragmentActivity openPayCodeTab(String phone, String password) throws Exception {
        signIn(phone, password);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        SungJrInterface.init(app);
        payTab = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = payTab.get();
        FrameLayout tab = new FrameLayout(host);
        tab.setId(com.ixlavik.intelligenceportal.R.id.barcode_sungjr);
        host.setContentView(tab);
        SungJrInterface.initFragment(com.ixlavik.intelligenceportal.R.id.barcode_sungjr, host.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        authorizeThroughTheApp(host);
        return host;
    }

    /** The pay account bound to the user: the pay code is opened (with face pay or not) with the pay password and SMS until the bar code shows. */
    private void openThePayCode(FragmentActivity host, String mobile, String payPwd, boolean withFacePay) throws Exception {
        View openLayout = awaitVisible(host, com.mivaro.epafusion.R.id.openLayout);
        assertNotNull("pay account not bound or pay code screen not shown", openLayout);

        if (withFacePay) {
            host.findViewById(com.mivaro.epafusion.R.id.openFaceText).performClick(); // face pay opened with it
        }
        host.findViewById(com.mivaro.epafusion.R.id.openButton).performClick();
        openWithPwdAndSms(host, mobile, payPwd);
    }

    /** The pay password sheet of the opening, then the SMS page, until the bar code shows. */
    private void openWithPwdAndSms(FragmentActivity host, String mobile, String payPwd) throws Exception {
        payPwdSheet(host).getSecurityEdit().setText(payPwd);

        Intent sms = null;
        for (int i = 0; i < 500 && sms == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            Intent started = shadowOf(host).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && PaymentSMSVerifyActivity.class.getName().equals(started.getComponent().getClassName())) {
                sms = started;
            }
        }
        assertNotNull("no SMS page", sms);
        PaymentSMSVerifyActivity smsPage = Robolectric.buildActivity(PaymentSMSVerifyActivity.class, sms).setup().get();
        for (int i = 0; i < 500 && server.lastSms(mobile) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ((EditText) smsPage.findViewById(com.mivaro.epafusion.R.id.smsCode)).setText(server.lastSms(mobile));
        smsPage.findViewById(com.mivaro.epafusion.R.id.verifySms).performClick();

        assertNotNull("bar code not shown", awaitVisible(host, com.mivaro.epafusion.R.id.paymentCodeView));
        ImageView bar = host.findViewById(com.mivaro.epafusion.R.id.barView);
        assertNotNull(bar.getDrawable());
    }

    /** The pay password sheet the open button shows: its password field. */
    private static SecurityPasswordEditText payPwdSheet(Activity host) throws InterruptedException {
        SecurityPasswordEditText pwd = null;
        for (int i = 0; i < 500 && pwd == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (android.app.Fragment f : host.getFragmentManager().getFragments()) {
                if (f.getView() != null) {
                    View v = f.getView().findViewById(com.mivaro.mobile.epa.paypwdinputview.R.id.ppwdiv_sdk_simple_edit);
                    pwd = v instanceof SecurityPasswordEditText ? (SecurityPasswordEditText) v : null;
                }
            }
        }
        assertNotNull("no pay password dialog", pwd);
        return pwd;
    }

    private static void typeDigits(EditText edit, String digits) throws InterruptedException {
        for (char c : digits.toCharArray()) {
            edit.getText().append(c);
        }
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The H5 cashier the paid code opens, past the other screens started on the way. */
    private static Intent awaitCashier(Activity host) throws InterruptedException {
        Intent cashier = null;
        for (int i = 0; i < 20 && cashier == null; i++) {
            Intent next = awaitStarted(host);
            if (next != null && next.getComponent() != null
                    && PaymentPayH5Activity.class.getName().equals(next.getComponent().getClassName())) {
                cashier = next;
            }
        }
        assertNotNull("no H5 cashier", cashier);
        return cashier;
    }

    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static View awaitVisible(Activity activity, int id) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View v = activity.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
            Thread.sleep(10);
        }
        return null;
    }
}
