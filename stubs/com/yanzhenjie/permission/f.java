/* Stand-in (see AndPermission): the library's obfuscated name for Rationale. */
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

public interface f {
    void showRationale(Context context, List<String> permissions, h executor);
}
