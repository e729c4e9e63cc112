package com.mivaro.mobile.epa.riskcheckmanager.util;

import com.mivaro.mobile.epa.kits.EpaKitsApplication;

public final class StringResUtil {

    private StringResUtil() {
    }

    public static String getString(int resId) {
        return EpaKitsApplication.getInstance().getString(resId);
    }

    public static String formatString(int resId, Object... args) {
        return EpaKitsApplication.getInstance().getString(resId, args);
    }
}
