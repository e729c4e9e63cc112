/*
 * Bridges to a payment-code SDK. init starts the SDK once per process, guarded by a static flag,
 * and initFragment places the SDK's container fragment into a given view.
 */
package com.ixlavik.intelligenceportal_extends;

import android.app.Application;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.mivaro.epafusion.EpaFusionProxyForPaycode;
import com.mivaro.epafusion.payment.EpaFusionContainerFragment;

public class SungJrInterface {

    /**
     * Static, so it holds for the process lifetime; repeat init calls after the first are ignored.
     */
    private static boolean isInited = false;

    public static void init(Application application) {
        if (!isInited) {
            EpaFusionProxyForPaycode.Companion.initSdk(application);
            isInited = true;
        }
    }

    public static void initFragment(int containerId, FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, new EpaFusionContainerFragment());
        // commitAllowingStateLoss lets this run even after the activity saved its state, but then
        // the replacement can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

}
