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

    /** Each case a store of its own: its portal users' drives start empty. */
    @Before
    public void startServers() throws Exception {
        CloudServer.stop();
        CloudServer.start();
        stubserver.portal.PortalServer.start(com.ixlavik.intelligenceportal.common.AppConstants.storagePath);
    }

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
    }

    /** A screen's last layout pass runs in its own test: its list rows measure text, which needs the test's application. */
    @org.junit.After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** The next start of that screen, past the other screens and permission requests started on the way. */
    static Intent next(android.app.Activity from, Class<?> screen) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    static org.robolectric.shadows.ShadowActivity.IntentForResult nextForResult(android.app.Activity from, Class<?> screen) {
        for (org.robolectric.shadows.ShadowActivity.IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (i.intent.getComponent() != null && screen.getName().equals(i.intent.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Waits for a toast with this text; fails with the last toast shown. */
    static void awaitToast(String text) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertEquals(text, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    private String user;
    /** The portal users who open their drives: phone and password. */
    private static final String[] OWNER = {"13800000001", "abc123"}, FRIEND = {"13800000006", "sl8811"};
    private String[] account = OWNER;

    @Before
    public void freshModule() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The module's transfer queues live as long as the process: each case starts with them empty.
        com.galnovik.android.melridex.operate.upload.RunningList.getInstance().getMultiUploadList().clear();
        com.galnovik.android.melridex.operate.upload.RunningList.getInstance().getMultiDownloadList().clear();
        com.galnovik.android.melridex.operate.upload.RunningList.getInstance().getMultiOtherList().clear();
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

    /** The portal's user signs in on the app's login and opens the cloud drive through the app's bridge. */
    private Intent entryIntent() throws Exception {
        com.ixlavik.intelligenceportal.activity.login.AccountTest.signIn(account[0], account[1]);
        user = com.ixlavik.intelligenceportal.IpApplication.getInstance().getUserId_2();
        // The "my" page's network-disk entry calls the bridge from its screen.
        android.app.Activity my = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.ixlavik.intelligenceportal_extends.MelridexInterface.openMelriDex(my);
        Intent intent = shadowOf(my).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeShowsQuotaAndCounts() throws Exception {
        final EntryActivity home = openHome();
        assertEquals("10.00 GB", ((TextView) home.findViewById(R.id.totalStr)).getText().toString());
        upload("/a.txt", "a".getBytes("UTF-8"));
        upload("/b.txt", "b".getBytes("UTF-8"));
        // Back on the home, the counts are fetched again.
        homeScreen.pause().resume();
        await(() -> ((TextView) home.findViewById(R.id.filesCount)).getText().toString().startsWith("2"));
    }

    private org.robolectric.android.controller.ActivityController<EntryActivity> homeScreen;

    /** The drive the app started from {@code from}, the module as on a new start: its home shows the user's quota. */
    public static void showsQuota(android.app.Activity from, String quota) throws Exception {
        MelridexContext.SystemInitialized = false;
        MelridexContext.mApi = null;
        MelridexContext.mDevice = new DeviceInfo();
        MyService service = Robolectric.setupService(MyService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyService.class), service.onBind(new Intent()));
        Intent started = next(from, EntryActivity.class);
        for (int i = 0; i < 750 && started == null; i++) { // the module's verification answers through the main looper
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
            started = next(from, EntryActivity.class);
        }
        assertTrue("the drive was not started", started != null);
        EntryActivity home = Robolectric.buildActivity(EntryActivity.class, started).setup().get();
        TextView shown = home.findViewById(R.id.totalStr);
        for (int i = 0; i < 750 && !quota.contentEquals(shown.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // the drive posts its requests delayed
            Thread.sleep(20);
        }
        assertEquals(quota, shown.getText().toString());
    }

    /** The portal's home of the module, signed in. */
    private EntryActivity openHome() throws Exception {
        homeScreen = Robolectric.buildActivity(EntryActivity.class, entryIntent()).setup();
        final EntryActivity home = homeScreen.get();
        await(() -> ((TextView) home.findViewById(R.id.totalStr)).getText().toString().contains("GB"));
        await(() -> ((TextView) home.findViewById(R.id.backupImageCount)).getText().toString().endsWith(home.getString(R.string.ls_lw_unit_ge)));
        return home;
    }

    /** A fresh home: the photo and video backup buttons open their screens before any count is in. */
    @Test
    public void backupButtonsOpenBeforeTheCountsLoad() throws Exception {
        homeScreen = Robolectric.buildActivity(EntryActivity.class, entryIntent()).setup();
        EntryActivity home = homeScreen.get();
        home.findViewById(R.id.btnPhotoSync).performClick();
        assertTrue(open(home, com.galnovik.android.melridex.activity.PhotoBackupActivity.class) != null);
        home.findViewById(R.id.btnVideoSync).performClick();
        assertTrue(open(home, com.galnovik.android.melridex.activity.VideoBackUpActivity.class) != null);
    }

    /** No layout of the module shows a text or hint made from a view's id. */
    @Test
    public void noLayoutShowsALabelMadeFromAnId() throws Exception {
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        java.util.List<String> made = new java.util.ArrayList<String>();
        for (java.lang.reflect.Field f : R.layout.class.getFields()) {
            if (f.getName().startsWith("ls_")) {
                labelsMadeFromIds(f.getName(), screen.getLayoutInflater().inflate(f.getInt(null), null), made);
            }
        }
        assertEquals(java.util.Collections.emptyList(), made);
    }

    private static void labelsMadeFromIds(String layout, View v, java.util.List<String> made) {
        if (v instanceof TextView && v.getId() != View.NO_ID) {
            String id = v.getResources().getResourceEntryName(v.getId()).toLowerCase().replaceAll("[^a-z0-9]", "");
            for (CharSequence shown : new CharSequence[] {((TextView) v).getText(), ((TextView) v).getHint()}) {
                String label = shown == null ? "" : shown.toString().toLowerCase().replaceAll("[^a-z0-9]", "");
                if (!label.isEmpty() && id.endsWith(label)) {
                    made.add(layout + ": " + shown);
                }
            }
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                labelsMadeFromIds(layout, ((android.view.ViewGroup) v).getChildAt(i), made);
            }
        }
    }

    private CloudTabActivity tabs;

    /** The drive's file tab, opened from the home's drive button. */
    private CloudFileActivity openDrive(EntryActivity home) throws Exception {
        home.findViewById(R.id.btnGotoCloud).performClick();
        Intent next = next(home, CloudTabActivity.class);
        tabs = Robolectric.buildActivity(CloudTabActivity.class, next).setup().get();
        // The tab host starts its file tab as a child screen; Robolectric does not run child
        // screens, so the file tab is started with the tab screen as its parent.
        org.robolectric.android.controller.ActivityController<CloudFileActivity> tab =
                Robolectric.buildActivity(CloudFileActivity.class, new Intent(tabs, CloudFileActivity.class));
        shadowOf(tab.get()).setParent(tabs);
        final CloudFileActivity drive = tab.setup().get();
        await(() -> drive.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE);
        return drive;
    }

    /** Puts a file in the signed-in user's cloud the way the module's uploader does. */
    private void upload(String path, byte[] content) throws Exception {
        java.io.File local = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), path.substring(path.lastIndexOf('/') + 1));
        java.nio.file.Files.write(local.toPath(), content);
        Details d = new Details(path, local.getPath());
        d.setObjectPath(local.getPath());
        d.setName(local.getName());
        d.setSize(local.length());
        d.setMsg("upload:" + path);
        android.os.Bundle b = new android.os.Bundle();
        b.putSerializable("detail", d);
        com.galnovik.android.melridex.runnables.UploaderRunnable up =
                new com.galnovik.android.melridex.runnables.UploaderRunnable(b, new CloudDriveTest.Reply());
        up.setCallBack(new com.galnovik.android.melridex.listener.UpProListener(null, d));
        up.run();
    }

    private static java.util.List<String> names(String folder) throws Exception {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (com.melridex.client.MelridexAPI.Entry e : MelridexContext.mApi.metadata(folder, 1000, null, true, null).contents) {
            names.add(e.fileName());
        }
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void driveListsCreatesRenamesAndDeletes() throws Exception {
        final CloudFileActivity drive = openDrive(openHome());
        assertEquals(0, drive.getAdapter().getCount());

        // New folder: the upload button's menu (Robolectric does not run the tab host's tabs, so
        // the menu the upload button opens is shown directly), then a name.
        uploadMenu(R.id.btnCreateNewFolder);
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
        // A rename the server refuses (the name is taken) is reported; the row keeps its name.
        MelridexContext.mApi.createFolder("/docs");
        rowButton(drive, R.id.btnListRename).performClick();
        ((android.widget.EditText) rename.getContentView().findViewById(R.id.lw_textFileName)).setText("docs");
        rename.getContentView().findViewById(R.id.lw_btn_ok).performClick();
        awaitToast("\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        assertEquals("papers", ((Details) drive.getAdapter().getItem(0)).getName());

        // Delete from the row's own button, confirmed.
        rowButton(drive, R.id.btnListDelete).performClick();
        android.widget.PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.lw_btn_ok).performClick();
        await(() -> drive.getAdapter().getCount() == 0);
    }

    @Test
    public void searchByNameListsTheMatchingFolders() throws Exception {
        openHome();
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

    /** The module's own start: the splash screen checks the server chosen earlier and opens the login. */
    private static com.galnovik.android.melridex.activity.LoginActivity standaloneLogin() throws Exception {
        // The server chosen earlier on the server screens (LoginChooseSeerverActivity saves it).
        RuntimeEnvironment.getApplication().getSharedPreferences(
                com.galnovik.android.melridex.common.MelridexConstants.prefs_serveraddr, 0).edit()
                .putString("default_ServerAddress", RuntimeEnvironment.getApplication().getString(R.string.ls_app_server))
                .commit();
        final com.galnovik.android.melridex.activity.SplashScreenActivity splash = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.SplashScreenActivity.class).setup().get();
        await(splash::isFinishing);
        return open(splash, com.galnovik.android.melridex.activity.LoginActivity.class);
    }

    /** The login's register entry: the user registers with this password. */
    private void register(com.galnovik.android.melridex.activity.LoginActivity login, String password) throws Exception {
        login.findViewById(R.id.text_register).performClick();
        final com.galnovik.android.melridex.activity.CloudRegisterActivity reg = open(login, com.galnovik.android.melridex.activity.CloudRegisterActivity.class);
        ((android.widget.EditText) reg.findViewById(R.id.username)).setText(user);
        ((android.widget.EditText) reg.findViewById(R.id.password)).setText(password);
        ((android.widget.EditText) reg.findViewById(R.id.repassword)).setText(password);
        ((android.widget.CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        reg.findViewById(R.id.btn_submit).performClick();
        await(reg::isFinishing);
        assertEquals("注册成功，赶紧登录体验吧！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The login with the user's name and this password. */
    private void signIn(com.galnovik.android.melridex.activity.LoginActivity login, String password) {
        ((android.widget.EditText) login.findViewById(R.id.edit_name)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The login signed the user in: it ends, opening the drive's home for him. */
    private void awaitSignedIn(final com.galnovik.android.melridex.activity.LoginActivity login) throws Exception {
        await(login::isFinishing);
        Intent home = next(login, EntryActivity.class);
        assertEquals(EntryActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(user, home.getStringExtra("userid"));
    }

    @Test
    public void standaloneStartRegistersThenSignsInWithTheNameAndPassword() throws Exception {
        com.galnovik.android.melridex.activity.LoginActivity login = standaloneLogin();
        register(login, "secret1");
        signIn(login, "secret1");
        awaitSignedIn(login);
    }

    /**
     * The login's server screens: a server added by its address and chosen. Each check the screens
     * start (an AsyncTask) runs to its end before the user's next step, as it does on a phone.
     */
    private static void chooseNewServer(com.galnovik.android.melridex.activity.LoginActivity login, String address) {
        org.robolectric.android.util.concurrent.PausedExecutorService checks = new org.robolectric.android.util.concurrent.PausedExecutorService();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(checks);
        ((com.galnovik.android.melridex.widget.HeadBar) login.findViewById(R.id.lw_headbar)).getRightItem().performClick();
        org.robolectric.android.controller.ActivityController<com.galnovik.android.melridex.activity.LoginChooseSeerverActivity> choose =
                Robolectric.buildActivity(com.galnovik.android.melridex.activity.LoginChooseSeerverActivity.class, next(login, com.galnovik.android.melridex.activity.LoginChooseSeerverActivity.class)).setup();
        checks.runAll();
        ((com.galnovik.android.melridex.widget.HeadBar) choose.get().findViewById(R.id.lw_headbar)).getRightItem().performClick();
        com.galnovik.android.melridex.activity.LoginAddSeerverActivity add = open(choose.get(), com.galnovik.android.melridex.activity.LoginAddSeerverActivity.class);
        ((android.widget.EditText) add.findViewById(R.id.addserver_edt)).setText(address);
        ((com.galnovik.android.melridex.widget.HeadBar) add.findViewById(R.id.lw_headbar)).getRightItem().performClick();
        choose.pause().resume();
        checks.runAll();
        android.widget.ListView servers = (android.widget.ListView) choose.get().findViewById(R.id.lw_address_list);
        for (int i = 0; i < servers.getAdapter().getCount(); i++) {
            if (address.equals(((com.galnovik.android.melridex.bean.ServerBean) servers.getAdapter().getItem(i)).getPc())) {
                shadowOf(servers).performItemClick(i);
            }
        }
        checks.runAll();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void serverAddedByItsShortNameSignsInAndAnUnknownNameFails() throws Exception {
        com.galnovik.android.melridex.activity.LoginActivity login = standaloneLogin();
        register(login, "secret1");
        // A name the cloud server is not known by is tried as it is, and the sign-in fails.
        chooseNewServer(login, "http://nocloud");
        assertEquals("http://nocloud", MelridexContext.mServerInfo.getUrl());
        signIn(login, "secret1");
        awaitToast("\u767b\u5f55\u5931\u8d25\uff01");

        // The name the cloud server is known by stands for its address, where the user signs in.
        chooseNewServer(login, "http://mycloud");
        assertEquals(login.getString(R.string.ls_app_server), MelridexContext.mServerInfo.getUrl());
        signIn(login, "secret1");
        awaitSignedIn(login);
    }

    @Test
    public void moveSendsAFileIntoTheFolderChosenOnTheMoveScreen() throws Exception {
        EntryActivity home = openHome();
        MelridexContext.mApi.createFolder("/docs");
        upload("/a.txt", "hello".getBytes("UTF-8"));
        final CloudFileActivity drive = openDrive(home);
        await(() -> drive.getAdapter().getCount() == 2);
        rowButton(drive, rowOf(drive, "a.txt"), R.id.btnListMove).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = nextForResult(drive, com.galnovik.android.melridex.activity.CloudMoveFileActivity.class);
        final com.galnovik.android.melridex.activity.CloudMoveFileActivity move = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.CloudMoveFileActivity.class, pick.intent).setup().get();
        await(() -> move.getAdapter().getCount() == 1);
        // The folder row (below the list's header) opens the folder; "move" answers with it.
        move.onItemClick(null, null, 1, 0);
        move.findViewById(R.id.btnMove).performClick();
        assertTrue(move.isFinishing());
        shadowOf(drive).receiveResult(pick.intent, shadowOf(move).getResultCode(), shadowOf(move).getResultIntent());
        await(() -> names("/docs").contains("a.txt"));
        assertEquals("[docs]", names("/").toString());
    }

    @Test
    public void copiedLinkFetchesTheSharedFileAndTheLinkIsMailed() throws Exception {
        EntryActivity home = openHome();
        upload("/report.txt", "quarterly figures".getBytes("UTF-8"));
        final CloudFileActivity drive = openDrive(home);
        await(() -> drive.getAdapter().getCount() == 1);
        rowButton(drive, R.id.btnListLink).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.share_copy_url).performClick();
        final android.content.ClipboardManager clip = (android.content.ClipboardManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        await(() -> clip.hasPrimaryClip());
        String url = clip.getPrimaryClip().getItemAt(0).getText().toString().split(",")[0];
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals("quarterly figures", new String(c.getInputStream().readAllBytes(), "UTF-8"));

        // The same link by mail: the mail screen takes an address and the server sends it.
        rowButton(drive, R.id.btnListLink).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.share_email).performClick();
        Intent mail = startedByDrive(drive, com.galnovik.android.melridex.activity.LinkEmailActivity.class);
        final com.galnovik.android.melridex.activity.LinkEmailActivity email = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.LinkEmailActivity.class, mail).setup().get();
        android.widget.AutoCompleteTextView to = org.robolectric.util.ReflectionHelpers.getField(email, "autoview");
        to.setText("li@example.org");
        to.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        email.findViewById(R.id.send_share).performClick();
        await(() -> !CloudServer.start().outboxOf(user).isEmpty());
        String sent = CloudServer.start().outboxOf(user).get(0);
        assertTrue(sent, sent.startsWith("li@example.org: ")
                && java.net.URLDecoder.decode(sent, "UTF-8").contains(mail.getStringExtra("url")));

        // The same link to Sina Weibo: the share SDK authorises no account, so the post fails.
        rowButton(drive, R.id.btnListLink).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.share_sinaweibo).performClick();
        Intent post = startedByDrive(drive, com.galnovik.android.melridex.activity.ShareWeiboActivity.class);
        com.galnovik.android.melridex.activity.ShareWeiboActivity weibo = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.ShareWeiboActivity.class, post).setup().get();
        assertTrue(((TextView) weibo.findViewById(R.id.content)).getText().toString().contains(post.getStringExtra("shareUrl")));
        weibo.findViewById(R.id.send_share).performClick();
        awaitToast("\u5206\u4eab\u5230\u65b0\u6d6a\u5fae\u535a\u5931\u8d25!");
        assertTrue(weibo.isFinishing());
    }

    @Test
    public void fileSharedFromAnotherAppIsUploadedIntoTheChosenFolder() throws Exception {
        openHome();
        MelridexContext.mApi.createFolder("/inbox");
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.txt");
        java.nio.file.Files.write(photo.toPath(), "from another app".getBytes("UTF-8"));
        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(),
                com.galnovik.android.melridex.activity.ShareActivity.class)
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(photo));
        com.galnovik.android.melridex.activity.ShareActivity share = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.ShareActivity.class, send).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = nextForResult(share, com.galnovik.android.melridex.activity.CloudFolderBrowserActivity.class);
        // The folder screen lists the drive's folders; the user opens one and uploads into it.
        final com.galnovik.android.melridex.activity.CloudFolderBrowserActivity folders = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.CloudFolderBrowserActivity.class, pick.intent).setup().get();
        await(() -> folders.getAdapter().getCount() == 1);
        folders.onItemClick(null, null, 1, 0);
        folders.findViewById(R.id.btnUploadFolder).performClick();
        shadowOf(share).receiveResult(pick.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
        await(() -> names("/inbox").contains("shared.txt"));
    }

    @Test
    public void fileSharedWithNoStoredDriveAccountIsUploadedAfterTheDriveLogin() throws Exception {
        // The share starts the module's process on a phone where the drive never signed in.
        MelridexContext.cxt = null;
        MelridexContext.application = null;
        org.robolectric.util.ReflectionHelpers.setStaticField(com.galnovik.android.melridex.db.EboxDB.class, "sInstance", null);
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        java.nio.file.Files.write(file.toPath(), "from another app".getBytes("UTF-8"));
        com.galnovik.android.melridex.activity.ShareActivity share = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.ShareActivity.class, new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(),
                        com.galnovik.android.melridex.activity.ShareActivity.class).putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(file))).setup().get();
        // The login is the last screen opened: the folder screen waits for it, so a folder is chosen once.
        assertEquals(com.galnovik.android.melridex.activity.LoginActivity.class.getName(),
                shadowOf(share).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        org.robolectric.shadows.ShadowActivity.IntentForResult toLogin = nextForResult(share, com.galnovik.android.melridex.activity.LoginActivity.class);
        assertEquals(2020, toLogin.requestCode);
        com.galnovik.android.melridex.activity.LoginActivity login = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.LoginActivity.class, toLogin.intent).setup().get();
        // On the default server the user registers; a wrong password is refused.
        chooseNewServer(login, login.getString(R.string.ls_app_server));
        register(login, "secret1");
        signIn(login, "secret2");
        awaitToast("\u767b\u5f55\u5931\u8d25\uff01");
        // On the server added by its short name the user signs in, and the share goes on to the folders.
        chooseNewServer(login, "http://mycloud");
        signIn(login, "secret1");
        awaitSignedIn(login);
        MelridexContext.mApi.createFolder("/inbox");
        shadowOf(share).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = nextForResult(share, com.galnovik.android.melridex.activity.CloudFolderBrowserActivity.class);
        final com.galnovik.android.melridex.activity.CloudFolderBrowserActivity folders = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.CloudFolderBrowserActivity.class, pick.intent).setup().get();
        await(() -> folders.getAdapter().getCount() == 1);
        folders.onItemClick(null, null, 1, 0);
        folders.findViewById(R.id.btnUploadFolder).performClick();
        shadowOf(share).receiveResult(pick.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
        await(() -> names("/inbox").contains("notes.txt"));
    }

    @Test
    public void shareLeftOnTheFolderScreenClosesWithNothingUploaded() throws Exception {
        openHome();
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "kept.txt");
        java.nio.file.Files.write(file.toPath(), "from another app".getBytes("UTF-8"));
        com.galnovik.android.melridex.activity.ShareActivity share = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.ShareActivity.class, new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(),
                        com.galnovik.android.melridex.activity.ShareActivity.class).putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(file))).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = nextForResult(share, com.galnovik.android.melridex.activity.CloudFolderBrowserActivity.class);
        com.galnovik.android.melridex.activity.CloudFolderBrowserActivity folders = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.CloudFolderBrowserActivity.class, pick.intent).setup().get();
        // Back at the drive's top closes the folder screen with no folder chosen.
        folders.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(folders.isFinishing());
        shadowOf(share).receiveResult(pick.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
        assertTrue(share.isFinishing());
        assertTrue(names("/").isEmpty());
    }

    @Test
    public void filesSharedInAProcessTheShareStartsGoToTheStoredDriveAccountsFolders() throws Exception {
        // The drive's database of this phone (the module keeps one open per process).
        org.robolectric.util.ReflectionHelpers.setStaticField(com.galnovik.android.melridex.db.EboxDB.class, "sInstance", null);
        openHome();
        MelridexContext.mApi.createFolder("/inbox");
        MelridexContext.mApi.createFolder("/docs");
        // The share starts the module's process anew: its state is gone, its database kept.
        MelridexContext.SystemInitialized = false;
        MelridexContext.cxt = null;
        MelridexContext.application = null;
        MelridexContext.mApi = null;
        MelridexContext.mDevice = new DeviceInfo();
        MelridexContext.mSystemInfo = new com.galnovik.android.melridex.model.SystemInfo();
        MelridexContext.mServerInfo = new com.galnovik.android.melridex.model.ServerInfo();
        for (String[] shared : new String[][] {{"a.txt", "/inbox"}, {"b.txt", "/docs"}}) {
            java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), shared[0]);
            java.nio.file.Files.write(file.toPath(), "from another app".getBytes("UTF-8"));
            com.galnovik.android.melridex.activity.ShareActivity share = Robolectric.buildActivity(
                    com.galnovik.android.melridex.activity.ShareActivity.class, new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(),
                            com.galnovik.android.melridex.activity.ShareActivity.class).putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(file))).setup().get();
            org.robolectric.shadows.ShadowActivity.IntentForResult pick = nextForResult(share, com.galnovik.android.melridex.activity.CloudFolderBrowserActivity.class);
            // No login page: the share goes straight to his folders.
            assertTrue(nextForResult(share, com.galnovik.android.melridex.activity.LoginActivity.class) == null);
            final com.galnovik.android.melridex.activity.CloudFolderBrowserActivity folders = Robolectric.buildActivity(
                    com.galnovik.android.melridex.activity.CloudFolderBrowserActivity.class, pick.intent).setup().get();
            await(() -> folders.getAdapter().getCount() == 2);
            int row = ((Details) folders.getAdapter().getItem(0)).getPath().equals(shared[1]) ? 1 : 2;
            folders.onItemClick(null, null, row, 0);
            folders.findViewById(R.id.btnUploadFolder).performClick();
            shadowOf(share).receiveResult(pick.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
            await(() -> share.isFinishing() && names(shared[1]).contains(shared[0]));
        }
    }

    @Test
    public void settingsShowTheAccountSendFeedbackFindTheNewReleaseAndChangeThePassword() throws Exception {
        EntryActivity home = openHome();
        home.findViewById(R.id.lw_head_btn_right).performClick();
        com.galnovik.android.melridex.activity.CloudSettingActivity settings = open(home, com.galnovik.android.melridex.activity.CloudSettingActivity.class);
        settings.findViewById(R.id.lw_setting_account).performClick();
        android.app.Activity account = open(settings, com.galnovik.android.melridex.activity.CloudAccountDetailsActivity.class);
        assertEquals(user, ((TextView) account.findViewById(R.id.lw_user_name_text)).getText().toString());

        settings.findViewById(R.id.lw_about_manage).performClick();
        android.app.Activity about = open(settings, com.galnovik.android.melridex.activity.CloudAboutActivity.class);
        assertEquals("\u4e91\u7bb1 1.0", ((TextView) about.findViewById(R.id.lw_about_title_tv)).getText().toString());
        about.findViewById(R.id.lw_agreement).performClick();
        assertEquals(com.galnovik.android.melridex.activity.CloudAgreementActivity.class.getName(), next(about, com.galnovik.android.melridex.activity.CloudAgreementActivity.class).getComponent().getClassName());

        settings.findViewById(R.id.lw_feedback_manage).performClick();
        com.galnovik.android.melridex.activity.CloudFeedbackActivity feedback = open(settings, com.galnovik.android.melridex.activity.CloudFeedbackActivity.class);
        ((android.widget.EditText) feedback.findViewById(R.id.lw_feedback_content)).setText("please add albums");
        feedback.findViewById(R.id.lw_feedback_submit).performClick();
        assertTrue(feedback.isFinishing());
        await(() -> CloudServer.start().feedbackOf(user).contains("please add albums"));

        // The upgrade check finds the release the server offers.
        CloudServer.start().publish("1.1");
        try {
            org.robolectric.shadows.ShadowToast.reset();
            settings.findViewById(R.id.lw_update_version).performClick();
            String offer = null;
            for (int i = 0; i < 300 && offer == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                View hint = p == null || !p.isShowing() ? null : p.getContentView().findViewById(R.id.lw_textViewHint);
                offer = hint == null ? null : ((TextView) hint).getText().toString();
            }
            assertEquals("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
                    "\u65b0\u7248\u672c 1.1 \u53ef\u7528", offer);
            // A package already at the download's place that the server's hash does not vouch for is not installed.
            java.io.File apk = new java.io.File(MelridexContext.mSystemInfo.getSdPath(), "android-1.1.apk");
            apk.getParentFile().mkdirs();
            java.nio.file.Files.write(apk.toPath(), "not the release".getBytes("UTF-8"));
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lw_btn_ok).performClick();
            awaitToast("\u4e0b\u8f7d\u5931\u8d25");
            Intent install = shadowOf(settings).getNextStartedActivity();
            assertTrue(install == null || !"application/vnd.android.package-archive".equals(install.getType()));
        } finally {
            CloudServer.start().publish("1.0");
        }

        settings.findViewById(R.id.lw_modify_password).performClick();
        final com.galnovik.android.melridex.activity.CloudModifyPasswordActivity modify = open(settings, com.galnovik.android.melridex.activity.CloudModifyPasswordActivity.class);
        ((android.widget.EditText) modify.findViewById(R.id.lw_old_password)).setText("first1");
        ((android.widget.EditText) modify.findViewById(R.id.lw_new_password)).setText("second2");
        ((android.widget.EditText) modify.findViewById(R.id.lw_confirm_password)).setText("second2");
        modify.findViewById(R.id.lw_modify_submit).performClick();
        await(modify::isFinishing);
        assertEquals("\u5bc6\u7801\u4fee\u6539\u6210\u529f", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The old password no longer holds.
        ((android.widget.EditText) modify.findViewById(R.id.lw_new_password)).setText("third3");
        ((android.widget.EditText) modify.findViewById(R.id.lw_confirm_password)).setText("third3");
        modify.findViewById(R.id.lw_modify_submit).performClick();
        awaitToast("\u539f\u59cb\u5bc6\u7801\u4e0d\u6b63\u786e");
    }

    @Test
    public void folderSharedWithAnotherUserIsListedInTheirShares() throws Exception {
        account = FRIEND;
        openHome();
        String friend = user;
        freshModule();
        account = OWNER;
        EntryActivity home = openHome();
        String owner = user;
        MelridexContext.mApi.createFolder("/team");
        home.findViewById(R.id.btnMyShare).performClick();
        com.galnovik.android.melridex.activity.MyShareActivity shares = open(home, com.galnovik.android.melridex.activity.MyShareActivity.class);
        for (int i = 0; i < 20; i++) { // the list's first load and refresh
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shares.findViewById(R.id.lw_head_btn_right).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = nextForResult(shares, com.galnovik.android.melridex.activity.CloudShareSelectActivity.class);
        final com.galnovik.android.melridex.activity.CloudShareSelectActivity select = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.CloudShareSelectActivity.class, pick.intent).setup().get();
        await(() -> select.getAdapter().getCount() == 1);
        select.onItemClick(null, null, 1, 0);
        for (int i = 0; i < 20; i++) { // the chosen folder's listing
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        select.findViewById(R.id.btnSelect).performClick();
        shadowOf(shares).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        com.galnovik.android.melridex.activity.CloudShareUsersActivity users = open(shares, com.galnovik.android.melridex.activity.CloudShareUsersActivity.class);
        android.widget.EditText name = (android.widget.EditText) users.findViewById(R.id.userInputText);
        // A name the server does not know is refused; the screen says so and stays open.
        name.setText("nobody" + owner);
        name.requestFocus();
        shadowOf(users).setCurrentFocus(name);
        users.findViewById(R.id.shareSubmit).performClick();
        awaitToast(users.getString(R.string.ls_share_error_2));
        assertTrue(!users.isFinishing());
        name.setText(friend);
        name.requestFocus();
        shadowOf(users).setCurrentFocus(name);
        users.findViewById(R.id.shareSubmit).performClick();
        awaitToast("\u5171\u4eab\u6210\u529f");

        freshModule();
        account = FRIEND;
        home = openHome();
        home.findViewById(R.id.btnMyShare).performClick();
        final com.galnovik.android.melridex.activity.MyShareActivity theirs = open(home, com.galnovik.android.melridex.activity.MyShareActivity.class);
        await(() -> theirs.getAdapter().getCount() == 1);
        assertEquals(3, theirs.getAdapter().getItem(0).type);
        assertTrue(theirs.getAdapter().getItem(0).path.endsWith("team"));

        // The friend opens the share and sees whose it is.
        theirs.onItemClick(null, null, 1, 0);
        com.galnovik.android.melridex.activity.CloudBeShareUserActivity shared = open(theirs, com.galnovik.android.melridex.activity.CloudBeShareUserActivity.class);
        assertEquals(owner, ((TextView) shared.findViewById(R.id.lw_owner)).getText().toString());

        // The friend leaves the share; it is no longer in their list.
        shared.findViewById(R.id.cancel_share).performClick();
        awaitToast("\u9000\u51fa\u5171\u4eab\u6210\u529f");
        assertTrue(shared.isFinishing());
        assertEquals(0, MelridexContext.mApi.shares().count);
    }

    @Test
    public void fileChosenOnTheDeviceIsUploadedIntoTheDrive() throws Exception {
        EntryActivity home = openHome();
        java.io.File root = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.galnovik.android.melridex.activity.FileBrowserActivity.class, "ROOT_FILE");
        root.mkdirs();
        java.nio.file.Files.write(new java.io.File(root, "plan.txt").toPath(), "week plan".getBytes("UTF-8"));
        final CloudFileActivity drive = openDrive(home);
        uploadMenu(R.id.btnUploadAll);
        Intent pick = startedByDrive(drive, com.galnovik.android.melridex.activity.FileBrowserActivity.class);
        com.galnovik.android.melridex.activity.FileBrowserActivity browser = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.FileBrowserActivity.class, pick).setup().get();
        android.widget.ListView rows = browser.getListView();
        int row = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("plan.txt".equals(((Details) rows.getAdapter().getItem(i)).getName())) {
                row = i;
            }
        }
        shadowOf(rows).performItemClick(row);
        browser.findViewById(R.id.bt_cancel).performClick();
        shadowOf(starter).receiveResult(pick, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        await(() -> names("/").contains("plan.txt"));
        awaitToast("\u4e0a\u4f20\u6210\u529f");

        // The transfer tab's upload page lists it among the finished uploads.
        org.robolectric.android.controller.ActivityController<com.galnovik.android.melridex.activity.TransferActivity> transfers =
                Robolectric.buildActivity(com.galnovik.android.melridex.activity.TransferActivity.class,
                        new Intent(tabs, com.galnovik.android.melridex.activity.TransferActivity.class));
        shadowOf(transfers.get()).setParent(tabs);
        transfers.setup();
        ((android.view.ViewGroup) transfers.get().findViewById(R.id.tabHeader)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView uploads = null;
        for (android.support.v4.app.Fragment f : transfers.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof com.galnovik.android.melridex.widget.transport.CloudUploadFragment) {
                uploads = (android.widget.ListView) f.getView().findViewById(R.id.lv);
            }
        }
        java.util.List<String> listed = new java.util.ArrayList<String>();
        for (int i = 0; i < uploads.getAdapter().getCount(); i++) {
            Details d = (Details) uploads.getAdapter().getItem(i);
            listed.add(d.getName() != null ? d.getName() : d.getMsg());
        }
        assertEquals("[\u5df2\u4e0a\u4f20, plan.txt]", listed.toString());
    }

    @Test
    public void photoChosenInTheAlbumPickerIsUploadedIntoTheDrive() throws Exception {
        Robolectric.setupContentProvider(MediaStore.class, "media");
        java.io.File album = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures");
        album.mkdirs();
        java.nio.file.Files.write(new java.io.File(album, "cat.jpg").toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 9, 9});
        MediaStore.scan(album, "images");
        // The thumbnail the phone's media store makes of it.
        org.robolectric.shadows.ShadowMediaStore.setStubBitmapForThumbnails(
                android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        final CloudFileActivity drive = openDrive(openHome());
        uploadMenu(R.id.btnUploadImge);
        Intent pick = startedByDrive(drive, com.galnovik.android.melridex.activity.GridViewFolderActivity.class);
        // The album list, then the album's photos: one is checked and sent.
        com.galnovik.android.melridex.activity.GridViewFolderActivity albums = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.GridViewFolderActivity.class, pick).setup().get();
        albums.onItemClick(null, null, 0, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult open = nextForResult(albums, com.galnovik.android.melridex.activity.GridViewActivity.class);
        com.galnovik.android.melridex.activity.GridViewActivity photos = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.GridViewActivity.class, open.intent).setup().get();
        final android.widget.GridView grid = (android.widget.GridView) photos.findViewById(R.id.view_photos);
        await(() -> grid.getAdapter().getCount() == 1);
        photos.onItemClick(grid, null, 0, 0);
        photos.findViewById(R.id.bt_cancel).performClick();
        shadowOf(albums).receiveResult(open.intent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        assertTrue(albums.isFinishing());
        shadowOf(starter).receiveResult(pick, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        await(() -> names("/").contains("cat.jpg"));
    }

    @Test
    public void fileOpenedFromTheDriveShowsItsDetail() throws Exception {
        EntryActivity home = openHome();
        upload("/notes.csv", "milk,2".getBytes("UTF-8"));
        final CloudFileActivity drive = openDrive(home);
        await(() -> drive.getAdapter().getCount() == 1);
        android.widget.ListView list = drive.lv.getRefreshableView();
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent open = nextForResult(drive, com.galnovik.android.melridex.activity.CloudFileDetailActivity.class).intent;
        final com.galnovik.android.melridex.activity.CloudFileDetailActivity detail = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.CloudFileDetailActivity.class, open).setup().get();
        assertEquals("notes.csv", ((com.galnovik.android.melridex.widget.HeadBar) detail.findViewById(R.id.lw_headbar))
                .getCenterTitleView().getText().toString());

        // A file the screen cannot show is downloaded from its "continue download" button.
        detail.findViewById(R.id.continueDownload).performClick();
        final java.io.File local = new java.io.File(MelridexContext.mSystemInfo.getUserSdPath(), "notes.csv");
        awaitToast("\u4e0b\u8f7d\u5b8c\u6210");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.localOpen).getVisibility());
        assertEquals("milk,2", new String(java.nio.file.Files.readAllBytes(local.toPath()), "UTF-8"));
    }

    @Test
    public void appDataReportTabListsTheReportsFolderAndOpensOne() throws Exception {
        final EntryActivity home = openHome();
        String reports = "/\u5e94\u7528\u6570\u636e/" + com.melridex.client.common.Utils.flag2Type(2);
        MelridexContext.mApi.createFolder(reports);
        upload(reports + "/checkup.pdf", "%PDF-1.4".getBytes("UTF-8"));
        home.findViewById(R.id.lw_report_contener).performClick();
        final com.galnovik.android.melridex.activity.CloudAppdataActivity data = open(home, com.galnovik.android.melridex.activity.CloudAppdataActivity.class);
        final com.galnovik.android.melridex.adapter.NewsPagerAdapter pages =
                (com.galnovik.android.melridex.adapter.NewsPagerAdapter) data.getAdapter();
        await(() -> pages.getItem(1).getCount() == 1);
        assertEquals("checkup.pdf", pages.getItem(1).getItem(0).getName());
        data.onItemClick(null, null, 0, 0);
        Intent open = next(data, com.galnovik.android.melridex.activity.CloudFileDetailActivity.class);
        assertEquals(com.galnovik.android.melridex.activity.CloudFileDetailActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void serverAddedOnTheServerScreensBecomesTheOneSignedInTo() throws Exception {
        String server = RuntimeEnvironment.getApplication().getString(R.string.ls_app_server);
        com.galnovik.android.melridex.activity.LoginActivity login = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.LoginActivity.class).setup().get();
        ((com.galnovik.android.melridex.widget.HeadBar) login.findViewById(R.id.lw_headbar)).getRightItem().performClick();
        org.robolectric.android.controller.ActivityController<com.galnovik.android.melridex.activity.LoginChooseSeerverActivity> choose =
                Robolectric.buildActivity(com.galnovik.android.melridex.activity.LoginChooseSeerverActivity.class, next(login, com.galnovik.android.melridex.activity.LoginChooseSeerverActivity.class)).setup();
        ((com.galnovik.android.melridex.widget.HeadBar) choose.get().findViewById(R.id.lw_headbar)).getRightItem().performClick();
        com.galnovik.android.melridex.activity.LoginAddSeerverActivity add = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.LoginAddSeerverActivity.class, next(choose.get(), com.galnovik.android.melridex.activity.LoginAddSeerverActivity.class)).setup().get();
        android.widget.EditText address = (android.widget.EditText) add.findViewById(R.id.addserver_edt);
        android.view.View save = ((com.galnovik.android.melridex.widget.HeadBar) add.findViewById(R.id.lw_headbar)).getRightItem();
        address.setText("http://");
        save.performClick();
        assertEquals("\u670d\u52a1\u5668\u5730\u5740\u4e0d\u6b63\u786e\uff01", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        address.setText(server);
        save.performClick();
        assertTrue(add.isFinishing());

        choose.pause().resume();
        android.widget.ListView servers = (android.widget.ListView) choose.get().findViewById(R.id.lw_address_list);
        assertEquals(1, servers.getAdapter().getCount());
        shadowOf(servers).performItemClick(0);
        assertEquals(server, MelridexContext.mServerInfo.getUrl());
        assertEquals(server, RuntimeEnvironment.getApplication().getSharedPreferences(
                com.galnovik.android.melridex.common.MelridexConstants.prefs_serveraddr, 0).getString("default_ServerAddress", null));
    }

    /** The phone's SMS store (content://sms), which Robolectric does not have. */
    public static class SmsStore extends android.content.ContentProvider {
        static android.database.sqlite.SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = android.database.sqlite.SQLiteDatabase.create(null);
            db.execSQL("create table sms(_id integer primary key, address text, body text, date text, type text, read text)");
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] cols, String where, String[] args, String order) {
            return db.query("sms", cols, where, args, null, null, order);
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return android.content.ContentUris.withAppendedId(uri, db.insert("sms", null, values));
        }

        @Override
        public int delete(android.net.Uri uri, String where, String[] args) {
            return db.delete("sms", where, args);
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String where, String[] args) {
            return 0;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }
    }

    @Test
    public void smsAreBackedUpToTheCloudAndRestoredFromIt() throws Exception {
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        SmsStore.db.execSQL("insert into sms values(7, '10086', 'balance 12.50', '1765843200000', '1', '1')");
        SmsStore.db.execSQL("insert into sms values(8, '95588', 'card paid', '1765846800000', '2', '1')");
        EntryActivity home = openHome();
        home.findViewById(R.id.btnSmsSync).performClick();
        final com.galnovik.android.melridex.activity.SmsSyncActivity sms = open(home, com.galnovik.android.melridex.activity.SmsSyncActivity.class);
        sms.findViewById(R.id.sms_back_up).performClick();
        awaitToast("\u5907\u4efd\u6210\u529f\uff01");

        // The history screen lists the backup.
        sms.findViewById(R.id.lw_sms_history).performClick();
        com.galnovik.android.melridex.activity.SmsBackupHistoryActivity history = open(sms, com.galnovik.android.melridex.activity.SmsBackupHistoryActivity.class);
        final android.widget.ListView backups = (android.widget.ListView) history.findViewById(R.id.lw_list_view);
        await(() -> backups.getAdapter().getCount() == 1);

        SmsStore.db.execSQL("delete from sms");
        sms.findViewById(R.id.sms_resolve).performClick();
        awaitToast("\u6062\u590d\u7ed3\u675f\uff01");
        android.database.Cursor c = SmsStore.db.rawQuery("select address, body from sms order by _id", null);
        java.util.List<String> restored = new java.util.ArrayList<String>();
        while (c.moveToNext()) {
            restored.add(c.getString(0) + ":" + c.getString(1));
        }
        c.close();
        assertEquals("[10086:balance 12.50, 95588:card paid]", restored.toString());
    }

    /** The phone's media store (content://media), which Robolectric does not have: its images and videos. */
    public static class MediaStore extends android.content.ContentProvider {
        static android.database.sqlite.SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = android.database.sqlite.SQLiteDatabase.create(null);
            db.execSQL("create table files(_id integer primary key, _data text, bucket_display_name text, bucket_id text, kind text)");
            return true;
        }

        /** Files a camera or the user put in a folder, as the media scanner lists them. */
        static void scan(java.io.File folder, String kind) {
            for (java.io.File f : folder.listFiles()) {
                db.execSQL("insert into files(_data, bucket_display_name, bucket_id, kind) values(?, ?, ?, ?)",
                        new Object[] {f.getPath(), folder.getName(), String.valueOf(folder.getPath().hashCode()), kind});
            }
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] cols, String where, String[] args, String order) {
            String kind = uri.getPath().contains("/video/") ? "video" : "images";
            return db.query("files", cols, "kind = ?", new String[] {kind}, null, null, order);
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String where, String[] args) {
            return 0;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }
    }

    /** The phone's contacts (ContactsContract), which Robolectric does not have: contacts, raw contacts and their data rows. */
    public static class ContactsStore extends android.content.ContentProvider {
        static android.database.sqlite.SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = android.database.sqlite.SQLiteDatabase.create(null);
            db.execSQL("create table raw_contacts(_id integer primary key, contact_id integer, version integer default 1, dirty integer default 1, deleted integer default 0, account_type text, account_name text, aggregation_mode integer)");
            db.execSQL("create table data(_id integer primary key, raw_contact_id integer, mimetype text, data1 text, data2 text, data3 text, data4 text)");
            db.execSQL("create view contacts as select contact_id as _id, (select coalesce(data1, data3) from data d where d.raw_contact_id = r._id and mimetype = 'vnd.android.cursor.item/name') as display_name,"
                    + " exists(select 1 from data d where d.raw_contact_id = r._id and mimetype = 'vnd.android.cursor.item/phone_v2') as has_phone_number from raw_contacts r where deleted = 0");
            db.execSQL("create view data_all as select d.*, r.contact_id, c.display_name from data d join raw_contacts r on r._id = d.raw_contact_id join contacts c on c._id = r.contact_id");
            return true;
        }

        /** A contact with a name and a mobile number, as the phone's contacts app stores it. */
        static void add(String name, String phone) {
            long raw = db.insert("raw_contacts", "contact_id", new android.content.ContentValues());
            db.execSQL("update raw_contacts set contact_id = _id where _id = ?", new Object[] {raw});
            db.execSQL("insert into data(raw_contact_id, mimetype, data1) values(?, 'vnd.android.cursor.item/name', ?)", new Object[] {raw, name});
            db.execSQL("insert into data(raw_contact_id, mimetype, data1, data2) values(?, 'vnd.android.cursor.item/phone_v2', ?, '2')", new Object[] {raw, phone});
        }

        private static String[] tableOf(android.net.Uri uri) {
            String p = uri.getPath();
            if (p.startsWith("/raw_contacts")) {
                return new String[] {"raw_contacts", null};
            } else if (p.startsWith("/data/phones")) {
                return new String[] {"data_all", "mimetype = 'vnd.android.cursor.item/phone_v2'"};
            } else if (p.startsWith("/data/emails")) {
                return new String[] {"data_all", "mimetype = 'vnd.android.cursor.item/email_v2'"};
            } else if (p.startsWith("/data")) {
                return new String[] {"data_all", null};
            }
            return new String[] {"contacts", null};
        }

        private static String and(String a, String b) {
            return a == null ? b : b == null ? a : "(" + a + ") and (" + b + ")";
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] cols, String where, String[] args, String order) {
            String[] t = tableOf(uri);
            if (cols != null && cols.length == 1 && cols[0].equals("_count")) {
                return db.rawQuery("select count(*) as _count from " + t[0], null);
            }
            return db.query(t[0], cols, and(t[1], where), args, null, null, order == null ? null : order.replace("COLLATE LOCALIZED", ""));
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            String table = tableOf(uri)[0].equals("raw_contacts") ? "raw_contacts" : "data";
            long id = db.insert(table, null, values);
            if (table.equals("raw_contacts")) {
                db.execSQL("update raw_contacts set contact_id = _id where _id = ?", new Object[] {id});
            }
            return android.content.ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(android.net.Uri uri, String where, String[] args) {
            String table = tableOf(uri)[0].equals("raw_contacts") || tableOf(uri)[0].equals("contacts") ? "raw_contacts" : "data";
            return db.delete(table, where, args);
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String where, String[] args) {
            return db.update(tableOf(uri)[0].equals("raw_contacts") ? "raw_contacts" : "data", v, where, args);
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }
    }

    @Test
    public void contactsAreBackedUpToTheCloud() throws Exception {
        Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
        ContactsStore.add("Li Lei", "13800000001");
        ContactsStore.add("Han Mei", "13800000002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        EntryActivity home = openHome();
        home.findViewById(R.id.btnAddressSync).performClick();
        final com.galnovik.android.melridex.activity.ContactsActivity contacts = open(home, com.galnovik.android.melridex.activity.ContactsActivity.class);
        await(() -> ((TextView) contacts.findViewById(R.id.local_contacts_count)).getText().toString().startsWith("2"));
        contacts.findViewById(R.id.contact_sync).performClick();
        awaitToast("\u540c\u6b65\u6210\u529f");
        java.util.List<String> cards = new java.util.ArrayList<String>();
        for (com.melridex.client.model.LContact c : MelridexContext.mApi.contacts2Download(0, 0).contents) {
            cards.add(c.vcard.replaceAll("(?s).*FN:([^\r\n]*).*TEL;CELL:(\\d+).*", "$1 $2"));
        }
        java.util.Collections.sort(cards);
        assertEquals("[Han Mei 13800000002, Li Lei 13800000001]", cards.toString());
    }

    @Test
    public void contactsRestoredFromABackupReturnToThePhone() throws Exception {
        Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
        ContactsStore.add("Li Lei", "13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        EntryActivity home = openHome();
        home.findViewById(R.id.btnAddressSync).performClick();
        org.robolectric.android.controller.ActivityController<com.galnovik.android.melridex.activity.ContactsActivity> screen =
                Robolectric.buildActivity(com.galnovik.android.melridex.activity.ContactsActivity.class, next(home, com.galnovik.android.melridex.activity.ContactsActivity.class)).setup();
        final com.galnovik.android.melridex.activity.ContactsActivity contacts = screen.get();
        await(() -> ((TextView) contacts.findViewById(R.id.local_contacts_count)).getText().toString().startsWith("1"));
        contacts.findViewById(R.id.contact_sync).performClick();
        awaitToast("\u540c\u6b65\u6210\u529f");
        // The phone loses its contacts; the history screen, from the contacts menu, restores the backup.
        ContactsStore.db.execSQL("delete from data");
        ContactsStore.db.execSQL("delete from raw_contacts");
        ((com.galnovik.android.melridex.widget.HeadBar) contacts.findViewById(R.id.lw_headbar)).getBtnRight().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wayBack).performClick();
        final com.galnovik.android.melridex.activity.WayBackActivity history = open(contacts, com.galnovik.android.melridex.activity.WayBackActivity.class);
        await(() -> history.getAdapter().getCount() == 2);
        android.widget.ListView rows = ((com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView) history.findViewById(R.id.lw_activity_way_bak_list)).getRefreshableView();
        shadowOf(rows).populateItems();
        rows.getChildAt(rows.getHeaderViewsCount() + 1).findViewById(R.id.lw_way_back_reback_btn).performClick();
        awaitToast("\u8fd8\u539f\u5230\u6307\u5b9a\u7248\u672c\u6210\u529f");
        android.database.Cursor c = ContactsStore.db.rawQuery("select display_name, data1 from data_all where mimetype = 'vnd.android.cursor.item/phone_v2'", null);
        assertTrue(c.moveToFirst());
        assertEquals("Li Lei 13800000001", c.getString(0) + " " + c.getString(1));
        assertEquals(1, c.getCount());
        c.close();

        // Back on the contacts screen, a contact added on the phone only is overwritten by the cloud's
        // ("cover the phone" in the menu, confirmed).
        screen.pause().resume();
        ContactsStore.add("Han Mei", "13800000002");
        ((com.galnovik.android.melridex.widget.HeadBar) contacts.findViewById(R.id.lw_headbar)).getBtnRight().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.coverPhone).performClick();
        org.robolectric.shadows.ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lw_btn_ok).performClick();
        awaitToast("\u540c\u6b65\u6210\u529f");
        c = ContactsStore.db.rawQuery("select display_name from contacts", null);
        java.util.List<String> names = new java.util.ArrayList<String>();
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        assertEquals("[Li Lei]", names.toString());
    }

    @Test
    public void devLaunchersOpenTheModuleForTheirTestUsers() {
        // Declared in the manifest; nothing in the app starts them.
        com.galnovik.android.melridex.LwActivityMainActivity lw = Robolectric.buildActivity(com.galnovik.android.melridex.LwActivityMainActivity.class).setup().get();
        lw.findViewById(R.id.lw_button_test11).performClick();
        assertEquals("testuser12", next(lw, EntryActivity.class).getStringExtra("userid"));
        com.galnovik.android.melridex.activity.test.ActivityMainActivity dev = Robolectric.buildActivity(com.galnovik.android.melridex.activity.test.ActivityMainActivity.class).setup().get();
        dev.findViewById(R.id.lw_button_test2).performClick();
        assertEquals("e04ea09e-75dd-494d-bce1-eda1a6e9c760", next(dev, com.galnovik.android.melridex.activity.ContactsActivity.class).getStringExtra("userid"));
    }

    @Test
    public void albumChooserCountsTheAlbumsTapped() {
        // Declared in the manifest; nothing in the module starts it.
        com.galnovik.android.melridex.activity.PhotoBackupChooseActivity choose = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.PhotoBackupChooseActivity.class).setup().get();
        android.widget.GridView albums = (android.widget.GridView) choose.findViewById(R.id.gv);
        shadowOf(albums).populateItems();
        shadowOf(albums).performItemClick(0);
        shadowOf(albums).performItemClick(3);
        shadowOf(albums).performItemClick(0);
        assertEquals("\u5df2\u9009\u62e9\uff081\uff09\u76f8\u518c", ((TextView) choose.findViewById(R.id.tvSelectedPhoto)).getText().toString());
        assertEquals(View.VISIBLE, choose.findViewById(R.id.bottom).getVisibility());
    }

    /** Chooses the one folder the album picker lists, the way its grid and buttons do. */
    private static void chooseFolder(android.app.Activity screen) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = nextForResult(screen, com.galnovik.android.melridex.activity.GridViewFolderActivity.class);
        com.galnovik.android.melridex.activity.GridViewFolderActivity picker = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.GridViewFolderActivity.class, pick.intent).setup().get();
        android.widget.GridView grid = (android.widget.GridView) picker.findViewById(R.id.view_photos);
        assertEquals(1, grid.getAdapter().getCount());
        picker.onItemClick(grid, null, 0, 0);
        picker.findViewById(R.id.bt_cancel).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void photosAndVideosOfTheChosenFoldersAreBackedUpOnceAutoBackupIsOn() throws Exception {
        Robolectric.setupContentProvider(MediaStore.class, "media");
        // The phone is on Wi-Fi (the backups' default is Wi-Fi only).
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        EntryActivity home = openHome();
        java.io.File album = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM");
        album.mkdirs();
        java.nio.file.Files.write(new java.io.File(album, "beach.jpg").toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        MediaStore.scan(album, "images");
        home.findViewById(R.id.btnPhotoSync).performClick();
        com.galnovik.android.melridex.activity.PhotoBackupActivity photos = open(home, com.galnovik.android.melridex.activity.PhotoBackupActivity.class);
        // Auto backup on shows the album choice; the chosen album is backed up.
        photos.findViewById(R.id.switchAutobackup).performClick();
        photos.findViewById(R.id.btnChoosePhoto).performClick();
        chooseFolder(photos);
        await(() -> find("/", "beach.jpg") != null);
        assertTrue(find("/", "beach.jpg").endsWith("/DCIM/beach.jpg"));
        // The backup screen's grid shows it, and a tap previews it.
        final android.widget.GridView grid = photos.findViewById(R.id.lw_photo_backup_gridview);
        await(() -> ((com.galnovik.android.melridex.adapter.PhotoBackUpImageAdapter) grid.getAdapter()).getList().size() == 1);
        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(0);
        Intent preview = next(photos, com.galnovik.android.melridex.activity.CloudFileDetailActivity.class);
        assertEquals("beach.jpg", ((Details) ((java.util.List<?>) preview.getSerializableExtra("files")).get(0)).getName());
        // The backed-up photos screen lists it.
        photos.findViewById(R.id.lw_btn_view_videos).performClick();
        final com.galnovik.android.melridex.activity.BackupViewActivity backedUp = open(photos, com.galnovik.android.melridex.activity.BackupViewActivity.class);
        await(() -> backedUp.getAdapter().getCount() == 1);
        assertEquals("beach.jpg", ((Details) backedUp.getAdapter().getItem(0)).getName());

        // Videos: the same from the video backup screen.
        java.io.File movies = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        java.nio.file.Files.write(new java.io.File(movies, "party.mp4").toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        MediaStore.scan(movies, "video");
        home.findViewById(R.id.btnVideoSync).performClick();
        com.galnovik.android.melridex.activity.VideoBackUpActivity videos = open(home, com.galnovik.android.melridex.activity.VideoBackUpActivity.class);
        videos.findViewById(R.id.switchAutobackup).performClick();
        videos.findViewById(R.id.btnChoosePhoto).performClick();
        chooseFolder(videos);
        await(() -> find("/", "party.mp4") != null);
    }

    @Test
    public void videoBackupSetOffWifiOnlyBacksUpOnMobileDataWhenTheDriveOpensAgain() throws Exception {
        Robolectric.setupContentProvider(MediaStore.class, "media");
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
        EntryActivity home = openHome();
        java.io.File movies = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        java.nio.file.Files.write(new java.io.File(movies, "trip.mp4").toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        MediaStore.scan(movies, "video");
        home.findViewById(R.id.btnVideoSync).performClick();
        com.galnovik.android.melridex.activity.VideoBackUpActivity videos = open(home, com.galnovik.android.melridex.activity.VideoBackUpActivity.class);
        // The folder, then auto backup on (still Wi-Fi only, so nothing goes on mobile data), then Wi-Fi only off.
        videos.findViewById(R.id.btnChoosePhoto).performClick();
        chooseFolder(videos);
        videos.findViewById(R.id.switchAutobackup).performClick();
        videos.findViewById(R.id.switchAutobackupMode).performClick();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(find("/", "trip.mp4") == null);
        // The drive is opened again: the stored settings back the video up on mobile data.
        openHome();
        await(() -> find("/", "trip.mp4") != null);
    }

    @Test
    public void contactHistoryThatCannotBeFetchedLeavesTheHistoryScreenOpen() throws Exception {
        Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        EntryActivity home = openHome();
        home.findViewById(R.id.btnAddressSync).performClick();
        com.galnovik.android.melridex.activity.ContactsActivity contacts = open(home, com.galnovik.android.melridex.activity.ContactsActivity.class);
        // The cloud is out of reach when the history screen (from the contacts menu) asks for it.
        CloudServer.stop();
        ((com.galnovik.android.melridex.widget.HeadBar) contacts.findViewById(R.id.lw_headbar)).getBtnRight().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wayBack).performClick();
        org.robolectric.android.controller.ActivityController<com.galnovik.android.melridex.activity.WayBackActivity> screen = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.WayBackActivity.class, next(contacts, com.galnovik.android.melridex.activity.WayBackActivity.class)).setup();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(!screen.get().isFinishing() && screen.get().getAdapter().getCount() == 0);
        // The user leaves the history screen.
        screen.pause().stop().destroy();
    }

    @Test
    public void fileLargerThanOneBlockIsUploadedBlockByBlock() throws Exception {
        EntryActivity home = openHome();
        java.io.File root = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.galnovik.android.melridex.activity.FileBrowserActivity.class, "ROOT_FILE");
        root.mkdirs();
        // The server asks for 1 MB blocks and answers each with the bytes it holds so far.
        java.nio.file.Files.write(new java.io.File(root, "scan.pdf").toPath(), new byte[2600000]);
        final CloudFileActivity drive = openDrive(home);
        uploadMenu(R.id.btnUploadAll);
        Intent pick = startedByDrive(drive, com.galnovik.android.melridex.activity.FileBrowserActivity.class);
        com.galnovik.android.melridex.activity.FileBrowserActivity browser = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.FileBrowserActivity.class, pick).setup().get();
        android.widget.ListView rows = browser.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("scan.pdf".equals(((Details) rows.getAdapter().getItem(i)).getName())) {
                shadowOf(rows).performItemClick(i);
            }
        }
        browser.findViewById(R.id.bt_cancel).performClick();
        shadowOf(starter).receiveResult(pick, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        await(() -> names("/").contains("scan.pdf"));
    }

    @Test
    public void upRowOfTheDeviceFileBrowserGoesBackToTheParentFolder() throws Exception {
        java.io.File root = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.galnovik.android.melridex.activity.FileBrowserActivity.class, "ROOT_FILE");
        new java.io.File(root, "Download").mkdirs();
        final CloudFileActivity drive = openDrive(openHome());
        uploadMenu(R.id.btnUploadAll);
        com.galnovik.android.melridex.activity.FileBrowserActivity browser = Robolectric.buildActivity(
                com.galnovik.android.melridex.activity.FileBrowserActivity.class,
                startedByDrive(drive, com.galnovik.android.melridex.activity.FileBrowserActivity.class)).setup().get();
        android.widget.ListView rows = browser.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("Download".equals(((Details) rows.getAdapter().getItem(i)).getName())) {
                shadowOf(rows).performItemClick(i);
                break;
            }
        }
        assertTrue(browser.getTitle().toString().startsWith(new java.io.File(root, "Download").getAbsolutePath()));
        // The first row leads up one level, back to the folder the browser opened on.
        shadowOf(rows).performItemClick(0);
        assertTrue(browser.getTitle().toString().startsWith(root.getAbsolutePath() + " ::"));
    }

    @Test
    public void aRestoreWhoseBackupCannotBeFetchedIsReportedAsFailed() throws Exception {
        // A history screen an earlier case left open was closed: its onDestroy releases the contacts operations.
        com.galnovik.android.melridex.operate.factory.ContactsOperateFactory.getInstance().destory();
        Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
        ContactsStore.add("Li Lei", "13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        EntryActivity home = openHome();
        home.findViewById(R.id.btnAddressSync).performClick();
        final com.galnovik.android.melridex.activity.ContactsActivity contacts = open(home, com.galnovik.android.melridex.activity.ContactsActivity.class);
        await(() -> ((TextView) contacts.findViewById(R.id.local_contacts_count)).getText().toString().startsWith("1"));
        contacts.findViewById(R.id.contact_sync).performClick();
        awaitToast("\u540c\u6b65\u6210\u529f");
        ((com.galnovik.android.melridex.widget.HeadBar) contacts.findViewById(R.id.lw_headbar)).getBtnRight().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wayBack).performClick();
        final com.galnovik.android.melridex.activity.WayBackActivity history = open(contacts, com.galnovik.android.melridex.activity.WayBackActivity.class);
        await(() -> history.getAdapter().getCount() == 2);
        // The connection to the server is lost before the backup is fetched.
        CloudServer.stop();
        android.widget.ListView rows = ((com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView) history.findViewById(R.id.lw_activity_way_bak_list)).getRefreshableView();
        shadowOf(rows).populateItems();
        rows.getChildAt(rows.getHeaderViewsCount() + 1).findViewById(R.id.lw_way_back_reback_btn).performClick();
        awaitToast("\u8fd8\u539f\u5230\u6307\u5b9a\u7248\u672c\u5931\u8d25");
    }

    /** The cloud path of a file of that name, searched from a folder down. */
    private static String find(String folder, String name) throws Exception {
        for (com.melridex.client.MelridexAPI.Entry e : MelridexContext.mApi.metadata(folder, 1000, null, true, null).contents) {
            if (e.isDir) {
                String inside = find(e.path, name);
                if (inside != null) {
                    return inside;
                }
            } else if (name.equals(e.fileName())) {
                return e.path;
            }
        }
        return null;
    }

    /** A button of the first row of the drive list. */
    private static View rowButton(CloudFileActivity drive, int id) {
        return rowButton(drive, 0, id);
    }

    private static View rowButton(CloudFileActivity drive, int row, int id) {
        android.widget.ListView list = drive.lv.getRefreshableView();
        shadowOf(list).populateItems();
        return list.getChildAt(list.getHeaderViewsCount() + row).findViewById(id);
    }

    /** Opens the screen that from started next. */
    static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
    }

    /** The tab screen's upload menu (Robolectric runs no tabs of a tab host, so it is shown directly), with one button pressed. */
    private void uploadMenu(int button) {
        ((com.galnovik.android.melridex.operate.upload.UploadDialog) org.robolectric.util.ReflectionHelpers.getField(tabs, "uploadDialog")).show();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    /** Which screen started the last screen startedByDrive found: the file tab or the tab screen around it. */
    private android.app.Activity starter;

    /** Waits for the file tab, or the tab screen around it, to start that screen (for a result or not). */
    private Intent startedByDrive(CloudFileActivity drive, Class<?> screen) throws Exception {
        for (int i = 0; i < 500; i++) {
            for (android.app.Activity from : new android.app.Activity[] {drive, tabs}) {
                org.robolectric.shadows.ShadowActivity.IntentForResult forResult = nextForResult(from, screen);
                Intent started = forResult != null ? forResult.intent : next(from, screen);
                if (started != null) {
                    starter = from;
                    return started;
                }
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("not started: " + screen.getName());
    }

    private static int rowOf(CloudFileActivity drive, String name) {
        for (int i = 0; i < drive.getAdapter().getCount(); i++) {
            if (name.equals(((Details) drive.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
