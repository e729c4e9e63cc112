package com.mivaro.sastatistics.tools;

import android.text.TextUtils;

import com.mivaro.sastatistics.model.CommonParams;
import com.mivaro.sastatistics.model.StatisticsData;

/**
 * Sends the batches queued while offline ("wait_send_queue": ids of "sys!@!biz" entries), oldest
 * first; what is sent leaves the queue, what fails stays for the next start.
 */
final class SendQueueTask implements Runnable {
    private final StatisticsService2 service;
    private final String waitQueue;

    SendQueueTask(StatisticsService2 service, String waitQueue) {
        this.service = service;
        this.waitQueue = waitQueue;
    }

    @Override
    public void run() {
        StringBuilder left = new StringBuilder();
        for (String id : waitQueue.split(",")) {
            String entry = service.prefStore.get(id, "");
            String[] parts = entry.split("!@!", 2);
            boolean sent = false;
            if (parts.length == 2) {
                CommonParams sys = JsonUtil.fromJson(parts[0], CommonParams.class);
                StatisticsData biz = JsonUtil.fromJson(parts[1], StatisticsData.class);
                sent = sys != null && biz != null
                        && service.sender.sendSdkData(service.storage.getClickUrl(), sys, biz);
            }
            if (sent || TextUtils.isEmpty(entry)) {
                service.prefStore.remove(id);
            } else {
                left.append(left.length() == 0 ? "" : ",").append(id);
            }
        }
        if (left.length() == 0) {
            service.prefStore.remove("wait_send_queue");
        } else {
            service.prefStore.put("wait_send_queue", left.toString());
        }
    }
}
