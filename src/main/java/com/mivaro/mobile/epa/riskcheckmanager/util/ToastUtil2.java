package com.mivaro.mobile.epa.riskcheckmanager.util;

import com.mivaro.mobile.epa.kits.utils.ToastUtil;

public final class ToastUtil2 {

    private ToastUtil2() {
    }

    public static void show(String msg) {
        ToastUtil.showMessage(msg);
    }

    public static void showToast(String msg) {
        ToastUtil.showMessage(msg);
    }
}
