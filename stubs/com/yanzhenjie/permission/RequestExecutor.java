/* Stand-in (see AndPermission): goes on with a request, or cancels it. */
package com.yanzhenjie.permission;

public interface RequestExecutor {
    void execute();

    void cancel();
}
