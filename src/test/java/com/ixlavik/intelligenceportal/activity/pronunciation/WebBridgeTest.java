package com.ixlavik.intelligenceportal.activity.pronunciation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.dormenix.livebodylibrary.DormeNixLivebodyActivity;
import com.galtaria.app.PayActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import stubserver.portal.H5Actions;
import stubserver.portal.PortalServer;

/**
 * The web module container's JS bridges: a page calls a bridge method or loads a znmh:// address,
 * the container does the work (through the portal replacement, another module's screen or an outside SDK's
 * stand-in) and calls the page back with the result.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /** An ID number with the right check digit. */
    private static final String ID = "11010519491231002X";

    private Application app;
    private MoudleWebActivity activity;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        PortalServer.start(AppConstants.storagePath);
        IpApplication.getInstance().setUserId("u-2001");
        activity = Robolectric.buildActivity(MoudleWebActivity.class, new Intent(app, MoudleWebActivity.class)
                .putExtra("key", "citychannel").putExtra("title", "城市频道")
                .putExtra("url", "http://127.0.0.1:18080/page")).setup().get();
        shadowOf(activity).clearNextStartedActivities(); // the permission request made on start
        web = (WebView) activity.findViewById(R.id.voice_webview);
    }

    /** The file provider's roots belong to each test's storage: computed afresh in the next test. */
    @org.junit.After
    public void forgetProviderRoots() throws Exception {
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Calls a bridge method as the page does (the bridges are package-private inner classes). */
    private void call(String bridge, String method, String... args) throws Exception {
        Object target = shadowOf(web).getJavascriptInterface(bridge);
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = target.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(target, (Object[]) args);
    }

    /** The page navigates to a znmh:// address. */
    private void go(String url) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Waits for the page to be called back with {@code function}, and returns that call. */
    private String page(final String function) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && js.startsWith("javascript:" + function + "(")) {
                web.evaluateJavascript("javascript:void(0)", null); // the next wait sees only a new call
                return js;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no call of " + function + ", last: " + js);
            }
            Thread.sleep(20);
        }
    }

    private Intent started() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("nothing started");
            }
            Thread.sleep(20);
        }
    }

    /** Clicks a button of the popup window the container keeps in {@code field}. */
    private void clickPopup(String field, int button) throws Exception {
        Field f = MoudleWebActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        PopupWindow popup = null;
        for (int i = 0; i < 500 && (popup == null || !popup.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            popup = (PopupWindow) f.get(activity);
            Thread.sleep(20);
        }
        assertNotNull(popup);
        popup.getContentView().findViewById(button).performClick();
    }

    private static String b64(String text) throws Exception {
        return Base64.getEncoder().withoutPadding().encodeToString(text.getBytes("UTF-8"));
    }

    /** Token bridge: a token the portal issued renews, checks and gives the user's id; another is refused. */
    @Test
    public void accessTokenRenewsChecksAndReadsTheUser() throws Exception {
        call("auth", "getAccessToken", "{\"appId\":\"cityhall\"}");
        java.util.regex.Matcher issued = java.util.regex.Pattern.compile("\"accessToken\":\"([0-9a-f]{32})\"")
                .matcher(page("getAccessTokenCallback").replace("\\x22", "\""));
        assertTrue(issued.find());
        String token = issued.group(1);
        call("auth", "setRenewal", "{\"accessToken\":\"" + token + "\"}");
        assertTrue(page("setRenewalCallback").contains("7200"));
        call("auth", "checkAccessToken", "{\"accessToken\":\"" + token + "\"}");
        assertTrue(page("checkAccessTokenCallback").contains("cityhall"));
        call("auth", "getUserInfoByToken", "{\"appId\":\"cityhall\",\"accessToken\":\"" + token + "\"}");
        assertTrue(page("getUserInfoByTokenCallback").contains("u-2001"));
        call("auth", "checkAccessToken", "{\"accessToken\":\"0000\"}");
        assertTrue(page("checkAccessTokenCallback").contains("授权已失效"));
    }

    /** Real-name check by ID: a certification token from the portal, the liveness screen, then the portal's verdict. */
    @Test
    public void realNameCheckGoesThroughTheLivenessScreen() throws Exception {
        call("auth", "getGlobalRealNameCheckByArgs", "{\"name\":\"张明\",\"idNumber\":\"" + ID + "\"}");
        Intent liveness = started();
        assertEquals(DormeNixLivebodyActivity.class.getName(), liveness.getComponent().getClassName());
        // the liveness screen's answer: a live face and its photo
        File face = new File(app.getFilesDir(), "face.jpg");
        FileOutputStream out = new FileOutputStream(face);
        android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(activity).receiveResult(liveness, Activity.RESULT_OK,
                new Intent().putExtra("detectResultCode", 1).putExtra("imagePath", face.getAbsolutePath()));
        String js = page("globalRealCheckCallBack");
        assertTrue(js, js.contains("实名认证通过") && js.contains("110************02X"));

        call("auth", "getGlobalRealNameCheckByArgs", "{\"name\":\"张明\",\"idNumber\":\"110105194912310021\"}");
        assertTrue(page("globalRealCheckCallBack").contains("身份证号码有误"));
    }

    /** Ping An certification: the certification SDK's licence is refused, so it opens no face screen and its FAIL is the page's verdict. */
    @Test
    public void paAuthGetsTheCertificationSdksVerdict() throws Exception {
        call("auth", "paAuth", "{\"name\":\"张明\",\"idNumber\":\"" + ID + "\"}");
        assertEquals("javascript:paAuthCallback('{\\\"code\\\":-1,\\\"msg\\\":\\\"\\\",\\\"data\\\":\\\"{}\\\"}')",
                page("paAuthCallback"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Face check against an ID: the page's photo and ID go to the portal, the page gets its verdict. */
    @Test
    public void faceDetectionSendsThePhotoWithTheIdNumber() throws Exception {
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        go("znmh://faceDetection?isCheckLivingThing=no&isCheckImageSimilar=yes&idNum=" + ID
                + "&personImageBase64=" + Base64.getEncoder().encodeToString(jpeg.toByteArray()));
        String js = page("faceDetectionResult");
        assertTrue(js, js.contains("success\\\":\\\"true") && js.contains("110************02X"));
    }

    /** Face credit: the order from the portal goes to the credit SDK (stand-in: never verified); the page hears "false". */
    @Test
    public void faceCreditOrderEndsWithTheServersResult() throws Exception {
        go("znmh://zmxyAuth?oemId=gjj&param=p1&returnScheme=mynj");
        assertEquals("javascript:zmxyFaceAuth('false','')", page("zmxyFaceAuth"));
    }

    /** Pay from a page: Alipay (new order), WeChat and BestPay (orders decrypted with the portal's key) all end unpaid. */
    @Test
    public void payFromAPageEndsUnpaid() throws Exception {
        IpApplication.getInstance().setRealNameState("0");
        go("znmh://pay?type=alipayV2&orderEncryptionStr="
                + b64("{\"out_trade_no\":\"A1001\",\"total_amount\":\"12.50\",\"subject\":\"水费\"}"));
        clickPopup("popPayConfrimWindow", R.id.btnOk);
        String js = page("paycallback");
        assertTrue(js, js.startsWith("javascript:paycallback(\"alipayV2\"") && js.contains("6001"));

        String wx = "{\"appid\":\"wx01\",\"prepayid\":\"P9\",\"sign\":\"S-WX\"}";
        go("znmh://pay?type=wxpay&params=" + merchantOrder(wx) + "&sign=S-WX");
        clickPopup("popPayConfrimWindow", R.id.btnOk);
        clickPopup("popWxConfirmWindow", R.id.btnOk); // no WeChat on this phone
        assertTrue(page("paycallback").contains("00002"));

        String best = "{\"MERCHANTID\":\"M1\",\"ORDERSEQ\":\"B77\",\"ORDERAMOUNT\":\"3.00\",\"MAC\":\"S-BP\"}";
        go("znmh://pay?type=bestpay&params=" + merchantOrder(best) + "&sign=S-BP");
        clickPopup("popPayConfrimWindow", R.id.btnOk);
        Intent cashier = started();
        assertEquals(PayActivity.class.getName(), cashier.getComponent().getClassName());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, cashier).setup().get();
        shadowOf(activity).receiveResult(cashier, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        js = page("paycallback");
        assertTrue(js, js.contains("bestpay") && js.contains("未支付：B77"));
    }

    /** An order as the module's merchant sends it: RSA-encrypted with the module's public key, Base64, URL-encoded. */
    private static String merchantOrder(String json) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(H5Actions.payPublicKey("citychannel")))));
        return URLEncoder.encode(Base64.getEncoder().encodeToString(rsa.doFinal(json.getBytes("UTF-8"))), "UTF-8");
    }

    /** Partner authorisation: the portal lists what the partner gets; the user agrees in the dialog; the page gets the data. */
    @Test
    public void partnerAuthorisationAsksTheUserFirst() throws Exception {
        IpApplication.getInstance().setRealNameState("0");
        go("znmh://authory?oemkey=gjj&parameter=name");
        android.app.Dialog dialog = null;
        for (int i = 0; i < 500 && (dialog == null || dialog.findViewById(R.id.authory_content) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            Thread.sleep(20);
        }
        assertNotNull(dialog);
        assertEquals(3, ((android.view.ViewGroup) dialog.findViewById(R.id.authory_content)).getChildCount());
        dialog.findViewById(R.id.right_btn).performClick();
        String js = page("authorycallback");
        String params = js.split("\"")[5];
        assertTrue(new String(Base64.getDecoder().decode(params), "UTF-8").contains("u-2001"));
    }

    /** Unread messages: the page's data, decoded by the portal, sets the module's unread count. */
    @Test
    public void unreadCountFromThePageIsStored() throws Exception {
        go("znmh://updateUnreadMsgNumber?oemid=oem7&data=" + b64("{\"userid\":\"u-2001\",\"count\":\"4\"}"));
        assertEquals("javascript:msgUpadateCallback('0','成功')", page("msgUpadateCallback"));
        assertEquals(4, IpApplication.getInstance().getUnReadCount("oem7"));
    }

    /** Payout page, video room and UnionPay binding: each answer of the portal reaches its place. */
    @Test
    public void payoutVideoAndUnionPayAnswers() throws Exception {
        go("znmh://queryUrl?PO20261216");
        Intent payout = started();
        assertEquals(MoudleWebActivity.class.getName(), payout.getComponent().getClassName());
        assertTrue(payout.getStringExtra("url").endsWith("/ewallet/payout?order=PO20261216"));

        call("ZnmhJsBridge", "awakeTXVideo", "{\"roomId\":\"r-88\"}");
        assertTrue(page("awakeTXVideoCallBack").contains("r-88"));

        // signed in: the UnionPay SDK (stand-in) has the portal sign its call (2367, 2368), then answers: nothing issued
        call("znmh", "getUnionCityList");
        assertTrue(page("getUnionCityListCallback").contains("未开通银联二维码服务，无法获取城市列表"));
        call("znmh", "getUnionQrcode", "{\"cityCode\":\"320100\",\"serviceScope\":\"01\"}");
        assertTrue(page("getUnionQrCodeCallback").contains("未开通银联二维码服务，无法生成付款码"));

        IpApplication.getInstance().setUserId("");
        call("znmh", "getUnionCityList");
        assertTrue(page("getUnionCityListCallback").contains("用户未登录"));
    }

    /** Openers: the cashier of the wallet, a module by its key, and a bike page that gets the scanned bike's data back. */
    @Test
    public void bridgesOpenTheWalletAModuleAndABikePage() throws Exception {
        // the configs the app loads at its start (and at each sign-in) switch the pay SDK on (the portal's lzPayEnabled)
        PortalServer.seed("seed.json").put("configUpId", "c" + System.nanoTime()); // published anew: this query loads it
        Object configs = IpApplication.configMap;
        com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().queryConfig();
        long end = System.currentTimeMillis() + 15000;
        while (IpApplication.configMap == configs && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        call("ZnmhJsBridge", "openLzCash", "ORD-5521");
        Intent cashier = started();
        assertEquals("com.daldetro.lzpaysdk.ui.activity.cash.LzCashActivity", cashier.getComponent().getClassName());
        assertEquals("ORD-5521", cashier.getStringExtra("orderId"));
        call("ZnmhJsBridge", "openLzWallet");
        assertEquals("com.daldetro.lzpaysdk.ui.activity.wallet.LzWalletActivity", started().getComponent().getClassName());

        // a module the portal's menu lists as a web page, opened by its key with the page's arguments
        com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity news = new com.google.gson.Gson().fromJson(
                "{\"KEY\":\"cs_news\",\"VALUE\":\"新闻\",\"MOUDLETYPE\":\"2\",\"ISVERIFICATION\":\"1\","
                        + "\"MOUDLEURL\":\"http://127.0.0.1:18080/news\"}", com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity.class);
        IpApplication.moduleMap.put("cs_news", news);
        com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.ModuleState menu =
                com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().moduleState;
        menu.entries.put("cs_news", news);
        menu.map.put("cs_news", "新闻");
        try {
            go("znmh://module/cs_news?id=7");
            Intent module = started();
            assertEquals(MoudleWebActivity.class.getName(), module.getComponent().getClassName());
            assertEquals("http://127.0.0.1:18080/news", module.getStringExtra("url"));
            assertEquals("id=7", IpApplication.getInstance().getOpenModuleExtraParams("cs_news"));
        } finally {
            IpApplication.moduleMap.remove("cs_news");
            menu.entries.remove("cs_news");
            menu.map.remove("cs_news");
        }

        call("mynanjing", "jumpMoBike", "{\"url\":\"http://127.0.0.1:18080/bike\",\"bikeUserId\":\"b-7\",\"bickAuthToken\":\"t-7\",\"citycode\":\"025\"}");
        Intent bike = started();
        assertEquals(MoudleWebActivity.class.getName(), bike.getComponent().getClassName());
        activity = Robolectric.buildActivity(MoudleWebActivity.class, bike).setup().get();
        web = (WebView) activity.findViewById(R.id.voice_webview);
        assertEquals("http://127.0.0.1:18080/bike", shadowOf(web).getLastLoadedUrl());
        call("mynanjing", "getInfo", "bikeInfo");
        String js = page("bikeInfo");
        assertTrue(js, js.contains("b-7") && js.contains("t-7") && js.contains("025"));
    }

    /** Answers the container computes itself: app version, a saved picture, the e-social card SDK, contract signing on this device. */
    @Test
    public void bridgesAnswerFromTheDevice() throws Exception {
        call("auth", "getAppVersion");
        assertTrue(page("appVersionCallBack").contains(IpApplication.getInstance().getAppVersion()));

        new File(com.ixlavik.intelligenceportal.utils.AppFileUtils.getPortalDir()).mkdirs(); // the app's folder on the phone
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        call("ZnmhJsBridge", "saveImagefileName", "{\"imageName\":\"../ticket.png\",\"dataUrl\":\""
                + Base64.getEncoder().encodeToString(png) + "\"}");
        assertEquals("javascript:saveImageResult('0')", page("saveImageResult"));
        File file = new File(new File(com.ixlavik.intelligenceportal.utils.AppFileUtils.getPortalDir(),
                IpApplication.getInstance().getAppName()), "ticket.png");
        assertTrue(java.util.Arrays.equals(png, java.nio.file.Files.readAllBytes(file.toPath())));

        call("essc", "init", "app-essc");
        assertTrue(page("esscInitCallback").contains("sdk初始化成功"));
        call("essc", "startSdk", "{\"type\":1,\"sign\":\"s1\"}");
        assertTrue(page("esscCallback").contains("ESSC service not available"));

        call("mynanjing", "contractGeneration", "{\"contractNo\":\"C1\"}");
        assertTrue(page("contractGenerationCallBack").contains("不支持的设备"));
    }

    /** Camera tools: the scanner's text (a page's own scan through the portal's code check), and the ID photo's picture, go back to the page. */
    @Test
    public void scannerAndIdPhotoAnswerThePage() throws Exception {
        call("mynanjing", "deviceScan");
        Intent scan = started();
        assertEquals("com.ixlavik.zxing.client.android.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "DEV 42/7"));
        assertEquals("javascript:deviceScanResult('DEV+42%2F7')", page("deviceScanResult"));

        call("HBJsBridge", "scanQR", "bikeScanned");
        scan = started();
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "BIKE-0091"));
        assertTrue(page("bikeScanned").contains("BIKE-0091"));
        call("mynanjing", "scanMobikeQRCode", "mobikeScanned");
        scan = started();
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "MB-5531"));
        assertTrue(page("mobikeScanned").contains("MB-5531"));

        call("mynanjing", "takeIdcPhoto");
        Intent photo = started();
        assertEquals(com.ixlavik.intelligenceportal.activity.pronunciation.idcphoto.IdcPhotoActivity.class.getName(),
                photo.getComponent().getClassName());
        // the ID photo screen films with the back camera (Robolectric's) and takes the masked frame
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        Activity idc = Robolectric.buildActivity(
                com.ixlavik.intelligenceportal.activity.pronunciation.idcphoto.IdcPhotoActivity.class, photo).setup().get();
        android.view.SurfaceView mask = (android.view.SurfaceView) idc.findViewById(R.id.idcphotomask);
        android.view.SurfaceView panel = (android.view.SurfaceView) idc.findViewById(R.id.idcphotopanel);
        for (android.view.SurfaceView surface : new android.view.SurfaceView[] {mask, panel}) {
            for (android.view.SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceChanged(surface.getHolder(), android.graphics.PixelFormat.RGBX_8888, 640, 480);
            }
        }
        Field camera = panel.getClass().getDeclaredField("mCamera");
        camera.setAccessible(true);
        shadowOf((android.hardware.Camera) camera.get(panel)).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        idc.findViewById(R.id.takephoto).performClick();
        Intent taken = shadowOf(idc).getResultIntent();
        shadowOf(activity).receiveResult(photo, shadowOf(idc).getResultCode(), taken);
        String js = page("takeIdcPhotoCallback");
        org.json.JSONObject answer = new org.json.JSONObject(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\''))
                .replace("\\x22", "\"").replace("\\\\", "\\"));
        assertEquals("true", answer.getString("success"));
        byte[] jpeg = java.nio.file.Files.readAllBytes(new File(taken.getStringExtra("imgfilepath")).toPath());
        assertEquals(Base64.getEncoder().encodeToString(jpeg), answer.getString("imgBase64"));
        android.graphics.Bitmap shot = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(252, shot.getWidth());
        assertEquals(312, shot.getHeight());

        // a page's own scan: the scanned address, checked by the portal, opens in the page
        go("http://127.0.0.1:18080/page?type=localcamera");
        scan = started();
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://127.0.0.1:18080/shop?id=3"));
        Field current = MoudleWebActivity.class.getDeclaredField("webView");
        current.setAccessible(true);
        long end = System.currentTimeMillis() + 15000;
        while (!"http://127.0.0.1:18080/shop?id=3".equals(shadowOf((WebView) current.get(activity)).getLastLoadedUrl())
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("http://127.0.0.1:18080/shop?id=3", shadowOf((WebView) current.get(activity)).getLastLoadedUrl());
    }

    /** Location: the module's position is uploaded once with its key, and a page asking for it gets it. */
    @Test
    public void locationIsUploadedAndGivenToThePage() throws Exception {
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(32.0415);
        here.setLongitude(118.7781);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        activity = Robolectric.buildActivity(MoudleWebActivity.class, new Intent(app, MoudleWebActivity.class)
                .putExtra("key", "cs_weather").putExtra("title", "天气").putExtra("url", "http://127.0.0.1:18080/weather")).setup().get();
        web = (WebView) activity.findViewById(R.id.voice_webview);
        long end = System.currentTimeMillis() + 15000;
        while (!H5Actions.infoUploaded("cs_weather") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(H5Actions.infoUploaded("cs_weather"));
        call("mynanjing", "getNALocation", "whereAmI");
        String js = page("whereAmI");
        assertTrue(js, js.contains("32.04") && js.contains("118.77"));
    }

    /** A partner app's token needs the user's consent: agreeing on the consent screen hands the token to the page. */
    @Test
    public void consentScreenHandsTheTokenToThePage() throws Exception {
        call("auth", "getAccessToken", "{\"appId\":\"bikeshare\"}");
        Intent consent = started();
        WebAuthActiviy screen = Robolectric.buildActivity(WebAuthActiviy.class, consent).setup().get();
        assertEquals(2, ((android.view.ViewGroup) screen.findViewById(R.id.webauth_authcontent)).getChildCount());
        screen.findViewById(R.id.webauth_confirm).performClick();
        shadowOf(activity).receiveResult(consent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        String js = page("getAccessTokenCallback");
        assertTrue(js, js.contains("bikeshare") && js.contains("accessToken"));
    }

    /** Plain pages: a web page with its title, the bike page's empty screen, a voice answer, and a place search (no place database: "not found"). */
    @Test
    public void plainPagesShowWhatTheyAreGiven() throws Exception {
        WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("url", "http://127.0.0.1:18080/schedule").putExtra("title", "竞赛日程")).setup().get();
        assertEquals("http://127.0.0.1:18080/schedule",
                shadowOf((WebView) page.findViewById(R.id.voice_webview)).getLastLoadedUrl());

        BikeWxActivity bike = Robolectric.buildActivity(BikeWxActivity.class, new Intent(app, BikeWxActivity.class)).setup().get();
        assertTrue(((android.view.ViewGroup) bike.findViewById(android.R.id.content)).getChildAt(0) instanceof android.widget.LinearLayout);

        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class,
                new Intent(app, AnswerActivity.class).putExtra("answer", "明天晴，12到20度")).setup().get();
        assertEquals("明天晴，12到20度", ((android.widget.TextView) answer.findViewById(R.id.answer)).getText().toString());

        Robolectric.buildActivity(com.ixlavik.intelligenceportal.activity.pronunciation.map.MapPoiSearchActivity.class,
                new Intent(app, com.ixlavik.intelligenceportal.activity.pronunciation.map.MapPoiSearchActivity.class)
                        .putExtra("region", "鼓楼").putExtra("query", "图书馆")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("抱歉，未找到结果", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Share: the menu's share goes to the phone's WeChat, is counted by the portal and told to the page; a page's own share goes out too. */
    @Test
    public void sharesGoToTheShareAppAndTheMenuShareIsCounted() throws Exception {
        android.content.ComponentName wechat = new android.content.ComponentName("com.tencent.mm", "com.tencent.mm.ShareImgUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wechat);
        android.content.IntentFilter takesText = new android.content.IntentFilter(Intent.ACTION_SEND);
        takesText.addCategory(Intent.CATEGORY_DEFAULT);
        takesText.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wechat, takesText);
        IpApplication.getInstance().setRealNameState("0");
        String page = "http://127.0.0.1:18080/news?share_title=" + URLEncoder.encode("停水通知", "UTF-8")
                + "&share_msg=" + URLEncoder.encode("明日停水", "UTF-8") + "&share_url=" + URLEncoder.encode("http://127.0.0.1:18080/news/7", "UTF-8");
        web.loadUrl(page);
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        activity.findViewById(R.id.btn_refresh).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("明日停水\nhttp://127.0.0.1:18080/news/7", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("javascript:shareCallback('1')", page("shareCallback"));
        long end = System.currentTimeMillis() + 15000;
        while (!H5Actions.shared("citychannel") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(H5Actions.shared("citychannel"));

        call("znmh", "share", "", "", "办事指南", "三步办好", "http://127.0.0.1:18080/guide");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("办事指南", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** A page's file input: the chosen file, or the photo just taken (a file the app's provider hands out), goes back to the page. */
    @Test
    public void fileInputGetsThePickedFileOrTheNewPhoto() throws Exception {
        final java.util.List<Uri[]> chosen = new java.util.ArrayList<>();
        android.webkit.ValueCallback<Uri[]> input = chosen::add;
        storageAsTheProcessKeepsIt();
        shadowOf(activity).setCurrentFocus(web); // the user taps the page's file input
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, input, chooser("application/pdf", false));
        clickPopup("mPickFilePopupWindow", R.id.h5_inputfile_file);
        Intent picker = started();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri pdf = Uri.parse("content://com.android.providers.downloads.documents/document/31");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(pdf));
        assertEquals(pdf, chosen.get(0)[0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, input, chooser("image/*", true));
        Intent camera = started();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ixlavik.intelligenceportal.znmhfileprovider", photo.getAuthority());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(photo, chosen.get(1)[0]);
    }

    /**
     * AppFileUtils keeps its folders, and the file provider its roots, once per process, while each test here
     * gets a new storage: this test's storage is made the one they hold.
     */
    private static void storageAsTheProcessKeepsIt() throws Exception {
        String dir = com.ixlavik.intelligenceportal.utils.AppFileUtils.registerImageDir;
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                java.nio.file.Paths.get(dir.substring(0, dir.indexOf("/Android/data/"))));
        new WebBridgeTest().forgetProviderRoots();
    }

    private static android.webkit.WebChromeClient.FileChooserParams chooser(final String accept, final boolean capture) {
        return new android.webkit.WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[] {accept};
            }

            public boolean isCaptureEnabled() {
                return capture;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        };
    }

    /** The page's own upload server: keeps each request body read in {@code charset}, answers {@code answer}. */
    private static com.sun.net.httpserver.HttpServer pageServer(String path, final String charset, String answer,
            final java.util.List<String> received) throws Exception {
        final byte[] body = answer.getBytes("UTF-8");
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), charset));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** A page's photo upload: the album's photo is scaled, sent gzipped in Base64 to the page's server, and the page gets the answer. */
    @Test
    public void pickedPhotoIsUploadedToThePagesServer() throws Exception {
        final java.util.List<String> received = new java.util.ArrayList<>();
        com.sun.net.httpserver.HttpServer server = pageServer("/img", "UTF-8", "{\"imgId\":\"i-5\"}", received);
        try {
            storageAsTheProcessKeepsIt();
            shadowOf(activity).setCurrentFocus(web); // the user taps the page's upload button
            // the page moves to its upload address
            shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:18080/page#/uploadImgByClient?imgNum=1&selectPhotoType=onlyAlbum&serverurl="
                    + URLEncoder.encode("http://127.0.0.1:" + server.getAddress().getPort() + "/img", "UTF-8"));
            Intent album = started();
            File photo = new File(app.getCacheDir(), "album.png");
            FileOutputStream out = new FileOutputStream(photo);
            android.graphics.Bitmap.createBitmap(120, 90, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            assertEquals("javascript:uploadImgOver(\"{\\\"imgId\\\":\\\"i-5\\\"}\")", page("uploadImgOver"));
            String form = received.get(0);
            assertTrue(form, form.startsWith("imgBase64=") && form.endsWith("&imgNum=1"));
            byte[] gz = Base64.getMimeDecoder().decode(java.net.URLDecoder.decode(form.substring("imgBase64=".length(), form.indexOf('&')), "UTF-8"));
            String inner = new String(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(gz)).readAllBytes(), "UTF-8");
            byte[] jpeg = Base64.getMimeDecoder().decode(inner);
            assertEquals((byte) 0xff, jpeg[0]);
            assertEquals((byte) 0xd8, jpeg[1]);
        } finally {
            server.stop(0);
        }
    }

    /** Record video: the recorder screen films (the camera and recorder are Robolectric's), the clip is previewed, uploaded to the page's server, and the answer goes to the page. */
    @Test
    public void recordedVideoIsUploadedToThePagesServer() throws Exception {
        final java.util.List<String> received = new java.util.ArrayList<>();
        com.sun.net.httpserver.HttpServer server = pageServer("/video", "ISO-8859-1", "{\"videoId\":\"v-31\"}", received);
        try {
            android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
            back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
            org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, android.media.CamcorderProfile.QUALITY_QVGA,
                    org.robolectric.shadows.ShadowCamcorderProfile.createProfile(15, android.media.CamcorderProfile.QUALITY_QVGA,
                            2, 2, 384000, 15, 320, 240, 3, 64000, 44100, 1));
            shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                            android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                            android.net.NetworkInfo.State.CONNECTED));
            storageAsTheProcessKeepsIt();
            go("znmh://recordingVideo?maxDuring=0&type=3&uploadServerUrl=x"); // a bad call answers the video callback
            assertTrue(page("recordingVideoCallBack ").contains("参数异常"));
            go("znmh://recordingVideo?maxDuring=15&type=3&userReadValue=" + URLEncoder.encode("请朗读：同意", "UTF-8")
                    + "&uploadServerUrl=" + URLEncoder.encode("http://127.0.0.1:" + server.getAddress().getPort() + "/video", "UTF-8"));
            clickPopup("pickVideoPopuNew", R.id.textOnlyCamcar);
            Intent record = started();
            assertEquals(com.ixlavik.intelligenceportal.activity.pronunciation.videorecord.VideoRecordAcitivity.class.getName(),
                    record.getComponent().getClassName());
            Activity recorder = Robolectric.buildActivity(
                    com.ixlavik.intelligenceportal.activity.pronunciation.videorecord.VideoRecordAcitivity.class, record).setup().get();
            assertEquals("请朗读：同意", ((android.widget.TextView) recorder.findViewById(R.id.videorecord_tipinfo)).getText().toString());
            android.view.SurfaceView preview = (android.view.SurfaceView) recorder.findViewById(R.id.videorecord_surfaceview);
            for (android.view.SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(preview.getHolder());
            }
            recorder.findViewById(R.id.videorecord_record).performClick();
            java.nio.file.Files.write(new File(com.ixlavik.intelligenceportal.utils.AppFileUtils.videoRecordFile).toPath(),
                    "ftypmp42 clip".getBytes("UTF-8")); // what the camera filmed
            recorder.findViewById(R.id.videorecord_record).performClick();
            Intent preview2 = shadowOf(recorder).getNextStartedActivity();
            Activity player = Robolectric.buildActivity(
                    com.ixlavik.intelligenceportal.activity.pronunciation.videorecord.VideoRecordPlayerActivity.class, preview2).setup().get();
            player.findViewById(R.id.videoplay_confirm).performClick();
            shadowOf(recorder).receiveResult(preview2, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
            shadowOf(activity).receiveResult(record, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
            assertEquals("javascript:recordingVideoCallBack ('{\\x22videoId\\x22:\\x22v-31\\x22}')", page("recordingVideoCallBack "));
            assertTrue(received.get(0).contains("ftypmp42 clip"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * A page opens a workgroup chat: once the chat module has the user's groups, the group's chat screen opens.
     * The IM replacement keeps its accounts for the JVM: this login is no other test's, so its password is its own.
     */
    @Test
    public void pageOpensTheGroupChat() throws Exception {
        cn.velnonia.app.GpApplication gp = cn.velnonia.ChatRig.start(app, "com.ixlavik.intelligenceportal_demo.NewMainActivity");
        final java.util.concurrent.atomic.AtomicBoolean on = new java.util.concurrent.atomic.AtomicBoolean();
        gp.LogOn("13800000931", "pw-931", "device-931", "token-931", new cn.velnonia.data.var.BroadListener() {
            public void onSuccess() {
                on.set(true);
            }

            public void onFailure() {
            }
        });
        cn.velnonia.ChatRig.await("log on", on::get);
        try {
            shadowOf(app).clearNextStartedActivities();
            call("ZnmhJsBridge", "openGroupChat", "{\"groupId\":\"g-77\",\"groupName\":\"社区志愿者\"}");
            Intent chat = null;
            long end = System.currentTimeMillis() + 15000;
            while ((chat == null || chat.getComponent() == null || !cn.velnonia.workgroup.RtxGroupActivity.class.getName().equals(chat.getComponent().getClassName()))
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                chat = shadowOf(app).getNextStartedActivity();
                Thread.sleep(20);
            }
            assertEquals(cn.velnonia.workgroup.RtxGroupActivity.class.getName(), chat.getComponent().getClassName());
            cn.velnonia.data.infos.Group group = (cn.velnonia.data.infos.Group) chat.getSerializableExtra("Bean");
            assertEquals("g-77", group.getId());
            assertEquals("社区志愿者", group.getName());
        } finally {
            cn.velnonia.ChatRig.logOut();
        }
    }

    /** Real-name check by ID from a page that passes no JSON: the page hears that its request is malformed. */
    @Test
    public void realNameCheckWithoutJsonArgumentsAnswersThePage() throws Exception {
        call("auth", "getGlobalRealNameCheckByArgs", "");
        String js = page("globalRealCheckCallBack");
        assertTrue(js, js.contains("false") && js.contains("请求格式有误"));
    }
}
