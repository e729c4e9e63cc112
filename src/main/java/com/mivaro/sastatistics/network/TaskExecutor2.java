package com.mivaro.sastatistics.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the H5 bridge's calls, in arrival order.
 */
public final class TaskExecutor2 {
    private static final TaskExecutor2 INSTANCE = new TaskExecutor2();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskExecutor2 getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
