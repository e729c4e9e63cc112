package com.mivaro.sastatistics.tools;

import com.mivaro.sastatistics.model.AppSetting;

/**
 * Reads the collector's settings (send periods, batch sizes, server time, client ip) and applies
 * them to the service.
 */
final class ReadSettingTask implements Runnable {
    private final StatisticsService2 service;

    ReadSettingTask(StatisticsService2 service) {
        this.service = service;
    }

    @Override
    public void run() {
        AppSetting setting = JsonUtil.fromJson(service.sender.get(service.storage.getSettingUrl()),
                AppSetting.class);
        Logger.info("StatisticsService", "sa setting " + setting);
        if (setting == null) {
            StatisticsService2.applySdkConfig(service, null);
            return;
        }
        service.config = setting;
        StatisticsService2.applyAppSetting(service, setting);
    }
}
