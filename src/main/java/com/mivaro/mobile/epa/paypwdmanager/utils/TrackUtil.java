package com.mivaro.mobile.epa.paypwdmanager.utils;

import com.mivaro.mobile.epa.paypwdmanager.PayPwdManager;

/**
 * Hands a click of the manager's screens to the caller's track listener.
 */
public final class TrackUtil {

    private TrackUtil() {
    }

    public static void clickTrack(String eventId, String eventValue) {
        PayPwdManager.TrackListener listener = PayPwdManager.getInstance().getTrackListener();
        if (listener != null) {
            listener.clickTrack(eventId, eventValue);
        }
    }
}
