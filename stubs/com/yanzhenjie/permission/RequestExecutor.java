// Stand-in for AndPermission 2.x's RequestExecutor (see AndPermission): execute() goes on with the
// request, cancel() ends it as denied.
package com.yanzhenjie.permission;

public interface RequestExecutor {
    void execute();

    void cancel();
}
