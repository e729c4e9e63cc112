/*
 * Drains queued rows stored under "sendQueueCodePerf" through the base SendQueueTask loop, passing
 * system info, data and app key to StatisticsUploader.sendCodePerf, and deletes a row only when
 * that call returns true.
 */
package com.mivaro.statistics.queue;

import com.mivaro.statistics.tools.LocalDataStore;
import com.mivaro.statistics.upload.StatisticsUploader;

public final class SendCodePerfTask extends SendQueueTask {

    public SendCodePerfTask(LocalDataStore store, String appKey, StatisticsUploader sender) {
        super(store, appKey, sender);
    }

    @Override
    protected final boolean sendData(String systemInfo, String data, String appKey) {
        return StatisticsUploader.sendCodePerf(systemInfo, data, appKey);
    }

    @Override
    public final String getTaskName() {
        return "sendQueueCodePerf";
    }

}
