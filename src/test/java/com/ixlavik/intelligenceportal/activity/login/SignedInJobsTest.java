package com.ixlavik.intelligenceportal.activity.login;

import static com.ixlavik.intelligenceportal.activity.login.AccountTest.await;
import static com.ixlavik.intelligenceportal.activity.login.AccountTest.click;
import static com.ixlavik.intelligenceportal.activity.login.AccountTest.loadedUrl;
import static com.ixlavik.intelligenceportal.activity.login.AccountTest.nextStarted;
import static com.ixlavik.intelligenceportal.activity.login.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.CityPublicBikeActivity;
import com.ixlavik.intelligenceportal.activity.city.NJZXWebActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationWaitingActivity;
import com.ixlavik.intelligenceportal.activity.dialog.PrivacyDialogActivity;
import com.ixlavik.intelligenceportal.activity.dialog.ProtocolDialogActivity;
import com.ixlavik.intelligenceportal.activity.dialog.ProtocolUtils;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElectricBindActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.gas.NewGasBindActivity;
import com.ixlavik.intelligenceportal.activity.my.fund.MyFundDetailActivity;
import com.ixlavik.intelligenceportal.activity.my.fund.NewFundMainActivity;
import com.ixlavik.intelligenceportal.activity.my.social.SocialMain;
import com.ixlavik.intelligenceportal.activity.my.traffic.CarAddActivity;
import com.ixlavik.intelligenceportal.activity.my.traffic.CarListActivity;
import com.ixlavik.intelligenceportal.activity.my.traffic.NewCarInfoActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.BestoayActivity;
import com.ixlavik.intelligenceportal.activity.openmodule.OpenModuleNavigationActivity;
import com.ixlavik.intelligenceportal.activity.personalcenter.PersonalCenterActivity;
import com.ixlavik.intelligenceportal.activity.personalcenter.ScanRecordActivity;
import com.ixlavik.intelligenceportal.activity.setting.QRCodeActivity;
import com.ixlavik.intelligenceportal.activity.setting.news.SettingMainActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.activity.updateapp.UpdDialogActivity;
import com.ixlavik.intelligenceportal.activity.webviewload.WebViewLoadActivity;
import com.ixlavik.intelligenceportal.adapter.CityMenuAdapter;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.model.my.traffic.DriverCarEntity;
import com.ixlavik.intelligenceportal.services.DownLoadNewAppSer;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_demo.TransitActivity;
import com.ixlavik.intelligenceportal_extends.LeaderLoginPreActivity;
import com.ixlavik.intelligenceportal_extends.VerifyTypeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.portal.H5Actions;
import stubserver.portal.PortalServer;

