package com.mivaro.sastatistics.tools;

import java.util.TimerTask;

/**
 * The send loop's one-second tick: counts the seconds since the loop started and sends each data
 * type whose sampler period has come round.
 */
final class CounterTimerTask extends TimerTask {
    private final StatisticsService2 service;

    CounterTimerTask(StatisticsService2 service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.lastSendTime++;
        StatisticsService2.sendSampledData(service);
    }
}
