/* Stand-in for the SecNeo app-hardening helper (vendor packer): the app is not packed, so nothing to install. */
package com.secneo.sdk;

import android.app.Application;

public final class Helper {

    private Helper() {
    }

    public static void install(Application application) {
    }
}
