package com.mivaro.sastatistics.tools;

/**
 * First task of the service: takes back the records an earlier run persisted and did not send,
 * so they leave with the next send.
 */
final class InitTask implements Runnable {
    private final StatisticsService2 service;

    InitTask(StatisticsService2 service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.loadPendingData();
    }
}
