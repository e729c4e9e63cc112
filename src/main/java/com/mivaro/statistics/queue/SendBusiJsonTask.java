/*
 * Drains queued rows stored under "sendQueuebusiJson" through the base SendQueueTask loop, passing
 * only the data part and app key to StatisticsUploader.sendBusinessErrorJson, and deletes a row
 * once that call returns true.
 */
package com.mivaro.statistics.queue;

import com.mivaro.statistics.tools.LocalDataStore;
import com.mivaro.statistics.upload.StatisticsUploader;

public final class SendBusiJsonTask extends SendQueueTask {

    public SendBusiJsonTask(LocalDataStore store, String appKey, StatisticsUploader sender) {
        super(store, appKey, sender);
    }

    @Override
    protected final boolean sendData(String systemInfo, String data, String appKey) {
        return StatisticsUploader.sendBusinessErrorJson(data, appKey);
    }

    @Override
    public final String getTaskName() {
        return "sendQueuebusiJson";
    }

}
