/* Stand-in (see AndPermission): goes on with a request (b is the library's obfuscated name of execute), or cancels it. */
package com.yanzhenjie.permission;

public interface RequestExecutor {
    void execute();

    void cancel();

    void b();
}
