/* Stand-in (see AndPermission): the library's obfuscated name for Action. */
package com.yanzhenjie.permission;

public interface a_2 extends Action {
}
