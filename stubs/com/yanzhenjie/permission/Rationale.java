// Stand-in for AndPermission 2.x's Rationale callback (see AndPermission).
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

public interface Rationale {
    void showRationale(Context context, List<String> permissions, RequestExecutor executor);
}
