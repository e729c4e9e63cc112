/*
 * Single no-argument action a caller can run later.
 */
package com.garneren.lib.base;

public interface Callback {
    void invoke();
}
