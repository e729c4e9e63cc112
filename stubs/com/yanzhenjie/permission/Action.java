/* Stand-in (see AndPermission): called with the permissions a request granted or was refused. */
package com.yanzhenjie.permission;

import java.util.List;

public interface Action {
    void onAction(List<String> permissions);
}
