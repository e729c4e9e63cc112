package com.garneren.lib.log.printer;

/** Where formatted logs go. */
public interface Printer {
    void println(int level, String tag, String msg);
}
