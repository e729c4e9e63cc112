package com.mivaro.mobile.epa.paypwdmanager;

import android.app.Application;

import com.mivaro.mobile.epa.kits.EpaKitsApplication;

/**
 * The application the pay-password manager runs in: the one the SDK kits were given.
 */
public final class PpmApplication {

    private PpmApplication() {
    }

    public static Application getInstance() {
        return EpaKitsApplication.getInstance();
    }
}
