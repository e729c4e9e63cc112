package com.mivaro.sastatistics.http;

import com.mivaro.sastatistics.network.TaskExecutor2;

import java.util.concurrent.ExecutorService;

/**
 * The older bridge's executor; the same thread as {@link TaskExecutor2}.
 */
public final class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExecutor() {
        return TaskExecutor2.getInstance().getExecutor();
    }
}
