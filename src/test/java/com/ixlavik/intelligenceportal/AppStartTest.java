package com.ixlavik.intelligenceportal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.Replacements;

/**
 * Starts the app as the manifest joins it (Application, then every server replacement, then the launcher)
 * and follows the screens it opens, printing each screen and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The later test classes start the servers they use as they need them: this class leaves none running. */
    @AfterClass
    public static void stopTheReplacements() throws Exception {
        stubserver.paycode.PayCodeServer.stop();
        stubserver.wallet.CashierServer.stop();
        stubserver.wallet.WalletServer.stop();
        stubserver.wallet.MqBroker.stop();
        stubserver.identity.LiveBodyServer.stop();
        stubserver.identity.CertServer.stop();
        stubserver.identity.AuthServer.stop();
        stubserver.cloud.CloudServer.stop();
    }

    @Test
    public void startsTheManifestLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Replacements.start(app);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            System.out.println("No launcher activity in the manifest.");
            return;
        }
        intent.setClassName(app, found.get(0).activityInfo.name);
        for (int hop = 0; hop < 4 && intent != null; hop++) {
            String name = intent.getComponent().getClassName();
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            System.out.println("Screen: " + name);
            intent = null;
            for (int i = 0; i < 150 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null && (intent.getComponent() == null
                        || intent.getComponent().getClassName().startsWith("com.yanzhenjie.permission"))) {
                    intent = null; // an outside app's or the permission library's screen: not followed
                }
                Thread.sleep(20);
            }
            print(activity.getWindow().getDecorView());
        }
    }

    /**
     * After the start, the cloud drive that a user signed in with his password opens from the app finds its server
     * and takes the session of his sign-in (not the guest's): it shows the user's quota.
     */
    @Test
    public void theCloudDriveOpenedAfterTheStartFindsItsServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Replacements.start(app);
        // a first run: the guide's last page enters as a guest, with the guest's placeholder session
        Robolectric.buildActivity(com.ixlavik.intelligenceportal_extends.LeaderLoginPreActivity.class).setup();
        Activity guide = Robolectric.buildActivity(com.ixlavik.intelligenceportal_extends.LeaderGuideActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.start_taste).performClick();
        Activity login = Robolectric.buildActivity(com.ixlavik.intelligenceportal.activity.login.LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_name)).setText("13800000001");
        ((TextView) login.findViewById(R.id.edit_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        // the module list the dispatcher reads (the application's own map may still hold an earlier list)
        await(() -> "u1001".equals(IpApplication.getInstance().getUserId_2())
                && com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().moduleState.entries.containsKey("wosmyx"));
        // the "my" page's network-disk tile: the module wosmyx of the list the sign-in loaded
        BaseActivity my = Robolectric.buildActivity(BaseActivity.class).setup().get();
        com.ixlavik.intelligenceportal.utils.push.ModuleNavigator.getInstance().openModule(my, "wosmyx", R.id.newmy_networkdisklayout);
        com.galnovik.android.melridex.CloudScreensTest.showsQuota(my, "10.00 GB");
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // the screens post their requests delayed
            Thread.sleep(20);
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
