package com.garneren.lib.log.printer.file;

import com.garneren.lib.log.printer.file.naming.DefaultFileNameStrategy;
import com.garneren.lib.log.printer.file.naming.FileNameStrategy;

/** Where and for how long logs are kept on disk. */
public final class FilePrinterConfig {
    public final String folderPath;
    public final FileNameStrategy nameStrategy;
    public final int retainDays;

    FilePrinterConfig(Builder builder) {
        folderPath = builder.folderPath;
        nameStrategy = builder.nameStrategy != null ? builder.nameStrategy : new DefaultFileNameStrategy();
        retainDays = builder.retainDays;
    }

    public static final class Builder {
        final String folderPath;
        public FileNameStrategy nameStrategy;
        public int retainDays = 7;

        public Builder(String folderPath) {
            this.folderPath = folderPath;
        }

        public FilePrinterConfig build() {
            return new FilePrinterConfig(this);
        }
    }
}
