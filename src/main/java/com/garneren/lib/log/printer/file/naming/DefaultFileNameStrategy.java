package com.garneren.lib.log.printer.file.naming;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One file a day, named by its date. */
public class DefaultFileNameStrategy implements FileNameStrategy {
    @Override
    public String generateFileName(int level, long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timestamp)) + ".log";
    }
}
