// Stand-in for AndPermission 2.x's Action callback (see AndPermission).
package com.yanzhenjie.permission;

import java.util.List;

public interface Action {
    void onAction(List<String> permissions);
}
