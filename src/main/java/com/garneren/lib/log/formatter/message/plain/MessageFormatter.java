package com.garneren.lib.log.formatter.message.plain;

import com.garneren.lib.log.formatter.Formatter;

/** Formats a plain message. */
public interface MessageFormatter extends Formatter<String> {
}
