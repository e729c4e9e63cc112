/* Stand-in for the Baidu map SDK's start-up call (vendor SDK): nothing to set up. */
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
