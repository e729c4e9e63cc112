/*
 * The application class runs MultiDex setup through its superclass. After super.onCreate it uses
 * reflection on platform internals to stop the warning dialog about hidden API use.
 */
package com.gardetia.liteav;

import android.support.multidex.MultiDexApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TRTCApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        // super.onCreate runs first so the MultiDex application setup finishes before the
        // reflection below.
        super.onCreate();
        // 关闭隐藏 API 的警告弹窗
        closeAndroidPDialog();
    }

    /**
     * 通过反射关闭隐藏 API 的警告弹窗
     */
    private void closeAndroidPDialog(){
        // This block only looks up a non-public constructor and makes it accessible; nothing is
        // constructed with it.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A separate try means a failure in the first block still lets this one run.
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Marking the warning as already shown on the current ActivityThread is what stops the
            // hidden API dialog from appearing.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
