package com.daldetro.lzpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetro.lzpaysdk.ui.activity.cash.LzCashActivity;
import com.daldetro.lzpaysdk.ui.activity.cash.LzPayResultActivity;
import com.daldetro.lzpaysdk.ui.activity.wallet.LzWalletActivity;
import com.ixlavik.intelligenceportal_extends.LzPayInterface;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubserver.wallet.CashierServer;
import stubserver.wallet.MqBroker;
import stubserver.wallet.WalletServer;

/**
 * The cashier and the wallet of a user signed in on the app, each started with the intent its
 * caller in the app builds (LzPayInterface) and authorised by the app's authorisation screen,
 * against the cashier/wallet server replacements and the MQ broker in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class LzPayTest {

    private Application app;
    private final java.util.List<ActivityController<? extends Activity>> screens = new java.util.ArrayList<>();
    private MqBroker broker;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities(); // the app asks for its permissions on start
        ReflectionHelpers.setStaticField(com.daldetro.lzpaysdk.util.UiUtils.class, "lastClickTime", 0L); // an earlier test's click is no double click
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.NFC,
                Manifest.permission.CAMERA);
        broker = MqBroker.start(app); // as the program's start does, with the cashier and wallet servers
    }

    @After
    public void tearDown() throws Exception {
        // The user leaves the screens: each closes its MQ connection (auto-recovering, it would
        // otherwise come back on the next test's broker with its old consumer).
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        for (ActivityController<? extends Activity> screen : screens) {
            for (int i = 0; i < 40 && mqConnection(screen.get()) != null; i++) {
                Thread.sleep(50);
            }
            if (mqConnection(screen.get()) != null) { // closed before its connection was up
                mqConnection(screen.get()).abort();
            }
        }
        CashierServer.stop();
        WalletServer.stop();
        MqBroker.stop();
    }

    @Test
    public void cashierShowsTheOrderAndTheResultOnceThePaidNoticeArrives() throws Exception {
        signIn();
        CashierServer cashier = CashierServer.start(app);
        Intent intent = open(host -> LzPayInterface.startLzCashActivity(host, "LZ202612160001"));
        LzCashActivity activity = screen(Robolectric.buildActivity(LzCashActivity.class, intent)).get();
        authorize(activity);

        TextView price = activity.findViewById(R.id.cash_tv_price);
        waitFor(() -> "200.00".contentEquals(price.getText()));
        assertEquals("订单信息: 南京公共自行车租车押金", ((TextView) activity.findViewById(R.id.cash_tv_order_info)).getText().toString());
        assertEquals("收款商户: 南京市公共自行车服务中心", ((TextView) activity.findViewById(R.id.cash_tv_shop_info)).getText().toString());
        RecyclerView channels = activity.findViewById(R.id.rv_pay_channel);
        assertEquals(4, channels.getAdapter().getItemCount());

        // pay with Alipay: the cashier waits, nothing is paid until the pay channel says so
        waitFor(() -> broker.hasConsumer("LZ202612160001"));
        channels.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.cash_btn_confirm_pay).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        assertTrue(!activity.isFinishing());
        cashier.markPaid("LZ202612160001");
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LzPayResultActivity.class.getName(), next.getComponent().getClassName());

        Activity result = Robolectric.buildActivity(LzPayResultActivity.class, next).setup().get();
        assertEquals("\uffe5 200.00", ((TextView) result.findViewById(R.id.result_tv_price)).getText().toString());
        assertEquals("支付宝", ((TextView) result.findViewById(R.id.result_tv_pay_type)).getText().toString());
    }

    @Test
    public void cashierOpensTheWeChatPageAndTheWalletLinkTheServerGivesForTheOrder() throws Exception {
        signIn();
        CashierServer.start(app);
        Intent intent = open(host -> LzPayInterface.startLzCashActivity(host, "LZ202612160001"));
        LzCashActivity activity = screen(Robolectric.buildActivity(LzCashActivity.class, intent)).get();
        String token = authorize(activity);
        TextView price = activity.findViewById(R.id.cash_tv_price);
        waitFor(() -> "200.00".contentEquals(price.getText()));
        RecyclerView channels = activity.findViewById(R.id.rv_pay_channel);

        channels.findViewHolderForAdapterPosition(2).itemView.performClick();
        activity.findViewById(R.id.cash_btn_confirm_pay).performClick();
        Intent wx = startedForResult(activity, i -> i.getComponent() != null);
        assertEquals(com.daldetro.lzpaysdk.ui.activity.cash.LzCashWebViewActivity.class.getName(), wx.getComponent().getClassName());
        ActivityController<com.daldetro.lzpaysdk.ui.activity.cash.LzCashWebViewActivity> pageScreen =
                Robolectric.buildActivity(com.daldetro.lzpaysdk.ui.activity.cash.LzCashWebViewActivity.class, wx).setup();
        Activity page = pageScreen.get();
        android.webkit.WebView web = page.findViewById(R.id.webView_cash_wallet);
        String payUrl = wx.getStringExtra("payUrl");
        assertEquals(payUrl, shadowOf(web).getLastLoadedUrl());
        String html = new String(new java.net.URL(payUrl).openStream().readAllBytes(), "UTF-8");
        java.util.regex.Matcher links = java.util.regex.Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, html.contains("南京公共自行车租车押金") && links.find());
        String weixin = links.group(1);
        assertEquals("weixin://wap/pay?order_id=LZ202612160001", weixin);
        // the page's link hands the payment to the WeChat app
        shadowOf(page).clearNextStartedActivities();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, weixin));
        Intent toWeChat = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, toWeChat.getAction());
        assertEquals(weixin, toWeChat.getDataString());
        shadowOf(page).clearNextStartedActivities(); // the handover is kept in the for-result list too
        // while WeChat is in front the page reaches its result page: it hides, and closes once back in front
        pageScreen.pause();
        assertTrue(links.find());
        String result = new java.net.URL(new java.net.URL(payUrl), links.group(1)).toString();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, result);
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertTrue(!page.isFinishing());
        pageScreen.resume();
        assertTrue(page.isFinishing());
        assertTrue(new String(new java.net.URL(result).openStream().readAllBytes(), "UTF-8").contains("尚未支付"));

        Thread.sleep(3100); // the pay button ignores a second click within three seconds
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.cash_btn_confirm_pay).performClick();
        Uri wallet = startedForResult(activity, i -> i.getData() != null).getData();
        assertEquals("demowallet", wallet.getScheme());
        assertEquals("order_id=LZ202612160001&devId=" + com.daldetro.lzpaysdk.util.DeviceIdUtils.getDeviceId()
                + "&token=" + token, wallet.getQueryParameter("arg"));
    }

    @Test
    public void cashierTellsTheUserWhenTheServerKnowsNoSuchOrder() throws Exception {
        signIn();
        CashierServer.start(app);
        Intent intent = open(host -> LzPayInterface.startLzCashActivity(host, "NO-SUCH-ORDER"));
        LzCashActivity activity = screen(Robolectric.buildActivity(LzCashActivity.class, intent)).get();
        authorize(activity);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("获取订单信息失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.cash_ll_price).getVisibility());
    }

    @Test
    public void walletShowsThePayCodeAndSwitchesTabs() throws Exception {
        signIn();
        WalletServer wallet = WalletServer.start(app);
        Camera.CameraInfo backCamera = new Camera.CameraInfo(); // the scan tab's device
        backCamera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, backCamera);
        ActivityController<LzWalletActivity> controller = screen(Robolectric.buildActivity(LzWalletActivity.class,
                open(host -> LzPayInterface.startQrCodeActivity(host, 1))));
        LzWalletActivity activity = controller.get();
        authorize(activity);

        BottomNavigationView nav = activity.findViewById(R.id.navView);
        ViewPager pager = activity.findViewById(R.id.mainViewpager);
        assertEquals(R.id.qrcode, nav.getSelectedItemId());
        assertEquals(1, pager.getCurrentItem());
        TextView payWay = activity.findViewById(R.id.tv_wallet);
        ImageView barCode = activity.findViewById(R.id.iv_bar_code);
        waitFor(() -> barCode.getDrawable() != null);
        assertEquals("钱包余额 (¥88.50可用)", payWay.getText().toString());

        // a merchant scans the code shown: the wallet asks for the pay password on its queue
        String payCode = scan((ImageView) activity.findViewById(R.id.iv_qr_code));
        View password = activity.findViewById(R.id.rl_password);
        waitFor(() -> broker.hasConsumer("W2026001"));
        assertTrue(wallet.scanPayCode(payCode));
        waitFor(() -> password.getVisibility() == View.VISIBLE);
        RecyclerView keyboard = activity.findViewById(R.id.rv_keyboard);
        type(keyboard, "135790");
        waitFor(() -> password.getVisibility() == View.INVISIBLE);

        nav.setSelectedItemId(R.id.scan);
        assertEquals(0, pager.getCurrentItem());

        // the wallet's own pages open in the wallet app through its demowallet:// link, with the user's data
        nav.setSelectedItemId(R.id.qrcode);
        Thread.sleep(3100); // the button ignores a click within three seconds of the last
        activity.findViewById(R.id.btn_go_wallet).performClick();
        Uri walletPage = startedForResult(activity, i -> i.getData() != null).getData();
        assertEquals("demowallet", walletPage.getScheme());
        assertEquals("qbsy_test", walletPage.getQueryParameter("key"));
        assertTrue(walletPage.getQueryParameter("arg"), walletPage.getQueryParameter("arg").contains("U10086"));
    }

    @Test
    public void walletCardTabOpensTheUsersElectronicSocialCardFromTheHome() throws Exception {
        signIn();
        WalletServer.start(app);
        // the portal's config names the e-social card module (elecsocialcardKey); its module list holds it and the card page
        ActivityController<NewMainActivity> homeController = Robolectric.buildActivity(NewMainActivity.class).setup();
        NewMainActivity home = homeController.get(); // the wallet opens over the app's home
        try {
            ActivityController<LzWalletActivity> controller = screen(Robolectric.buildActivity(LzWalletActivity.class,
                    open(host -> LzPayInterface.startQrCodeActivity(host, 0))));
            LzWalletActivity activity = controller.get();
            authorize(activity);
            BottomNavigationView nav = activity.findViewById(R.id.navView);
            shadowOf(home).clearNextStartedActivities();

            // no card is kept on this phone yet (the home's template caches the user's card here)
            com.ixlavik.intelligenceportal_demo.cache.PreferenceStore.getInstance(app).put("cityzencardnew", "");
            nav.setSelectedItemId(R.id.card);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_wallet).getVisibility());
            // so the home opens the e-social card page
            Intent[] card = new Intent[1];
            waitFor(() -> {
                for (Intent next; card[0] == null && (next = shadowOf(home).getNextStartedActivity()) != null; ) {
                    card[0] = MoudleWebActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
                }
                return card[0] != null;
            });
            assertEquals("http://127.0.0.1:18080/znmh_FEP/static/esscard.html", card[0].getStringExtra("url"));
            assertEquals("wddzsbk", card[0].getStringExtra("key"));
            assertEquals("我的电子社保卡", card[0].getStringExtra("title"));

            // back from the card page: the last pay-code/scan tab is selected again
            controller.pause().resume();
            assertEquals(R.id.qrcode, nav.getSelectedItemId());
            assertEquals(1, ((ViewPager) activity.findViewById(R.id.mainViewpager)).getCurrentItem());
            assertEquals(View.GONE, activity.findViewById(R.id.rl_wallet).getVisibility());
        } finally {
            homeController.pause().stop().destroy(); // later tests must not find this home
            ReflectionHelpers.setStaticField(NewMainActivity.class, "instance", null);
        }
    }

    @Test
    public void cashierShowsUnionPayUnderMaintenanceAndKeepsTheChosenChannel() throws Exception {
        signIn();
        CashierServer.start(app);
        Intent intent = open(host -> LzPayInterface.startLzCashActivity(host, "LZ202612160001"));
        LzCashActivity activity = screen(Robolectric.buildActivity(LzCashActivity.class, intent)).get();
        authorize(activity);
        RecyclerView channels = activity.findViewById(R.id.rv_pay_channel);
        waitFor(() -> channels.getAdapter().getItemCount() == 4 && channels.findViewHolderForAdapterPosition(3) != null);
        View unionPay = channels.findViewHolderForAdapterPosition(3).itemView;
        TextView unavailable = unionPay.findViewById(R.id.pay_channel_tv_unavailable);
        assertEquals("银联支付", ((TextView) unionPay.findViewById(R.id.pay_channel_name)).getText().toString());
        assertEquals(View.VISIBLE, unavailable.getVisibility());
        assertEquals("(维护中)", unavailable.getText().toString());

        unionPay.performClick(); // a channel under maintenance cannot be chosen
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((com.daldetro.lzpaysdk.ui.adapter.CashPayChannelAdapter) channels.getAdapter()).selectedPosition);
        activity.findViewById(R.id.cash_btn_confirm_pay).performClick();
        assertEquals("demowallet", startedForResult(activity, i -> i.getData() != null).getData().getScheme());
    }

    @Test
    public void walletOpensTheUsersPayCodeWithThePayPassword() throws Exception {
        signIn("13800000006", "sl8811");
        WalletServer.start(app);
        LzWalletActivity activity = screen(Robolectric.buildActivity(LzWalletActivity.class,
                open(host -> LzPayInterface.startQrCodeActivity(host, 0)))).get();
        authorize(activity); // 孙磊, whose wallet has no pay code open yet
        TextView notice = activity.findViewById(R.id.tv_wallet_abnormal);
        ImageView qrCode = activity.findViewById(R.id.iv_qr_code);
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.lz_wallet_open_pay_code), notice.getText().toString());
        assertEquals(View.INVISIBLE, qrCode.getVisibility());

        ((android.text.Spanned) notice.getText()).getSpans(0, notice.length(), android.text.style.ClickableSpan.class)[0].onClick(notice);
        View password = activity.findViewById(R.id.rl_password);
        assertEquals(View.VISIBLE, password.getVisibility());
        RecyclerView keyboard = activity.findViewById(R.id.rv_keyboard);
        type(keyboard, "111111");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付密码错误", shadowOf(wrong).getMessage().toString());
        wrong.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick(); // reset it in the wallet app
        assertEquals("mmcz_test", startedForResult(activity, i -> i.getData() != null).getData().getQueryParameter("key"));

        type(keyboard, "246801");
        waitFor(() -> password.getVisibility() == View.INVISIBLE && qrCode.getDrawable() != null);
        assertEquals(View.VISIBLE, qrCode.getVisibility());
        assertEquals(View.INVISIBLE, notice.getVisibility());
    }

    /** Types the digits on the wallet's keypad (keys 1-9, then a blank key, 0 and delete). */
    private static void type(RecyclerView keyboard, String digits) {
        for (char digit : digits.toCharArray()) {
            keyboard.findViewHolderForAdapterPosition(digit == '0' ? 10 : digit - '1').itemView.performClick();
        }
    }

    @Test
    public void walletBankListChangesTheCardThePayCodeDrawsOn() throws Exception {
        signIn();
        WalletServer.start(app);
        LzWalletActivity activity = screen(Robolectric.buildActivity(LzWalletActivity.class,
                open(host -> LzPayInterface.startQrCodeActivity(host, 1)))).get();
        authorize(activity);
        TextView payWay = activity.findViewById(R.id.tv_wallet);
        ImageView qrCode = activity.findViewById(R.id.iv_qr_code);
        waitFor(() -> qrCode.getDrawable() != null);
        assertEquals("钱包余额 (¥88.50可用)", payWay.getText().toString());

        payWay.performClick();
        RecyclerView banks = activity.findViewById(R.id.rv_pay_way);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_pay_way).getVisibility());
        waitFor(() -> banks.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, banks.getAdapter().getItemCount()); // two cards and the add-a-card row
        banks.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> "南京银行 (7890)".contentEquals(payWay.getText()));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_pay_way).getVisibility());

        payWay.performClick(); // the last row opens the wallet's add-a-card page
        banks.findViewHolderForAdapterPosition(2).itemView.performClick();
        Uri addCard = startedForResult(activity, i -> i.getData() != null).getData();
        assertEquals("demowallet", addCard.getScheme());
        assertEquals("qbbk_test", addCard.getQueryParameter("key"));
    }

    @Test
    public void walletSwitchesBetweenItsTwoPayWaysFromTheMoreMenu() throws Exception {
        signIn();
        WalletServer.start(app);
        LzWalletActivity activity = screen(Robolectric.buildActivity(LzWalletActivity.class,
                open(host -> LzPayInterface.startQrCodeActivity(host, 1)))).get();
        authorize(activity);
        ImageView qrCode = activity.findViewById(R.id.iv_qr_code);
        waitFor(() -> qrCode.getDrawable() != null);
        ImageView payWayIcon = activity.findViewById(R.id.iv_bank_name);
        assertEquals(R.mipmap.lz_nj_bank, shadowOf(payWayIcon.getDrawable()).getCreatedFromResId());

        // the more menu offers the wallet's two pay ways: its own code and the pay-code container
        activity.findViewById(R.id.tv_more).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_nanjing).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_suning).getVisibility());
        activity.findViewById(R.id.rl_suning).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_nanjing).getVisibility());
        assertEquals(R.mipmap.lz_sn_bank, shadowOf(payWayIcon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_suning_content).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rl_suning_content)
                instanceof com.mivaro.epafusion.payment.EpaFusionContainerFragment);
        // the container asks the app for its authorisation, as on the scan page's pay tab
        assertEquals("com.gardetia.auth", startedForResult(activity, i -> i.getAction() != null).getAction());

        // and back to the wallet's own code, drawn anew
        android.graphics.drawable.Drawable shown = qrCode.getDrawable();
        activity.findViewById(R.id.tv_more).performClick();
        activity.findViewById(R.id.rl_nanjing).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_suning_content).getVisibility());
        assertEquals(R.mipmap.lz_nj_bank, shadowOf(payWayIcon.getDrawable()).getCreatedFromResId());
        waitFor(() -> qrCode.getDrawable() != shown);
    }

    @Test
    public void scanTabDecodesTheCodeInTheCameraFrameAndHandsItBack() throws Exception {
        signIn();
        WalletServer.start(app);
        Camera.CameraInfo backCamera = new Camera.CameraInfo(); // a phone's back camera, mounted a quarter turn
        backCamera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        backCamera.orientation = 90;
        ShadowCamera.addCameraInfo(0, backCamera);
        LzWalletActivity activity = screen(Robolectric.buildActivity(LzWalletActivity.class,
                open(host -> LzPayInterface.startQrCodeActivity(host, 0)))).get();
        authorize(activity);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame: the pager lays out its tabs
        ((BottomNavigationView) activity.findViewById(R.id.navView)).setSelectedItemId(R.id.scan);
        shadowOf(Looper.getMainLooper()).idle();

        com.daldetro.lzpaysdk.view.CameraPreview preview = activity.findViewById(R.id.camera_preview);
        waitFor(() -> ReflectionHelpers.getField(preview, "camera") != null);
        android.view.SurfaceView surface = (android.view.SurfaceView) preview.getChildAt(0);
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder()); // the preview surface is up
        }
        Object scanTab = activity.getSupportFragmentManager().getFragments().get(0);
        android.graphics.Rect crop = ReflectionHelpers.getField(scanTab, "cropRect");
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        shadowOf(camera).invokePreviewCallback(frameShowing("https://pay.example/qr/LZ202612160001", crop));
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://pay.example/qr/LZ202612160001", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void scanTabReadsTheCodeInAnAlbumPictureAndOpensTheScanInstructions() throws Exception {
        signIn();
        WalletServer.start(app);
        try {
            LzWalletActivity activity = screen(Robolectric.buildActivity(LzWalletActivity.class,
                    open(host -> LzPayInterface.startQrCodeActivity(host, 0)))).get();
            authorize(activity);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame: the pager lays out its tabs
            ((BottomNavigationView) activity.findViewById(R.id.navView)).setSelectedItemId(R.id.scan);

            // the portal's config names the page that explains scanning
            View explain = activity.findViewById(R.id.scan_btn_explain);
            assertEquals(View.VISIBLE, explain.getVisibility());
            explain.performClick();
            Intent help = shadowOf(activity).getNextStartedActivity();
            assertEquals(MoudleWebActivity.class.getName(), help.getComponent().getClassName());
            assertEquals("http://127.0.0.1:18080/znmh_FEP/static/scan_instruction.html", help.getStringExtra("url"));
            assertEquals("使用说明", help.getStringExtra("title"));

            // the user picks a picture of a code from the album instead; the picker gets the app's
            // file address, under the storage the process fixed at its start (one start per JVM here)
            String dir = com.ixlavik.intelligenceportal.utils.AppFileUtils.registerImageDir;
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                    java.nio.file.Paths.get(dir.substring(0, dir.indexOf("/Android/data/"))));
            ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
            activity.findViewById(R.id.tv_album).performClick();
            Intent album = startedForResult(activity, i -> Intent.ACTION_PICK.equals(i.getAction()));
            java.io.File photo = new java.io.File(app.getCacheDir(), "code.png");
            com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode("https://pay.example/qr/LZ202612160002", com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
            Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    picture.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            waitFor(activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("https://pay.example/qr/LZ202612160002", shadowOf(activity).getResultIntent().getStringExtra("result"));
        } finally {
            // the file provider's roots belong to this test's storage: the next test computes its own
            ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        }
    }

    /**
     * A 1280x960 NV21 camera frame from a sensor mounted a quarter turn, in which the QR code of the
     * text stands upright inside the given area of the frame as shown (960x1280).
     */
    private static byte[] frameShowing(String text, android.graphics.Rect area) throws Exception {
        int size = Math.min(area.width(), area.height()) * 4 / 5;
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[1280 * 960 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xFF);
        int left = area.centerX() - size / 2;
        int top = area.centerY() - size / 2;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (code.get(x, y)) { // shown at (left + x, top + y): the sensor holds it at row 959 - col, column row
                    frame[(959 - (left + x)) * 1280 + top + y] = 0;
                }
            }
        }
        return frame;
    }

    private <T extends Activity> ActivityController<T> screen(ActivityController<T> controller) {
        screens.add(controller);
        return controller.setup();
    }

    private static com.rabbitmq.client.Connection mqConnection(Activity screen) {
        Object owner = screen instanceof LzWalletActivity ? ReflectionHelpers.getField(screen, "qrCodeFragment") : screen;
        return owner == null ? null : ReflectionHelpers.getField(owner, screen instanceof LzWalletActivity ? "mqConnection" : "connection");
    }

    /** Reads the QR code an ImageView shows, as a scanner would. */
    private static String scan(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** What the web page's JS bridge (openLzCash / openLzWallet) starts from its screen through LzPayInterface. */
    private static Intent open(java.util.function.Consumer<Activity> start) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(host);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void payScreensStayClosedWhileThePortalHasNotSwitchedThemOn() {
        com.ixlavik.intelligenceportal.IpApplication.configMap.remove("lzPayEnabled");
        assertEquals(null, open(host -> LzPayInterface.startQrCodeActivity(host, 1)));
        assertEquals(null, open(host -> LzPayInterface.startLzCashActivity(host, "LZ202612160001")));
    }

    /** The app's authorisation screen answers the screen's request (its progress dialog closed); returns the token it gave. */
    private static String authorize(Activity activity) throws Exception {
        return com.mivaro.mobile.epa.paymentcode.PayCodeJobsTest.authorizeThroughTheApp(activity);
    }

    /** 张明 (u1001) signs in on the app: his wallet's pay code is open. */
    private static void signIn() throws Exception {
        signIn("13800000001", "abc123");
    }

    /** The user signs in on the app, whose config query then switches the pay SDK on (the portal's lzPayEnabled). */
    private static void signIn(String phone, String password) throws Exception {
        // the portal publishes its configuration anew: this sign-in loads it, whatever an earlier one kept
        stubserver.portal.PortalServer.seed("seed.json").put("configUpId", "c" + System.nanoTime());
        Object configs = IpApplication.configMap;
        com.mivaro.mobile.epa.paymentcode.PayCodeJobsTest.signIn(phone, password);
        waitFor(() -> IpApplication.configMap != configs);
    }

    /**
     * Waits for the screen's for-result start that {@code wanted} names, dropping the ones before it
     * (Robolectric keeps them apart from the plain starts, so an earlier one would answer a bare wait).
     */
    private static Intent startedForResult(Activity activity, java.util.function.Predicate<Intent> wanted) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult next;
                    found[0] == null && (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                found[0] = wanted.test(next.intent) ? next.intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The pay-code container in the wallet: its pay password sheet, opened and closed, leaves the wallet's screen kept from screenshots as the wallet set it. */
    @Test
    public void payPasswordSheetClosedInTheWalletKeepsTheWalletScreenSecure() throws Exception {
        stubserver.paycode.PayCodeServer.start(app); // as the program's start does
        try {
            signIn();
            WalletServer.start(app);
            LzWalletActivity activity = screen(Robolectric.buildActivity(LzWalletActivity.class,
                    open(host -> LzPayInterface.startQrCodeActivity(host, 1)))).get();
            authorize(activity);
            activity.findViewById(R.id.tv_more).performClick();
            activity.findViewById(R.id.rl_suning).performClick();
            authorize(activity); // the container's own
            waitFor(() -> activity.findViewById(com.mivaro.epafusion.R.id.openLayout) != null
                    && activity.findViewById(com.mivaro.epafusion.R.id.openLayout).isShown());
            int secure = android.view.WindowManager.LayoutParams.FLAG_SECURE;
            assertTrue((activity.getWindow().getAttributes().flags & secure) != 0);

            activity.findViewById(com.mivaro.epafusion.R.id.openButton).performClick();
            android.view.ViewGroup[] titleBar = new android.view.ViewGroup[1];
            waitFor(() -> {
                for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
                    titleBar[0] = f.getView() == null ? titleBar[0]
                            : f.getView().findViewById(com.mivaro.mobile.epa.paypwdinputview.R.id.ppwdiv_sdk_simple_titlebar);
                }
                return titleBar[0] != null;
            });
            titleBar[0].getChildAt(0).performClick(); // 关闭
            waitFor(() -> !com.mivaro.mobile.epa.paypwdinputview.SimplePwdDialogFragment.getInstance().isAdded());
            assertTrue((activity.getWindow().getAttributes().flags & secure) != 0);
        } finally {
            stubserver.paycode.PayCodeServer.stop();
        }
    }
}
