package com.garneren.lib.log.interceptor;

import com.garneren.lib.log.LogItem;

/** Sees each log before it is printed; returning null drops it. */
public interface Interceptor {
    LogItem intercept(LogItem log);
}
