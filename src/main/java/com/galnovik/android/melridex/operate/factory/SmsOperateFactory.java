package com.galnovik.android.melridex.operate.factory;

import android.content.Context;

import com.galnovik.android.melridex.operate.sms.SmsHistoryInfoOperate;

/**
 * Keeps the SMS screen's operations for the screen set last.
 */
public class SmsOperateFactory {

    private static SmsOperateFactory instance;
    private Context cxt;
    private SmsHistoryInfoOperate smsHistoryInfoOperate;

    public static SmsOperateFactory getInstance() {
        if (instance == null) {
            instance = new SmsOperateFactory();
        }
        return instance;
    }

    public void setParams(Context context) {
        cxt = context;
    }

    public SmsHistoryInfoOperate getSmsHistoryInfoOperate() {
        if (smsHistoryInfoOperate == null) {
            smsHistoryInfoOperate = new SmsHistoryInfoOperate(cxt);
        }
        return smsHistoryInfoOperate;
    }

    public void destory() {
        smsHistoryInfoOperate = null;
        instance = null;
    }
}
