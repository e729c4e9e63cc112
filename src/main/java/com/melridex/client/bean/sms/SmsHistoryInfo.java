package com.melridex.client.bean.sms;

import java.util.Map;

/**
 * The answer of /sms_history_info: the time of the latest SMS backup.
 */
public class SmsHistoryInfo {
    public String updatetime;

    public SmsHistoryInfo(Map<String, Object> storage) {
        updatetime = SmsHistory.string(storage, "updatetime");
    }
}