/**
 * The jobs a seed user of the portal replacement reaches once signed in on LoginActivity: the me
 * tab's data, the city tab's tiles through ModuleDispatcher, the fee screens, the navigation link, the QR codes
 * and their uses, the portal's pages of the settings and the personal centre, the consent, the BestPay
 * trade-password reset and the update's package.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedInJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /** The screens this test built: closed at its end, so that they take no later test's app events. */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void startServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
        PortalServer.start(AppConstants.storagePath);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        IpApplication.isBack = false;
        com.ixlavik.intelligenceportal.common.RegisterPrefs.flagX = false;
        com.ixlavik.intelligenceportal.utils.ExecutorPools.clearAsyncQueue();
    }

    @After
    public void closeTheScreens() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        java.lang.reflect.Field home = NewMainActivity.class.getDeclaredField("instance");
        home.setAccessible(true);
        home.set(null, null);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Signs in on LoginActivity, skips the lock-type choice, and opens the home once this start's configs are in. */
    private NewMainActivity signIn(String phone, String password) throws Exception {
        // the server publishes its configuration anew: this start loads it, whatever an earlier start kept
        PortalServer.seed("seed.json").put("configUpId", "c" + System.nanoTime());
        Object configs = IpApplication.configMap, modules = IpApplication.moduleList;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_name, ""); // the name an earlier sign-in left in the field is deleted first
        type(login, R.id.edit_name, phone);
        type(login, R.id.edit_password, password);
        click(login, R.id.btn_login);
        Intent next = nextScreen(login);
        if (VerifyTypeActivity.class.getName().equals(next.getComponent().getClassName())) {
            Activity lockType = Robolectric.buildActivity(VerifyTypeActivity.class, next).setup().get();
            lockType.findViewById(R.id.textSkip).performClick();
            next = nextScreen(lockType);
        }
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        await(() -> IpApplication.configMap != configs && IpApplication.moduleList != modules);
        return open(NewMainActivity.class, next);
    }

    /** The next screen started from {@code from}, past the privacy notice, shown over any screen once the configs are in. */
    private static Intent nextScreen(Activity from) throws Exception {
        Intent next = nextStarted(from);
        while (PrivacyDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted(from);
        }
        return next;
    }

    /** Taps the city tab's tile of the module {@code key}; returns the screen it opens. */
    private static Intent tapCityTile(NewMainActivity home, String key) throws Exception {
        home.findViewById(R.id.relateNewMy).performClick();
        home.findViewById(R.id.relateNewCity).performClick();
        GridView grid = (GridView) home.findViewById(R.id.newGridView);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 3);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            CityMenuAdapter.CityMenuHolder holder = (CityMenuAdapter.CityMenuHolder) tile.getTag();
            if (holder.city != null && key.equals(holder.city.getKey())) {
                shadowOf(home).clearNextStartedActivities();
                grid.performItemClick(tile, i, i);
                return nextStarted(home);
            }
        }
        throw new AssertionError("no tile " + key);
    }

    /** The text of the latest toast, also of a toast that shows its own text view. */
    private static String toastText() {
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        while (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void meTabShowsEachSignedInUsersOwnRecords() throws Exception {
        // 赵强: his points, the month his insurance is paid up to, his fund balance, his cars' unhandled offences
        // (signed in with the password he has now: another class's case changes it)
        JSONObject zhao = stubserver.portal.MeActions.user("13800000004");
        meTab(signIn("13800000004", zhao == null ? "zq7803" : zhao.getString("password")), "赵强", "绿色积分120",
                "已缴至2026-11|余额35,620.50元|2条未处理||");
        assertEquals("0", IpApplication.getInstance().getRealNameState()); // verified, in the app's code
        // 周婷 has an insurance account only; 张明 has no record: the other rows keep the tab's empty state
        meTab(signIn("13800000007", "zt9407"), "周婷", "绿色积分", "已缴至2026-11||||");
        meTab(signIn("13800000001", "abc123"), "张明", "绿色积分", "||||");
    }

    /** Opens the me tab; waits for the user's name and points, then for the rows' values, each followed by "|". */
    private static void meTab(NewMainActivity home, String name, String points, String values) throws Exception {
        home.findViewById(R.id.relateNewMy).performClick();
        await(() -> name.equals(((TextView) home.findViewById(R.id.text_name)).getText().toString())
                && points.equals(((TextView) home.findViewById(R.id.newmy_greenscore)).getText().toString()));
        // the rows are built 1 s after the tab's view, from the template the server sends or an earlier sign-in kept
        shadowOf(home.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        await(() -> values.equals(rowValues(home.findViewById(R.id.newmy_content), new StringBuilder()).toString()));
    }

    private static StringBuilder rowValues(View root, StringBuilder all) {
        if (root.getId() == R.id.myitem_value) {
            all.append(((TextView) root).getText()).append('|');
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            rowValues(((ViewGroup) root).getChildAt(i), all);
        }
        return all;
    }

    @Test
    public void meTabRowsOpenTheUsersCarAndInsuranceScreens() throws Exception {
        // 赵强 has cars and an insurance account: his car list, his insurance screen
        JSONObject zhao = stubserver.portal.MeActions.user("13800000004");
        NewMainActivity home = signIn("13800000004", zhao == null ? "zq7803" : zhao.getString("password"));
        tapMeRow(home, "违章");
        assertEquals(CarListActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        tapMeRow(home, "社保");
        assertEquals(SocialMain.class.getName(), nextStarted(home).getComponent().getClassName());
        // 张明 has neither: the add-car screen, and the insurance row says it is not bound
        home = signIn("13800000001", "abc123");
        tapMeRow(home, "违章");
        assertEquals(CarAddActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        tapMeRow(home, "社保");
        await(() -> "社保暂未绑定 ！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the me tab and taps the row titled {@code title} once the tab has built it. */
    private static void tapMeRow(NewMainActivity home, String title) throws Exception {
        home.findViewById(R.id.relateNewMy).performClick();
        shadowOf(home.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the rows are built 1 s after the tab's view
        View[] row = {null};
        await(() -> (row[0] = rowTitled(home.findViewById(R.id.newmy_content), title)) != null);
        shadowOf(home).clearNextStartedActivities();
        ((View) row[0].getParent()).findViewById(R.id.myitem_layout).performClick();
    }

    private static View rowTitled(View root, String title) {
        if (root.getId() == R.id.myitem_title && title.equals(((TextView) root).getText().toString())) {
            return root;
        }
        View found = null;
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = rowTitled(((ViewGroup) root).getChildAt(i), title);
        }
        return found;
    }

    @Test
    public void fundLoanShowsItsTotalAndRepaymentsAndAnAccountWithoutOneItsEmptyState() throws Exception {
        // 孙工's fund account has a loan of three repayments
        MyFundDetailActivity loan = openLoan(signIn("13800000009", "dev2026"));
        ListView rows = (ListView) loan.findViewById(R.id.list_fund_record);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getFooterViewsCount() == 3);
        assertEquals("300000.00|3000.00|2026-11", ((TextView) loan.findViewById(R.id.account_num)).getText() + "|"
                + ((TextView) loan.findViewById(R.id.account_money)).getText() + "|" + ((TextView) loan.findViewById(R.id.account_month)).getText());
        // 赵强's has none: the screen's empty state (signed in with the password he has now)
        JSONObject zhao = stubserver.portal.MeActions.user("13800000004");
        MyFundDetailActivity none = openLoan(signIn("13800000004", zhao == null ? "zq7803" : zhao.getString("password")));
        ListView noRows = (ListView) none.findViewById(R.id.list_fund_record);
        await(() -> noRows.getVisibility() == View.GONE && none.findViewById(R.id.no_tip).getVisibility() == View.VISIBLE);
    }

    /** The me tab's fund row, then its screen's loan row, once the account is shown. */
    private MyFundDetailActivity openLoan(NewMainActivity home) throws Exception {
        tapMeRow(home, "公积金");
        NewFundMainActivity fund = open(NewFundMainActivity.class, nextStarted(home));
        await(() -> ((TextView) fund.findViewById(R.id.text_username)).getText().length() > 0);
        fund.findViewById(R.id.my_loan).performClick();
        return open(MyFundDetailActivity.class, nextStarted(fund));
    }

    @Test
    public void carRemovedLeavesTheOtherAndARemovedCarIsRefused() throws Exception {
        NewMainActivity home = signIn("13800000009", "dev2026");
        tapMeRow(home, "违章");
        CarListActivity list = open(CarListActivity.class, nextStarted(home));
        ListView cars = (ListView) list.findViewById(R.id.list_person);
        await(() -> cars.getAdapter() != null && cars.getAdapter().getCount() == 2);
        String other = ((TextView) cars.getAdapter().getView(1, null, cars).findViewById(R.id.text_name)).getText().toString();
        // 编辑车辆, then the first car's delete icon, tapped twice before its dialog shows: two dialogs
        list.findViewById(R.id.addOrUpdate).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edit).performClick();
        View first = cars.getAdapter().getView(0, null, cars);
        first.findViewById(R.id.delete).performClick();
        first.findViewById(R.id.delete).performClick();
        shadowOf(list.getMainLooper()).idle();
        List<ConfirmTipDialog> dialogs = new ArrayList<ConfirmTipDialog>();
        for (android.support.v4.app.Fragment f : list.getSupportFragmentManager().getFragments()) {
            dialogs.add((ConfirmTipDialog) f);
        }
        dialogs.get(0).getView().findViewById(R.id.left_btn).performClick();
        await(() -> cars.getAdapter().getCount() == 1);
        // the second asks to remove the car he no longer has: refused
        dialogs.get(1).getView().findViewById(R.id.left_btn).performClick();
        await(() -> "删除失败！".equals(ShadowToast.getTextOfLatestToast()));
        // his list, opened again, holds the other car only: it opens that car's page
        tapMeRow(home, "违章");
        Intent page = nextStarted(open(CarListActivity.class, nextStarted(home)));
        assertEquals(NewCarInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(other, ((DriverCarEntity) page.getSerializableExtra("entity")).getDriverCarId());
    }

    @Test
    public void settingsAndThePersonalCentreOpenThePortalsPages() throws Exception {
        NewMainActivity home = signIn("13800000001", "abc123");
        SettingMainActivity settings = open(SettingMainActivity.class, null);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.cooperation_manage_layout).getVisibility());
        settings.findViewById(R.id.cooperation_manage).performClick();
        WebViewLoadActivity cooperation = open(WebViewLoadActivity.class, nextStarted(settings));
        assertTrue(page(loadedUrl(cooperation, R.id.webview)).contains("<title>诚邀合作</title>"));
        // a credit authorisation's result page closes it
        android.webkit.WebView web = (android.webkit.WebView) cooperation.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1:18080/zmxy?result=T", null);
        assertTrue(cooperation.isFinishing());

        settings.findViewById(R.id.feedback_manage).performClick();
        Intent advice = nextStarted(settings);
        assertEquals(MoudleWebActivity.class.getName(), advice.getComponent().getClassName());
        assertTrue(page(advice.getStringExtra("url")).contains("<title>意见反馈</title>"));

        click(home, R.id.linearHead); // past the home's guard against repeated taps
        PersonalCenterActivity centre = open(PersonalCenterActivity.class, nextStarted(home));
        click(centre, R.id.textselectUse);
        WebViewLoadActivity scenes = open(WebViewLoadActivity.class, nextStarted(centre));
        assertTrue(page(loadedUrl(scenes, R.id.webview)).contains("<title>二维码使用场景</title>"));
    }

    /** The page the portal serves at {@code url}. */
    public static String page(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void cityTilesOpenTheCityAndBookingScreensAndTheNewsPage() throws Exception {
        NewMainActivity home = signIn("13800000001", "abc123");
        assertEquals(CityPublicBikeActivity.class.getName(), tapCityTile(home, "cszxc").getComponent().getClassName());
        assertEquals(ReservationWaitingActivity.class.getName(), tapCityTile(home, "yyghnew").getComponent().getClassName());
        Intent news = tapCityTile(home, "csbmtsweb");
        assertEquals(NJZXWebActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("https://news.portal.example/bmts/index.html", loadedUrl(open(NJZXWebActivity.class, news), R.id.voice_webview));
    }

    @Test
    public void transitOpensTheGasAndElectricityScreensOfTheCityTiles() throws Exception {
        NewMainActivity home = signIn("13800000001", "abc123");
        Intent electricity = tapCityTile(home, "jiadfcx");
        assertEquals("df", electricity.getStringExtra(TransitActivity.Identifying));
        // no electricity account bound yet: the binding screen
        assertEquals(ElectricBindActivity.class.getName(), nextStarted(open(TransitActivity.class, electricity)).getComponent().getClassName());
        Intent gas = tapCityTile(home, "jiarqfcx");
        assertEquals(NewGasBindActivity.class.getName(), nextStarted(open(TransitActivity.class, gas)).getComponent().getClassName());
    }

    @Test
    public void navigationLinkOpensItsModuleForAnAllowedCallerOnly() throws Exception {
        NewMainActivity home = signIn("13800000001", "abc123");
        shadowOf(home).clearNextStartedActivities();
        Robolectric.buildActivity(OpenModuleNavigationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mynjapp://module?key=cszxc&authkey=njbike"))).setup();
        assertEquals(CityPublicBikeActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // a caller the config does not list only reaches the home
        OpenModuleNavigationActivity refused = Robolectric.buildActivity(OpenModuleNavigationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mynjapp://module?key=cszxc&authkey=other"))).setup().get();
        assertEquals(NewMainActivity.class.getName(), nextStarted(refused).getComponent().getClassName());
        shadowOf(home.getMainLooper()).idle();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void recommendQrCodeIsDrawnFromTheConfig() throws Exception {
        signIn("13800000001", "abc123");
        SettingMainActivity settings = open(SettingMainActivity.class, null);
        settings.findViewById(R.id.show_qcode).performClick();
        QRCodeActivity qr = open(QRCodeActivity.class, nextStarted(settings));
        assertNotNull(((ImageView) qr.findViewById(R.id.setting_qccode_imageView)).getDrawable());
        // a verified user also gets the recommendation history
        assertEquals(View.VISIBLE, qr.findViewById(R.id.btn_history).getVisibility());
    }

    @Test
    public void scanRecordRowOpensTheUsesOfThePersonalCode() throws Exception {
        NewMainActivity home = signIn("13800000001", "abc123");
        click(home, R.id.linearHead); // past the home's guard against repeated taps
        PersonalCenterActivity centre = open(PersonalCenterActivity.class, nextStarted(home));
        View error = centre.findViewById(R.id.layoutQrcodeError);
        await(() -> error.getVisibility() == View.INVISIBLE);
        centre.findViewById(R.id.relateCodeHistory).performClick();
        Intent records = nextStarted(centre);
        assertEquals("QRu1001", records.getStringExtra("qrId"));
        ListView list = (ListView) open(ScanRecordActivity.class, records).findViewById(R.id.listViewRecord);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        assertEquals("地铁乘车码核验", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textContent)).getText().toString());
    }

    @Test
    public void consentDialogShowsTheAgreementAndItsConsentReachesTheServer() throws Exception {
        NewMainActivity home = signIn("13800000001", "abc123");
        int uploads = H5Actions.privacyUploads().size();
        ProtocolUtils.showProtocolDialogNew(home, true); // nothing in the app asks for it yet: the home shows it as ProtocolUtils does
        ProtocolDialogActivity dialog = open(ProtocolDialogActivity.class, nextStarted(home));
        assertEquals("用户协议与隐私政策", ((TextView) dialog.findViewById(R.id.protocol_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.protocol_content)).getText().toString().contains("《用户协议》与《隐私政策》"));
        dialog.findViewById(R.id.protocol_btn_right).performClick();
        await(() -> H5Actions.privacyUploads().size() > uploads);
        assertEquals("1", H5Actions.privacyUploads().get(uploads).optString("agreeVersion"));
    }

    @Test
    public void tradePasswordResetIsAnsweredForTheHoldersPassword() throws Exception {
        signIn("13800000009", "dev2026");
        BestoayActivity account = open(BestoayActivity.class, null);
        await(() -> "56.00".equals(((TextView) account.findViewById(R.id.textMoney)).getText().toString()));
        account.findViewById(R.id.relateResetPas).performClick();
        PopupWindow login = (PopupWindow) org.robolectric.util.ReflectionHelpers.getField(account, "tipPop");
        ((TextView) login.getContentView().findViewById(R.id.editPassword)).setText("dev2026");
        login.getContentView().findViewById(R.id.btnOk).performClick();
        await(() -> account.getString(R.string.wallet_epay_reset).equals(toastText()));
    }

    @Test
    public void updateDownloadsTheReleasesPackage() throws Exception {
        signIn("13800000001", "abc123");
        JSONObject release = PortalServer.seed("start.json").getJSONObject("release");
        release.put("curVersion", IpApplication.versionCode + 1).put("versionName", "1.1");
        try {
            // the app's next start: the launcher finds the newer release
            app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
                    .putString("versionCode", IpApplication.versionCode + "").commit();
            app.getSharedPreferences("guide", Context.MODE_PRIVATE).edit().putString("IS_UPDATE_FIRST", "IS_UPDATE_FIRST_1").commit();
            Activity launcher = Robolectric.buildActivity(LeaderLoginPreActivity.class).setup().get();
            Intent prompt = nextStarted(launcher);
            while (!UpdDialogActivity.class.getName().equals(prompt.getComponent().getClassName())) {
                prompt = nextStarted(launcher);
            }
            UpdDialogActivity update = open(UpdDialogActivity.class, prompt);
            click(update, R.id.appupdate_updatelayout);
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (!DownLoadNewAppSer.class.getName().equals(service.getComponent().getClassName())) {
                service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
            new com.ixlavik.intelligenceportal.activity.pronunciation.WebBridgeTest().forgetProviderRoots(); // this test's storage
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            Robolectric.buildService(DownLoadNewAppSer.class, service).create().startCommand(0, 1);
            Intent[] install = new Intent[1];
            await(() -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                install[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : install[0];
                return install[0] != null;
            });
            java.io.InputStream in = app.getContentResolver().openInputStream(install[0].getData());
            assertTrue(new String(in.readAllBytes(), "UTF-8").startsWith("znmh 1.1"));
            in.close();
        } finally {
            release.put("curVersion", IpApplication.versionCode).put("versionName", "1.0");
            IpApplication.serverVersionCode = 0;
            new com.ixlavik.intelligenceportal.activity.pronunciation.WebBridgeTest().forgetProviderRoots();
        }
    }

    @Test
    public void recommendHistoryOfAUserWhoRecommendedNoOneSaysSo() throws Exception {
        signIn("13800000001", "abc123");
        SettingMainActivity settings = open(SettingMainActivity.class, null);
        settings.findViewById(R.id.show_qcode).performClick();
        QRCodeActivity qr = open(QRCodeActivity.class, nextStarted(settings));
        qr.findViewById(R.id.btn_history).performClick();
        com.ixlavik.intelligenceportal.activity.setting.RecomHistoryActivity history =
                open(com.ixlavik.intelligenceportal.activity.setting.RecomHistoryActivity.class, nextStarted(qr));
        await(() -> "0".equals(((TextView) history.findViewById(R.id.text_num)).getText().toString()));
        assertEquals(View.VISIBLE, history.findViewById(R.id.no_tip).getVisibility());
        assertEquals(history.getString(R.string.nodata_noclick), ((TextView) history.findViewById(R.id.text_tip)).getText().toString());
    }

    @Test
    public void navigationLinkWithoutAHostOnlyCloses() throws Exception {
        OpenModuleNavigationActivity link = open(OpenModuleNavigationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mynjapp:module?key=cszxc&authkey=njbike")));
        assertTrue(link.isFinishing());
        assertEquals(null, shadowOf(link).getNextStartedActivity());
    }

    /** The scan screen's pay tab shows the wallet entry, and the entry opens the user's wallet. */
    @Test
    public void scanScreensWalletEntryOpensTheWallet() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        NewMainActivity home = signIn("13800000001", "abc123");
        home.findViewById(R.id.newMainCenter).performClick();
        Intent scanIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        com.ixlavik.zxing.client.android.CaptureActivity scan = open(com.ixlavik.zxing.client.android.CaptureActivity.class, scanIntent);
        scan.findViewById(R.id.linearPay).performClick();
        View wallet = scan.findViewById(R.id.layout_capture_openwallet);
        assertEquals(View.VISIBLE, wallet.getVisibility());
        shadowOf(home).clearNextStartedActivities();
        wallet.performClick();
        assertEquals(com.ixlavik.intelligenceportal.activity.my.wallet.MyWalletActivity.class.getName(),
                nextStarted(home).getComponent().getClassName());
    }
}
