package com.mivaro.mobile.epa.paypwdmanager.utils;

import com.mivaro.mobile.epa.paypwdmanager.PpmApplication;

public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static String getString(int resId) {
        return PpmApplication.getInstance().getString(resId);
    }
}
