package com.galnovik.android.melridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galnovik.android.melridex.activity.CloudFileActivity;
import com.galnovik.android.melridex.activity.CloudTabActivity;
import com.galnovik.android.melridex.activity.EntryActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.MyService;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.DeviceInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.Callable;

import stubserver.cloud.CloudServer;

/**
 * The cloud drive's screens as the portal opens them, against the cloud server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        CloudServer.start();
    }

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    private String user;

    @Before
    public void freshModule() {
        MelridexContext.SystemInitialized = false;
        MelridexContext.mApi = null;
        MelridexContext.mDevice = new DeviceInfo();
        user = "u" + UUID.randomUUID().toString().substring(0, 8);
        // The module binds its background service; Robolectric hands out the service's binder.
        MyService service = Robolectric.setupService(MyService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyService.class),
                service.onBind(new Intent()));
    }

    /** The intent MelridexInterface.openMelriDex builds. */
    private Intent entryIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class);
        intent.putExtra("userid", user);
        intent.putExtra("deviceid", "device-1");
        intent.putExtra("userType", "1");
        intent.putExtra("sessionToken", "portal-session");
        intent.putExtra("sessionRandom", "r1");
        intent.putExtra("token", "verify");
        return intent;
    }

    @Test
    public void homeShowsQuotaAndCounts() throws Exception {
        final EntryActivity home = Robolectric.buildActivity(EntryActivity.class, entryIntent()).setup().get();
        await(() -> ((TextView) home.findViewById(R.id.totalStr)).getText().toString().contains("GB"));
        assertEquals("10.00 GB", ((TextView) home.findViewById(R.id.totalStr)).getText().toString());
        await(() -> ((TextView) home.findViewById(R.id.filesCount)).getText().toString().startsWith("0"));
    }

    @Test
    public void driveListsCreatesRenamesAndDeletes() throws Exception {
        final EntryActivity home = Robolectric.buildActivity(EntryActivity.class, entryIntent()).setup().get();
        await(() -> ((TextView) home.findViewById(R.id.totalStr)).getText().toString().contains("GB"));
        home.findViewById(R.id.btnGotoCloud).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        final CloudTabActivity tabs = Robolectric.buildActivity(CloudTabActivity.class, next).setup().get();
        // The tab host starts its file tab as a child screen; Robolectric does not run child
        // screens, so the file tab is started with the tab screen as its parent.
        org.robolectric.android.controller.ActivityController<CloudFileActivity> tab =
                Robolectric.buildActivity(CloudFileActivity.class, new Intent(tabs, CloudFileActivity.class));
        shadowOf(tab.get()).setParent(tabs);
        final CloudFileActivity drive = tab.setup().get();
        await(() -> drive.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE);
        assertEquals(0, drive.getAdapter().getCount());

        // New folder: the upload button's menu (Robolectric does not run the tab host's tabs, so
        // the menu the upload button opens is shown directly), then a name.
        java.lang.reflect.Field menuField = CloudTabActivity.class.getDeclaredField("uploadDialog");
        menuField.setAccessible(true);
        ((com.galnovik.android.melridex.operate.upload.UploadDialog) menuField.get(tabs)).show();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btnCreateNewFolder).performClick();
        android.widget.PopupWindow name = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.widget.EditText) name.getContentView().findViewById(R.id.lw_textFileName)).setText("docs");
        name.getContentView().findViewById(R.id.lw_btn_ok).performClick();
        await(() -> drive.getAdapter().getCount() == 1 && ((Details) drive.getAdapter().getItem(0)).getStatus() == 1);
        assertEquals("docs", ((Details) drive.getAdapter().getItem(0)).getName());

        // Rename from the row's own button.
        rowButton(drive, R.id.btnListRename).performClick();
        android.widget.PopupWindow rename = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.widget.EditText) rename.getContentView().findViewById(R.id.lw_textFileName)).setText("papers");
        rename.getContentView().findViewById(R.id.lw_btn_ok).performClick();
        await(() -> "papers".equals(((Details) drive.getAdapter().getItem(0)).getName()));

        // Delete from the row's own button, confirmed.
        rowButton(drive, R.id.btnListDelete).performClick();
        android.widget.PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.lw_btn_ok).performClick();
        await(() -> drive.getAdapter().getCount() == 0);
    }

    @Test
    public void searchByNameListsTheMatchingFolders() throws Exception {
        final EntryActivity home = Robolectric.buildActivity(EntryActivity.class, entryIntent()).setup().get();
        await(() -> ((TextView) home.findViewById(R.id.totalStr)).getText().toString().contains("GB"));
        MelridexContext.mApi.createFolder("/docs");
        MelridexContext.mApi.createFolder("/photos");
        // What the search box (SearchOperate) starts for a name search.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.galnovik.android.melridex.activity.CloudSearchActivity.class)
                .putExtra("searchType", com.galnovik.android.melridex.common.MelridexConst.SEARCH_FILENAME)
                .putExtra("query", "doc");
        final com.galnovik.android.melridex.activity.CloudSearchActivity search = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.CloudSearchActivity.class, intent).setup().get();
        await(() -> search.getAdapter().getCount() == 1);
        assertEquals("docs", ((Details) search.getAdapter().getItem(0)).getName());
    }

    @Test
    public void standaloneStartRegistersThenSignsInWithTheNameAndPassword() throws Exception {
        // The server chosen earlier on the server screens (LoginChooseSeerverActivity saves it).
        RuntimeEnvironment.getApplication().getSharedPreferences(
                com.galnovik.android.melridex.common.MelridexConstants.prefs_serveraddr, 0).edit()
                .putString("default_ServerAddress", RuntimeEnvironment.getApplication().getString(R.string.ls_app_server))
                .commit();
        final com.galnovik.android.melridex.activity.SplashScreenActivity splash = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.SplashScreenActivity.class).setup().get();
        await(splash::isFinishing);
        com.galnovik.android.melridex.activity.LoginActivity login = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.LoginActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();

        login.findViewById(R.id.text_register).performClick();
        final com.galnovik.android.melridex.activity.CloudRegisterActivity reg = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.CloudRegisterActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        ((android.widget.EditText) reg.findViewById(R.id.username)).setText(user);
        ((android.widget.EditText) reg.findViewById(R.id.password)).setText("secret1");
        ((android.widget.EditText) reg.findViewById(R.id.repassword)).setText("secret1");
        ((android.widget.CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        reg.findViewById(R.id.btn_submit).performClick();
        await(reg::isFinishing);
        assertEquals("注册成功，赶紧登录体验吧！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ((android.widget.EditText) login.findViewById(R.id.edit_name)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.edit_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        final com.galnovik.android.melridex.activity.LoginActivity signingIn = login;
        await(signingIn::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(user, home.getStringExtra("userid"));
    }

    /** A button of the first row of the drive list. */
    private static View rowButton(CloudFileActivity drive, int id) {
        android.widget.ListView list = drive.lv.getRefreshableView();
        shadowOf(list).populateItems();
        return list.getChildAt(list.getHeaderViewsCount()).findViewById(id);
    }
}
