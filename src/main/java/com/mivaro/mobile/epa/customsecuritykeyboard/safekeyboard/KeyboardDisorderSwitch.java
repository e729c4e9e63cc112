/*
 * Reports digit shuffling as enabled only when the remote "keyboardDisorder" switch exists and its
 * module status is exactly "open".
 */
package com.mivaro.mobile.epa.customsecuritykeyboard.safekeyboard;

import com.mivaro.mobile.epa.switchmodule.SwitchProxy;

public class KeyboardDisorderSwitch {
    public boolean isDisorderEnabled() {
        if (SwitchProxy.getNewSwitchData("keyboardDisorder") != null) {
            return "open".equals(SwitchProxy.getNewSwitchData("keyboardDisorder").getModuleStatus());
        }
        return false;
    }
}
