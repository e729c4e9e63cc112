package com.garneren.lib.log.formatter.message.object;

import com.garneren.lib.log.formatter.Formatter;

/** Formats an object of a given class for a log. */
public interface ObjectFormatter<T> extends Formatter<T> {
}
