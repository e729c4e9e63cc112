package com.garneren.lib.log;

/** One log on its way to the printer; interceptors may change or drop it. */
public final class LogItem {
    public int level;
    public String tag;
    public String threadInfo;
    public String stackTraceInfo;
    public String msg;

    public LogItem(int level, String tag, String threadInfo, String stackTraceInfo, String msg) {
        this.level = level;
        this.tag = tag;
        this.threadInfo = threadInfo;
        this.stackTraceInfo = stackTraceInfo;
        this.msg = msg;
    }
}
