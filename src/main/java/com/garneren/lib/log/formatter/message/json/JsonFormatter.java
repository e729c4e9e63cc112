package com.garneren.lib.log.formatter.message.json;

import com.garneren.lib.log.formatter.Formatter;

/** Pretty-prints a JSON text. */
public interface JsonFormatter extends Formatter<String> {
}
