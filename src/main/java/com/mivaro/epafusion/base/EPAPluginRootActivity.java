/*
 * Root activity that logs each lifecycle step under the concrete class's simple name, resets
 * resources to a default Configuration on creation, and passes touch events to the Tracker before
 * normal dispatch. A WeakHandler created in onCreate forwards each handled message to
 * dispatchMessage. That method is empty here, and subclasses such as EPAPluginBaseActivity
 * override it. The handler holds the activity only weakly, so messages that arrive after the
 * activity is collected are dropped.
 */
package com.mivaro.epafusion.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;

import com.bytedance.applog.tracker.Tracker;
import com.mivaro.mobile.epa.kits.utils.LogUtils;

import java.lang.ref.WeakReference;

public abstract class EPAPluginRootActivity extends Activity {


    /**
     * Read once at construction, so every log line names the subclass rather than this base.
     */
    private String className = getClass().getSimpleName();


    /**
     * Always this activity; subclasses pass it wherever an Activity is needed.
     */
    public Activity hostActivity = this;


    /**
     * Null until onCreate runs, so messages can only be posted after creation.
     */
    protected Handler handler;

    @Override
    protected void finalize() throws Throwable {
        LogUtils.i("main", String.format("finalize %s", className));
        super.finalize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("main", String.format("onCreate %s", className));
        handler = new WeakHandler(this);
        // Android requires requestWindowFeature before any content is set, so it stays in onCreate
        // ahead of subclass layout code.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 重置为默认配置
        Resources resources = getResources();
        // setToDefaults replaces the current configuration values, so for example the font scale
        // goes back to 1 regardless of the system setting.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("main", String.format("onDestroy %s", className));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.i("main", String.format("onNewIntent %s", className));
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i("main", String.format("onPause %s", className));
    }

    @Override
    public void onRestart() {
        super.onRestart();
        LogUtils.i("main", String.format("onRestart %s", className));
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("main", String.format("onResume %s", className));
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.i("main", String.format("onStart %s", className));
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.i("main", String.format("onStop %s", className));
    }

    public void dispatchMessage(Message msg) {

    }

    static class WeakHandler extends Handler {
        WeakReference<EPAPluginRootActivity> activityRef;

        WeakHandler(EPAPluginRootActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final EPAPluginRootActivity activity = activityRef.get();

            // The reference is null once the activity has been collected, and the message is then
            // ignored.
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The Tracker sees every event first; the return value comes only from the normal
        // dispatch.
        Tracker.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
