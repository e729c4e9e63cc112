/*
 * Detects the device ROM by reading system properties through the getprop command. On the first
 * call the probes run in a fixed order and the first non-empty one names the ROM; the name is then
 * cached in a static field. isFlyme compares that cached name, so later calls run no processes.
 */
package com.garneren.lib.base.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Description：查看不同手机系统
 * usage：RomUtils.isFlyme()
 */
public final class RomUtils {

    /**
     * Set only once and never cleared, so the detected name lasts as long as the process.
     */
    private static String romName;
    private static String romVersion;

    /**
     * 是否是魅族手机
     *
     * @return true 或 false
     */
    public static boolean isFlyme() {
        if (romName == null) {
            String str = null;
            // Each branch both stores the property value and tests it; the first non-empty value
            // decides, so a device matching several probes takes the earliest one.
            if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.miui.ui.version.name"))) {
                str = "MIUI";
            } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.emui"))) {
                str = "EMUI";
            } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.opporom"))) {
                str = "OPPO";
            } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.vivo.os.version"))) {
                str = "VIVO";
            } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.smartisan.version"))) {
                str = "SMARTISAN";
            } else {
                // Reached only when all five properties are empty; Flyme is then recognised by a
                // case-insensitive "FLYME" in Build.DISPLAY.
                romVersion = Build.DISPLAY;
                if (romVersion.toUpperCase().contains("FLYME")) {
                    str = "FLYME";
                } else {
                    romVersion = "unknown";
                    // Other ROMs fall back to the upper-cased manufacturer name, which is not
                    // FLYME unless the manufacturer string is exactly that.
                    str = Build.MANUFACTURER.toUpperCase();
                }
            }
            romName = str;
        }
        if (romName.equals("FLYME")) {
            return true;
        }
        return false;
    }


    private static String getSystemProperty(String propName) {
        String line = null;
        BufferedReader input = null;
        Process p = null;
        try {
            // Runs getprop as a child process; an unset property prints an empty line, which
            // isEmpty treats as absent.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first output line is read, and it is null if the process printed nothing.
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                // The child process is destroyed in every case, including after an IOException.
                p.destroy();
            }
        }
        return line;
    }
}
