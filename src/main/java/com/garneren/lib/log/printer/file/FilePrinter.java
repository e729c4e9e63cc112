package com.garneren.lib.log.printer.file;

import com.garneren.lib.log.printer.Printer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Appends each log to the day's file in the configured folder and deletes files past retainDays. */
public final class FilePrinter implements Printer {
    private final FilePrinterConfig config;

    public FilePrinter(FilePrinterConfig config) {
        this.config = config;
        File dir = new File(config.folderPath);
        File[] old = dir.listFiles();
        long limit = System.currentTimeMillis() - config.retainDays * 24L * 3600 * 1000;
        if (old != null && config.retainDays > 0) {
            for (File f : old) {
                if (f.lastModified() < limit) {
                    f.delete();
                }
            }
        }
    }

    @Override
    public synchronized void println(int level, String tag, String msg) {
        long now = System.currentTimeMillis();
        File dir = new File(config.folderPath);
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, config.nameStrategy.generateFileName(level, now)), true)) {
            out.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(now))
                    + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
