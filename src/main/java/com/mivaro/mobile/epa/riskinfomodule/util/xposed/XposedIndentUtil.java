/*
 * Combines three Xposed checks: the installer flag from XposedAppScanner, a scan of the current
 * call stack, and a native check that runs only if the xposedUtil library loaded. isXposedDetected
 * runs them in that order and returns at the first positive result.
 */
package com.mivaro.mobile.epa.riskinfomodule.util.xposed;

import android.content.Context;

import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.riskinfomodule.util.DeviceInfo;
import com.mivaro.mobile.epa.riskinfomodule.util.c.ShellUtil;

public class XposedIndentUtil {

    /**
     * Set only by the static initializer after the native library loads; while it is false, the
     * native check is skipped.
     */
    static boolean libraryLoaded;

    static {
        try {
            System.loadLibrary("xposedUtil");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            StringBuilder builder = new StringBuilder();
            builder.append(e.getMessage()).append(". Load so failed. Arch:").append(DeviceInfo.getCpuModelName());
        }
    }

    /**
     * @param context
     * @return true if any of the Xposed checks succeeds.
     */
    public static boolean isXposedDetected(Context context) {
        boolean error = false;
        error = error | checkXposedInstaller(context);
        // Each early return skips the remaining checks once one is positive, so the native check
        // runs only when both Java checks are negative.
        if (error) {
            return true;
        }
        error = error | checkXposedStack();
        if (error) {
            return true;
        }
        error = error | checkProcMaps();
        return error;
    }

    /**
     * @param context
     * @return true if xposed installer was found by the package scan.
     */
    private static boolean checkXposedInstaller(Context context) {
        return XposedAppScanner.isXposedInstallerFound();
    }

    /**
     * When Xposed is installed, Exception's stack will contain
     * de.robv.android.xposed.XposedBridge.
     */
    private static boolean checkXposedStack() {
        try {
            // Throwing and catching a local exception captures the current thread's stack. A frame
            // from XposedBridge is taken as a sign that a hooked call chain led here.
            throw new Exception("custom");
        } catch (Exception e) {
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                if ("de.robv.android.xposed.XposedBridge".equals(stackTraceElement.getClassName())) {
                    LogUtils.w("XposedIndentUtil-", "xposed method:" + stackTraceElement.getMethodName());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 通过 native 方法检查 /proc/self/maps
     */
    private static boolean checkProcMaps() {
        String maps = "/proc/self/maps";
        ShellUtil.runShellCommand(maps);
        try {
            if (!libraryLoaded) {
                return false;
            }
            // Only a native result of exactly 1 counts as detected.
            if (1 == natvieProcMapCheck()) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return false;
    }

    public static native int natvieProcMapCheck();
}
