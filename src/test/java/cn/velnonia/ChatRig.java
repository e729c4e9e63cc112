package cn.velnonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import cn.velnonia.app.GpApplication;
import cn.velnonia.mars.CoreService;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.NotifyReceiver;
import cn.velnonia.mars.NotifyServiceProxy;
import cn.velnonia.data.var.BroadListener;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxActivity;

import com.ixlavik.intelligenceportal_demo.NewMainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.chat.ImServer;
import stubserver.chathttp.ChatHttpServer;

/**
 * What the chat module keeps for the life of its process (the Mars service and its proxy, the
 * notify service, the data savers, the databases) lives as long as the test JVM: the IM and file
 * servers start once, the module's services are made and bound once, and each test starts the
 * module on its own Application as the app does and logs on with its own account.
 */
public final class ChatRig {

    public static ImServer im;
    public static ChatHttpServer files;
    private static CoreService core;
    private static NotifyReceiver.NotifyService notify;
    /** The app's homes a test opened, closed with its log-out. */
    private static final List<ActivityController<NewMainActivity>> homes = new ArrayList<>();

    private ChatRig() {
    }

    /** Idles the main looper until done holds (about ten seconds at most). */
    public static void await(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out: " + what);
    }

    /** Waits for the app to start this screen (earlier starts passed over); returns its intent. */
    public static Intent started(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(screen.getSimpleName() + " started", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static GpApplication start(Application app, String mainClass) throws IOException {
        if (im == null) {
            im = ImServer.start(Integer.parseInt(app.getString(R.string.gp_im_long_port)),
                    Integer.parseInt(app.getString(R.string.gp_im_short_port)));
            files = ChatHttpServer.start(Integer.parseInt(app.getString(R.string.gp_http_base).replaceAll(".*:", ""))).attach(im);
        }
        // Robolectric binds no service by itself: hand it the manifest's services, made once like
        // the process's own
        if (core == null) {
            core = Robolectric.buildService(CoreService.class).create().get();
            notify = Robolectric.buildService(NotifyReceiver.NotifyService.class).create().get();
        }
        bind(app, CoreService.class, core);
        bind(app, NotifyReceiver.NotifyService.class, notify);
        // the module's proxies bind with the Application they were made with, once per process;
        // each test has an Application of its own, so they are made again on this one
        MarsServiceProxy.inst = null;
        // the notify proxy stays the process's one, as in the app: it is bound to the one notify
        // service above, and its worker reads inst on every pass
        GpApplication gp = GpApplication.getInstance();
        // so are its writer threads, which keep the DAOs of the Application they started with:
        // stopped, they are started again on this one
        gp.stopDataSaver();
        gp.stopMessageSaver();
        for (String saver : new String[] {"dataSaver", "messageSaver"}) {
            try {
                java.lang.reflect.Field f = GpApplication.class.getDeclaredField(saver);
                f.setAccessible(true);
                f.set(gp, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        gp.onCreate(app, mainClass, "0");
        return gp;
    }

    /**
     * A test's chat session as a rule: the module started on the test's Application with its home
     * screen as the main class, and logged out after the test.
     */
    public static ExternalResource session() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                start(RuntimeEnvironment.getApplication(), RtxActivity.class.getName());
            }

            @Override
            protected void after() {
                try {
                    logOut();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
    }

    /**
     * Signs a seed user in on the app's login screen and opens the app's home, which logs a verified
     * user on (GzqInterface.gzqMainActivityOnCreate); waits for that log on.
     */
    public static ActivityController<NewMainActivity> home(String name, String password) throws Exception {
        stubserver.portal.PortalServer.start(com.ixlavik.intelligenceportal.common.AppConstants.storagePath);
        com.ixlavik.intelligenceportal.activity.login.AccountTest.signIn(name, password);
        return openHome(null);
    }

    /** Opens the app's home for the user signed in (with the intent that starts it, if any), and waits until it has logged him on. */
    public static ActivityController<NewMainActivity> openHome(Intent launch) throws InterruptedException {
        ActivityController<NewMainActivity> home = Robolectric.buildActivity(NewMainActivity.class, launch).setup();
        homes.add(home);
        awaitLoggedOn();
        return home;
    }

    /** Logs on as the portal does (GzqInterface: GpApplication.LogOn), waiting for its success. */
    public static GpApplication logOn(String login) throws InterruptedException {
        GpApplication gp = GpApplication.getInstance();
        java.util.concurrent.atomic.AtomicBoolean on = new java.util.concurrent.atomic.AtomicBoolean();
        gp.LogOn(login, "YOUR_PASSWORD", "device-" + login, "token", new BroadListener() {
            @Override
            public void onSuccess() {
                on.set(true);
            }

            @Override
            public void onFailure() {
            }
        });
        await("log on", on::get);
        awaitLoggedOn();
        return gp;
    }

    /**
     * Waits until the module is logged on and its notify service listens to the server's pushes
     * again (it registers after the log on's answer; a push before that is not taken).
     */
    public static void awaitLoggedOn() throws InterruptedException {
        GpApplication gp = GpApplication.getInstance();
        await("pushes taken", () -> gp.selfInfo.isLogin() && pushesTaken());
    }

    /** Whether the notify service is registered for the server's pushes (10001). */
    private static boolean pushesTaken() {
        return ((java.util.Map<?, ?>) field(MarsServiceProxy.class, null, "pushMessageHandlers")).containsKey(10001);
    }

    /**
     * Whether a task is still on its way: queued at the module's proxy, running in the Mars
     * replacement, or a notify-service request not yet taken.
     */
    private static boolean tasksPending() {
        return !((java.util.Collection<?>) field(MarsServiceProxy.class, MarsServiceProxy.inst, "queue")).isEmpty()
                || !((java.util.Map<?, ?>) field(com.tencent.mars.stn.StnLogic.class, null, "tasks")).isEmpty()
                || !((java.util.Collection<?>) field(NotifyServiceProxy.class, NotifyServiceProxy.inst, "queue")).isEmpty();
    }

    private static Object field(Class<?> cls, Object owner, String name) {
        try {
            java.lang.reflect.Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The module's log-out (GpApplication.LogOut), waiting until the IM server has taken it: its
     * Logout task goes out on the shared long link after the call returns, and must not reach the
     * server after the next log on (the server takes a log-out on the link for whoever logged
     * on there last). The task's end unbinds the notify service from the pushes, so that is
     * waited for too: a late unbind would take the next log on's pushes away. Both hold also
     * when nobody was logged on, as after a test that logged out itself.
     */
    public static void logOut() throws InterruptedException {
        for (ActivityController<NewMainActivity> home : homes) {
            home.pause().stop().destroy();
        }
        if (!homes.isEmpty()) { // the uses the app logged (the shared log) are not uploaded in a later test's time
            com.ixlavik.intelligenceportal_extends.recorddb.RecordManager log =
                    com.ixlavik.intelligenceportal_extends.recorddb.RecordManager.getInstance(RuntimeEnvironment.getApplication());
            for (List<com.ixlavik.intelligenceportal_extends.recorddb.RecordEntity> rows; !(rows = log.queryRecord()).isEmpty(); ) {
                log.deleteRecord(rows);
            }
        }
        homes.clear();
        GpApplication gp = GpApplication.getInstance();
        String id = gp.selfInfo.getId();
        gp.LogOut();
        for (int i = 0; i < 500 && ((id != null && im.loggedOn(id)) || pushesTaken() || tasksPending()); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void bind(Application app, Class<?> cls, Service service) {
        Intent intent = new Intent().setClassName(app.getPackageName(), cls.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
    }
}
