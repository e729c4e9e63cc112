package com.garneren.lib.log.formatter.border;

import com.garneren.lib.log.formatter.Formatter;

/** Joins the thread, stack and message parts of a log inside a border. */
public interface BorderFormatter extends Formatter<String[]> {
}
