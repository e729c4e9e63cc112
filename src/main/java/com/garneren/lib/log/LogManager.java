package com.garneren.lib.log;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/** Printing takes the read lock; replacing the printers takes the write lock. */
final class LogManager {
    static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private LogManager() {
    }
}
