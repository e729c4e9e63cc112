package com.galtaria.webserver.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galtaria.app.PayActivity;
import com.galtaria.webserver.LoginActivity;
import com.galtaria.webserver.R;
import com.galtaria.webserver.loginrelated.AccountSharedpreferencesUtil;
import com.galtaria.webserver.server.ServerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.billpay.AccountServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;

/** The H5 bill-pay container as the main app's BestPayTool starts it. */
@RunWith(RobolectricTestRunner.class)
public class BillPayH5Test {

    private static final String APP_ID = "sdmpay_shui";
    private static final String BILL = "{\"BARCODE\":\"0153661749\",\"BUSINESSTYPE\":\"D\",\"SYSBILLNO\":\"0731111714126074\","
            + "\"BILLORGNAME\":\"供电公司\",\"REMARK\":\"我的电费帐单\"}";

    private ServiceController<ServerService> server;

    @After
    public void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    /** Does what BestPayTool does: copy the zip from assets, unzip it, reload, start the pay app. */
    private DroidHtml5 startPayApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AppManager manager = AppManager.newAppManager(caller, APP_ID);
        manager.loadApp();
        assertFalse(manager.available());
        File zip = app.getFileStreamPath(APP_ID + ".zip");
        try (InputStream in = app.getAssets().open(APP_ID + ".zip"); OutputStream out = new FileOutputStream(zip)) {
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        assertTrue(manager.unzip(zip.getAbsolutePath()));
        manager = AppManager.newAppManager(caller, APP_ID);
        manager.loadApp();
        assertTrue(manager.available());

        manager.startPayApp("13000000000", "01", BILL, "callback", 7);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        return Robolectric.buildActivity(DroidHtml5.class, started.intent).setup().get();
    }

