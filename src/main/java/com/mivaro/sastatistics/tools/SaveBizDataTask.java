package com.mivaro.sastatistics.tools;

import com.mivaro.sastatistics.model.StatisticsData;

/**
 * Sends one batch; a batch that cannot go is queued by the service for a later start.
 */
final class SaveBizDataTask implements Runnable {
    private final StatisticsService2 service;
    private final StatisticsData data;

    SaveBizDataTask(StatisticsService2 service, StatisticsData data) {
        this.service = service;
        this.data = data;
    }

    @Override
    public void run() {
        service.sendData(data);
    }
}
