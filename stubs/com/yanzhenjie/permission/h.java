/* Stand-in (see AndPermission): the library's obfuscated name for RequestExecutor (b = execute). */
package com.yanzhenjie.permission;

public interface h {
    void b();

    void cancel();
}
