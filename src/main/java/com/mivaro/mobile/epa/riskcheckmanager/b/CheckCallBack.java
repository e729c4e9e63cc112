package com.mivaro.mobile.epa.riskcheckmanager.b;

import android.app.Activity;
import android.os.Bundle;

/**
 * One kind of risk check as RiskCheckManager starts it: the check screens report each step's
 * result back here (onCheckResult, continueCheck) and the check goes on or ends.
 */
public interface CheckCallBack {

    void startCheck(Activity activity, String riskCode, Bundle extras);

    void onCheckResult(Activity activity, String riskCode, Bundle result, String message);

    void continueCheck(Activity activity, String riskCode, Bundle extras, String sessionCheck);
}
