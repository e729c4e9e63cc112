package com.garneren.lib.log.printer.file.naming;

/** Names the log file a log written at a given time goes to. */
public interface FileNameStrategy {
    String generateFileName(int level, long timestamp);
}
