package com.mivaro.mobile.epa.riskcheckmanager.util;

import android.app.Activity;

import com.mivaro.mobile.epa.riskcheckmanager.RiskCheckManager;

/**
 * Hands a click on a check screen to the host's track listener: the screen and the button's place.
 */
public final class ClickTracker {

    public enum ClickIndex {
        INDEX_ONE, INDEX_TWO, INDEX_THREE
    }

    private ClickTracker() {
    }

    public static void trackClick(Activity activity, ClickIndex index) {
        RiskCheckManager.TrackListener listener = RiskCheckManager.getInstance().getTrackListener();
        if (listener != null) {
            listener.clickTrack(activity.getClass().getSimpleName(), String.valueOf(index.ordinal() + 1));
        }
    }
}
