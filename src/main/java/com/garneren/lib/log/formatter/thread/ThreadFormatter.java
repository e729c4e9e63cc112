package com.garneren.lib.log.formatter.thread;

import com.garneren.lib.log.formatter.Formatter;

/** Formats the thread a log comes from. */
public interface ThreadFormatter extends Formatter<Thread> {
}
