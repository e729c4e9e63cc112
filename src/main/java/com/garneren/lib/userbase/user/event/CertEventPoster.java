/*
 * Broadcasts certification outcomes on the default EventBus as EventMessage objects with fixed
 * event names, so subscribers elsewhere can react to success, cancellation or failure.
 */
package com.garneren.lib.userbase.user.event;

import com.garneren.lib.base.event.EventMessage;

import org.greenrobot.eventbus.EventBus;

public final class CertEventPoster {

    /**
     * 认证成功的消息
     */
    public static void postCertSucceed(int type, String outBizno) {
        EventMessage eventMessage = new EventMessage("user_certificate_succeed");
        // Only the success event carries extras: the type stored as its decimal string, so 1
        // becomes "1", and the outBizno as given.
        eventMessage.put("user_certificate_type", String.valueOf(type));
        eventMessage.put("user_out_bizno", outBizno);
        EventBus.getDefault().post(eventMessage);
    }

    /**
     * 主动取消认证.
     */
    public static void postCertCancelled() {
        EventMessage eventMessage = new EventMessage("user_certificate_cancled");
        EventBus.getDefault().post(eventMessage);
    }

    public static void postCertFailed() {
        EventMessage eventMessage = new EventMessage("user_certificate_failed");
        EventBus.getDefault().post(eventMessage);
    }

}
