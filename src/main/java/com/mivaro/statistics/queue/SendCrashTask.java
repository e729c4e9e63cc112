/*
 * Drains queued rows stored under "sendQueuecrash" through the base SendQueueTask loop, passing
 * system info, data and app key to StatisticsUploader.sendCrash, and deletes a row only when that
 * call returns true.
 */
package com.mivaro.statistics.queue;

import com.mivaro.statistics.tools.LocalDataStore;
import com.mivaro.statistics.upload.StatisticsUploader;

public final class SendCrashTask extends SendQueueTask {

    public SendCrashTask(LocalDataStore store, String appKey, StatisticsUploader sender) {
        super(store, appKey, sender);
    }

    @Override
    protected final boolean sendData(String systemInfo, String data, String appKey) {
        return StatisticsUploader.sendCrash(systemInfo, data, appKey);
    }

    @Override
    public final String getTaskName() {
        return "sendQueuecrash";
    }

}
