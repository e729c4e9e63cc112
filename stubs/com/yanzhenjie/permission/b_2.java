/* Stand-in (see AndPermission): the library's obfuscated name for AndPermission. */
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

public class b_2 extends AndPermission {

    public static Options a(Context context) {
        return with(context);
    }

    public static boolean a(Context context, List<String> permissions) {
        return hasAlwaysDeniedPermission(context, permissions);
    }
}
