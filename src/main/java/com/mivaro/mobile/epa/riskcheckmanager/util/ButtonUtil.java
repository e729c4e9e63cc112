package com.mivaro.mobile.epa.riskcheckmanager.util;

import android.widget.Button;

public final class ButtonUtil {

    private ButtonUtil() {
    }

    public static void setButtonEnabled(Button button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.5f);
    }
}
