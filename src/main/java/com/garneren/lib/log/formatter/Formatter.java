package com.garneren.lib.log.formatter;

/** Turns a value into the text a log line shows. */
public interface Formatter<T> {
    String format(T data);
}
