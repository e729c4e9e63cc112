package com.ixlavik.intelligenceportal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixlavik.intelligenceportal.activity.dialog.PrivacyDialogActivity;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_extends.LeaderGuideActivity;
import com.ixlavik.intelligenceportal_extends.VerifyTypeActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Replacements;

/**
 * The walk from the start on a phone of 360 x 740 dp, by touch only: the guide, the home and its tabs, the "my" tab's
 * way to the login, the sign-in, its lock type and the home again. On each screen every shown control the code uses (a view with a
 * click listener, an edit box) must have a size, lie on the screen (or in a parent that scrolls) and take a touch at
 * its centre. (It runs in the suite's shared sandbox, with Robolectric's default graphics: the app loads its native
 * libraries once per JVM, so a second sandbox with native graphics cannot start the app beside the other tests.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PhoneScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> faults = new ArrayList<String>();

    @AfterClass
    public static void stopTheReplacements() throws Exception {
        AppStartTest.stopTheReplacements();
    }

    @Test
    public void everyControlOnTheWayFromTheStartIsReachedByATouch() throws Exception {
        Replacements.start(app);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        launch.setClassName(app, app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
        check(open(launch), "launcher");
        Activity guide = next(LeaderGuideActivity.class);
        ViewPager pages = guide.findViewById(R.id.viewpager);
        for (int page = 0; page < pages.getAdapter().getCount() - 1; page++) {
            check(guide, "guide page " + page);
            swipe(guide, pages);
        }
        check(guide, "guide's last page");
        touch(guide, R.id.start_taste);

        Activity home = next(NewMainActivity.class);
        check(home, "home");
        for (int tab : new int[] {R.id.relateNewWork, R.id.relateNewMaker, R.id.relateNewCity, R.id.relateNewMy}) {
            if (home.findViewById(tab).isShown()) { // the home of a user without the develop flag has no work or maker tab
                touch(home, tab);
                check(home, "home, tab " + name(home.findViewById(tab)));
            }
        }
        touch(home, R.id.newmy_login); // a guest's way to the login

        Activity login = next(LoginActivity.class);
        check(login, "login");
        touch(login, R.id.edit_name);
        type(login, "13800000001");
        touch(login, R.id.edit_password);
        type(login, "abc123");
        touch(login, R.id.btn_login);
        Activity lockType = next(VerifyTypeActivity.class); // a first sign-in is asked for a lock type
        check(lockType, "lock type");
        touch(lockType, R.id.textSkip);
        check(next(NewMainActivity.class), "signed-in home");
        assertEquals("u1001", IpApplication.getInstance().getUserId_2());
        assertEquals("", String.join("\n", faults));
    }

    private Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    /** The screen the app starts next; the privacy notice it may open meanwhile is checked and accepted on the way. */
    private Activity next(Class<? extends Activity> expected) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && !intent.getComponent().getClassName().startsWith("com.yanzhenjie.permission")) {
                Activity activity = open(intent);
                if (!(activity instanceof PrivacyDialogActivity)) {
                    assertEquals(expected, activity.getClass());
                    return activity;
                }
                check(activity, "privacy notice");
                touch(activity, R.id.privacy_accept);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen started after " + expected.getSimpleName());
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the screens post their requests delayed
            Thread.sleep(20);
        }
    }

    private static void touch(Activity activity, int id) throws InterruptedException {
        Thread.sleep(1100); // the screens' guard against repeated taps runs on the wall clock
        View view = activity.findViewById(id);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true); // scrolled to, if need be
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** A finger's swipe from right to left across the pager: its next page. */
    private static void swipe(Activity activity, View pager) throws InterruptedException {
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float y = at[1] + pager.getHeight() / 2f, from = at[0] + pager.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE,
                    from - pager.getWidth() * 0.08f * step, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, from - pager.getWidth() * 0.8f, y, 0));
        for (int frame = 0; frame < 100; frame++) { // the frames that move the pager to its page (nothing draws them here)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        settle();
    }

    /** Keys as a keyboard sends them to the focused edit box. */
    private static void type(Activity activity, String text) {
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            activity.dispatchKeyEvent(key);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void check(Activity activity, String screen) {
        View root = activity.getWindow().getDecorView();
        check(screen, root, root);
    }

    private void check(String screen, View root, View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.hasOnClickListeners() || view instanceof EditText) {
            Rect seen = new Rect();
            boolean whole = view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight();
            View hit = whole ? hit(root, seen.centerX(), seen.centerY()) : null;
            String fault = view.getWidth() == 0 || view.getHeight() == 0 ? "is 0 px"
                    : !whole && !scrolls(view) ? "is off the screen or cut off"
                    : whole && !within(hit, view) ? "takes no touch at its centre (" + (hit == null ? "nothing" : name(hit)) + " does)"
                    : null;
            if (fault != null) {
                faults.add(screen + ": " + name(view) + " " + fault);
                System.out.println("FAULT " + faults.get(faults.size() - 1));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(screen, root, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The view that a touch at (x, y) goes to: the topmost one there that takes touches, as the views hand it down. */
    private static View hit(View view, int x, int y) {
        Rect seen = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(seen) || !seen.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean within(View found, View control) {
        for (View v = found; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == control) {
                return true;
            }
        }
        return false;
    }

    private static boolean scrolls(View view) {
        for (View v = view; v.getParent() instanceof View; ) {
            v = (View) v.getParent();
            if (v.canScrollVertically(1) || v.canScrollVertically(-1) || v.canScrollHorizontally(1) || v.canScrollHorizontally(-1)) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        if (view.getId() > 0) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException noName) {
                // an id made in code
            }
        }
        return view.getClass().getSimpleName() + (view.getParent() instanceof View ? " in " + name((View) view.getParent()) : "");
    }
}
