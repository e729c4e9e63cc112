package com.garneren.lib.log.formatter.stacktrace;

import com.garneren.lib.log.formatter.Formatter;

/** Formats the caller stack of a log. */
public interface StackTraceFormatter extends Formatter<StackTraceElement[]> {
}