    /** What the page's App.exec does: prompt(command, args), answered by the container. */
    private static String prompt(WebView web, String service, String action, String args) {
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "", "{\"service\":\"" + service + "\",\"action\":\"" + action + "\"}",
                args, result);
        return result.getStringResult();
    }

    @Test
    public void loadsTheH5AppHandsItTheBillAndAnswersBridgeCalls() throws Exception {
        DroidHtml5 activity = startPayApp();
        WebView web = activity.findViewById(R.id.html5_webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/sdmpay_shui/index.html", page);
        activity.getAssets().open("sdmpay_shui/index.html").close();

        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertEquals("电费", ((TextView) activity.findViewById(R.id.reward_title_txt)).getText().toString());
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:mynjFunction("));
        String bill = (String) new JSONTokener(call.substring("javascript:mynjFunction(".length(), call.length() - 1)).nextValue();
        assertEquals("0153661749", new JSONObject(bill).getString("BARCODE"));

        JSONObject encoded = new JSONObject(prompt(web, "UtilPlugin", "base64Encode", "{\"a\":\"hi\"}"));
        assertEquals("OK", encoded.getString("status"));
        assertEquals("aGk=", new JSONObject(encoded.getString("message")).getString("a").trim());
        assertEquals("13000000000", new JSONObject(prompt(web, "User", "getProduct", "")).getString("message"));
        assertEquals("ERROR", new JSONObject(prompt(web, "Nope", "x", "{}")).getString("status"));
        assertEquals("ERROR", new JSONObject(prompt(web, "User", "nope", "{}")).getString("status"));
    }

    @Test
    public void aLinkOutOfTheH5AppOpensInTheBrowserNotInThePluginView() throws Exception {
        DroidHtml5 activity = startPayApp();
        WebView web = activity.findViewById(R.id.html5_webview);
        shadowOf(activity).clearNextStartedActivities(); // the app asks for its permissions on start
        String page = "file:///android_asset/sdmpay_shui/index.html";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://bills.example/help.html"));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://bills.example/help.html", browser.getDataString());
    }

    @Test
    public void pagePluginsKeepRowsAndSettingsEncryptShowTextAndSetTheTitle() throws Exception {
        DroidHtml5 activity = startPayApp();
        WebView web = activity.findViewById(R.id.html5_webview);
        assertEquals("OK", new JSONObject(prompt(web, "Storage", "createDatabase",
                "{\"dbName\":\"bills.db\",\"createSQL\":\"create table paid(no text, amount text)\",\"upgradSQL\":\"\",\"version\":1}")).getString("status"));
        prompt(web, "Storage", "batchInsert", "{\"dbName\":\"bills.db\",\"tableName\":\"paid\",\"columns\":\"no,amount\","
                + "\"data\":[{\"no\":\"A1\",\"amount\":\"12.50\"},{\"no\":\"B2\",\"amount\":\"3.00\"}]}");
        JSONArray rows = new JSONArray(new JSONObject(prompt(web, "Storage", "exeSQL",
                "{\"dbName\":\"bills.db\",\"sql\":\"select amount from paid where no = ?\",\"params\":[\"B2\"]}")).getString("message"));
        assertEquals("[{\"amount\":\"3.00\"}]", rows.toString());
        assertEquals("ERROR", new JSONObject(prompt(web, "Storage", "batchInsert", "{\"dbName\":\"bills.db\",\"tableName\":\"paid\","
                + "\"columns\":\"no,fee\",\"data\":[{\"no\":\"C3\",\"fee\":\"1.00\"}]}")).getString("status"));

        prompt(web, "Preference", "put", "{\"key\":\"meter\",\"value\":\"0153661749\"}");
        assertEquals("0153661749", new JSONObject(prompt(web, "Preference", "get", "{\"key\":\"meter\",\"defValue\":\"\"}")).getString("message"));

        String sealed = new JSONObject(prompt(web, "Security", "encrypt", "{\"source\":\"pay 12.50\"}")).getString("message");
        assertFalse(sealed.contains("12.50"));
        assertEquals("pay 12.50", new JSONObject(prompt(web, "Security", "decrypt", "{\"encryptedData\":\"" + sealed + "\"}")).getString("message"));

        prompt(web, "Toast", "makeText", "{\"text\":\"已缴费\",\"duration\":0}");
        assertEquals("已缴费", ShadowToast.getTextOfLatestToast());

        prompt(web, "App", "setTitle", "{\"title\":\"水费\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("水费", ((TextView) activity.findViewById(R.id.reward_title_txt)).getText().toString());
        assertEquals("ERROR", new JSONObject(prompt(web, "App", "setTitleBackground", "{\"path\":\"../../../shared_prefs/x.png\"}")).getString("status"));
        assertEquals("1", new JSONObject(prompt(web, "UIPlugin", "setButton", "{}")).getString("message"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("usahsahsa", ((TextView) activity.findViewById(R.id.reward_title_txt)).getText().toString());
        shadowOf(activity).clearNextStartedActivities();
        assertEquals("OK", new JSONObject(prompt(web, "App", "jumpToNativeView", "{\"viewName\":\"More_MainActivity\"}")).getString("status"));
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.chinatelecom.bestpayclient.More_MainActivity", more.getComponent().getClassName());
        assertTrue(more.getBooleanExtra("ISTIANYIBAO", false));
        prompt(web, "App", "exitApp", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payChecksThePluginVersionAndDownloadsTheNewerOneToInstall() throws Exception {
        AccountServer gateway = AccountServer.startOnce();
        try {
            onWifi();
            DroidHtml5 activity = startPayApp();
            WebView web = activity.findViewById(R.id.html5_webview);
            shadowOf(activity).clearNextStartedActivities(); // the app asks for its permissions on start
            AppJavaInterface nintf = (AppJavaInterface) shadowOf(web).getJavascriptInterface("nintf");
            String key = nintf.call("{\"service\":\"Payment\",\"action\":\"onPay\"}", "{\"params\":{\"ORDERSEQ\":\"0731111714126074\"}}");
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bestpayhtml://call?id=" + key));

            // the pay plugin is not installed (0.0.0): the gateway offers its release 2.0.1
            android.app.Dialog note = null;
            for (int i = 0; i < 250 && note == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                note = latest != null && latest.isShowing() && latest.findViewById(R.id.message) != null ? latest : null;
            }
            assertNotNull("no update note", note);
            String message = ((TextView) note.findViewById(R.id.message)).getText().toString();
            assertTrue(message, message.contains("2.0.1"));
            TextView update = note.findViewById(R.id.negativeButton); // where the builder puts the positive button
            assertEquals(activity.getString(R.string.h5pay_update_sure), update.getText().toString());
            // the phone's storage, with room for the package
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            org.robolectric.shadows.ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 1024, 1024, 1024);
            update.performClick();

            Intent install = null;
            for (int i = 0; i < 250 && install == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                install = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
            }
            assertNotNull("the downloaded plugin is not offered for install", install);
            assertEquals("application/vnd.android.package-archive", install.getType());
            File pack = new File(install.getData().getPath());
            assertEquals(8000, pack.length());

            // the installed plugin answers unpaid: the page's waiting onPay call gets the failure
            activity.onActivityResult(1, Activity.RESULT_FIRST_USER, null);
            String answer = null;
            for (int i = 0; i < 100 && (answer == null || !answer.startsWith("javascript:App.callback")); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                answer = shadowOf(web).getLastLoadedUrl();
            }
            assertTrue(answer, answer.startsWith("javascript:App.callback(\"" + key + "\","));
            assertEquals("charge fail", new JSONObject(answer.substring(answer.indexOf(',') + 1, answer.length() - 1)).getString("message"));
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void payCheckOnAMobileProxyThatFailsAsksTheGatewayDirectly() throws Exception {
        AccountServer gateway = AccountServer.startOnce();
        // the operator's proxy answers every request with an error
        com.sun.net.httpserver.HttpServer proxy = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> { exchange.sendResponseHeaders(502, -1); exchange.close(); });
        proxy.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        try {
            NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
            DroidHtml5 activity = startPayApp();
            android.app.Dialog note = payAndAwaitNote(activity, R.id.message);
            assertNotNull("no update note", note);
            assertTrue(((TextView) note.findViewById(R.id.message)).getText().toString().contains("2.0.1"));
            activity.onActivityResult(1, Activity.RESULT_FIRST_USER, null); // ends the page's waiting call
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxy.stop(0);
            gateway.stop();
        }
    }

    /** The page asks to pay an order; returns the note showing a view with the given id, or null. */
    private static android.app.Dialog payAndAwaitNote(DroidHtml5 activity, int viewId) throws Exception {
        WebView web = activity.findViewById(R.id.html5_webview);
        AppJavaInterface nintf = (AppJavaInterface) shadowOf(web).getJavascriptInterface("nintf");
        String key = nintf.call("{\"service\":\"Payment\",\"action\":\"onPay\"}", "{\"params\":{\"ORDERSEQ\":\"0731111714126074\"}}");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bestpayhtml://call?id=" + key));
        android.app.Dialog note = null;
        for (int i = 0; i < 250 && note == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            note = latest != null && latest.isShowing() && latest.findViewById(viewId) != null ? latest : null;
        }
        return note;
    }

    @Test
    public void payCheckWithoutANetworkOffersToTryAgain() throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DroidHtml5 activity = startPayApp();
        android.app.Dialog note = payAndAwaitNote(activity, R.id.title);
        assertNotNull("no note", note);
        assertEquals(activity.getString(R.string.h5pay_timeout_note), ((TextView) note.findViewById(R.id.title)).getText().toString());
        activity.onActivityResult(1, Activity.RESULT_FIRST_USER, null); // ends the page's waiting call
    }

    @Test
    public void asyncPaymentGoesThroughThePaySdkWhichAnswersUnpaid() throws Exception {
        DroidHtml5 activity = startPayApp();
        WebView web = activity.findViewById(R.id.html5_webview);
        shadowOf(activity).clearNextStartedActivities(); // the app asks for its permissions on start
        AppJavaInterface nintf = (AppJavaInterface) shadowOf(web).getJavascriptInterface("nintf");
        String key = nintf.call("{\"service\":\"Payment\",\"action\":\"h5Pay\"}", "{\"params\":{\"ORDERSEQ\":\"0731111714126074\"}}");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bestpayhtml://call?id=" + key));

        ShadowActivity.IntentForResult pay = null;
        for (int i = 0; i < 100 && pay == null; i++) {
            Thread.sleep(20);
            pay = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(pay);
        Thread.sleep(200); // let the plugin reach its wait for the result
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        prompt(web, "User", "getProduct", ""); // the page goes on calling while the cashier is open
        PayActivity cashier = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
        assertTrue(cashier.isFinishing());
        shadowOf(activity).receiveResult(pay.intent, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());

        String answer = null;
        for (int i = 0; i < 100 && (answer == null || !answer.startsWith("javascript:App.callback")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            answer = shadowOf(web).getLastLoadedUrl();
        }
        assertTrue(answer, answer.startsWith("javascript:App.callback(\"" + key + "\","));
        JSONObject result = new JSONObject(answer.substring(answer.indexOf(',') + 1, answer.length() - 1));
        assertEquals("ERROR", result.getString("status"));
        assertEquals("未支付：0731111714126074", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannerPluginAnswersTheCodeTheCameraSees() throws Exception {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        // the scanner's beep: Robolectric's player plays any sound source
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        DroidHtml5 activity = startPayApp();
        WebView web = activity.findViewById(R.id.html5_webview);
        shadowOf(activity).clearNextStartedActivities(); // the app asks for its permissions on start
        AppJavaInterface nintf = (AppJavaInterface) shadowOf(web).getJavascriptInterface("nintf");
        String key = nintf.call("{\"service\":\"Scanner\",\"action\":\"scan\"}", "{}");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bestpayhtml://call?id=" + key));
        ShadowActivity.IntentForResult scan = null;
        for (int i = 0; i < 100 && scan == null; i++) {
            Thread.sleep(20);
            scan = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(scan);
        Thread.sleep(200); // let the plugin reach its wait for the result
        com.caltania.zbar.CaptureActivity capture = Robolectric.buildActivity(com.caltania.zbar.CaptureActivity.class, scan.intent).setup().get();
        android.hardware.Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode("0153661749",
                com.google.zxing.BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(y + size.height / 4) * size.width + x + size.width / 4] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        shadowOf(activity).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        String answer = null;
        for (int i = 0; i < 100 && (answer == null || !answer.startsWith("javascript:App.callback")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            answer = shadowOf(web).getLastLoadedUrl();
        }
        assertTrue(answer, answer.startsWith("javascript:App.callback(\"" + key + "\","));
        JSONObject result = new JSONObject(answer.substring(answer.indexOf(',') + 1, answer.length() - 1));
        assertEquals("OK", result.getString("status"));
        assertEquals("0153661749", result.getString("message"));
    }

    @Test
    public void localServerRunsPluginCallsWithTheTokenThePageGets() throws Exception {
        server = Robolectric.buildService(ServerService.class).create();
        ServerService.ServerBinder binder = (ServerService.ServerBinder) server.get().onBind(new Intent());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ServerService.class), binder);
        DroidHtml5 activity = startPayApp();
        WebView web = activity.findViewById(R.id.html5_webview);
        shadowOf(Looper.getMainLooper()).idle();

        int port = Integer.parseInt(new JSONObject(prompt(web, "WebServer", "getPort", "{}")).getString("message"));
        String token = new JSONObject(prompt(web, "WebServer", "getToken", "{}")).getString("message");

        String good = post(port, token, "{\"a\":\"hi\"}");
        assertTrue(good, good.startsWith("HTTP/1.1 200 OK"));
        JSONObject body = new JSONObject(good.substring(good.indexOf("\r\n\r\n") + 4));
        assertEquals("aGk=", new JSONObject(body.getString("message")).getString("a").trim());
        assertEquals("", post(port, "wrong-token", "{\"a\":\"hi\"}"));
    }

    @Test
    public void smsLoginAgainstTheAccountServerSavesTheSession() throws Exception {
        AccountServer accounts = AccountServer.startOnce();
        try {
            onWifi();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            EditText phone = login.findViewById(R.id.login_bestpay_account_edit);
            phone.requestFocus();
            phone.setText("13000000000");
            login.findViewById(R.id.login_sms_shoudong_btn).performClick();
            String code = null;
            for (int i = 0; i < 100 && code == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                code = accounts.smsCodeSentTo("13000000000");
            }
            assertNotNull(code);

            ((EditText) login.findViewById(R.id.sms_verify_edit)).setText(code);
            login.findViewById(R.id.login_button).performClick();
            for (int i = 0; i < 100 && !login.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(login.isFinishing());
            assertEquals(accounts.sessionOf("13000000000"),
                    AccountSharedpreferencesUtil.getInstance(login).getSessionkey());
            assertEquals("13000000000", AccountSharedpreferencesUtil.getInstance(login).getAccount());
        } finally {
            accounts.stop();
        }
    }

    private static void onWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    private static String post(int port, String token, String args) throws Exception {
        JSONObject json = new JSONObject().put("token", token).put("service", "UtilPlugin")
                .put("action", "base64Encode").put("args", args);
        byte[] body = URLEncoder.encode(json.toString(), "utf-8").getBytes("utf-8");
        Socket socket = null;
        for (int i = 0; i < 100 && socket == null; i++) {
            try {
                socket = new Socket(InetAddress.getLocalHost(), port);
            } catch (IOException e) {
                Thread.sleep(20);
            }
        }
        assertNotNull(socket);
        try {
            OutputStream out = socket.getOutputStream();
            out.write(("POST /Bestpay HTTP/1.1\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("utf-8"));
            out.write(body);
            out.flush();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) response.write(buf, 0, n);
            return response.toString("utf-8");
        } finally {
            socket.close();
        }
    }
}
