package com.mivaro.mobile.epa.riskcheckmanager.b;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivaro.mobile.epa.riskcheckmanager.RiskCheckManager;
import com.mivaro.mobile.epa.riskcheckmanager.activity.RcmBankCardIdNoActivity;
import com.mivaro.mobile.epa.riskcheckmanager.activity.RcmFaceIdCheckActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Runs the checks a risk code asks for. The code is a row of flags ("1100000"), one per check:
 * the first flag is the signed bank card with the ID number (RcmBankCardIdNoActivity), the second
 * the face check (RcmFaceIdCheckActivity). Each passed check adds its validate ids to the session;
 * when every flagged check has passed the listener gets SUCCESS with the session JSON. A flag of a
 * check this SDK does not hold fails the check.
 */
public class RiskCheckFlow implements CheckCallBack {

    private static final Class<?>[] SCREENS = {RcmBankCardIdNoActivity.class, RcmFaceIdCheckActivity.class};

    private JSONObject session = new JSONObject();
    private int step = -1;

    @Override
    public void startCheck(Activity activity, String riskCode, Bundle extras) {
        session = new JSONObject();
        step = -1;
        next(activity, riskCode);
    }

    @Override
    public void onCheckResult(Activity activity, String riskCode, Bundle result, String message) {
        merge(result != null ? result.getString("sessionCheck") : null);
        next(activity, riskCode);
    }

    @Override
    public void continueCheck(Activity activity, String riskCode, Bundle extras, String sessionCheck) {
        merge(sessionCheck);
        next(activity, riskCode);
    }

    private void merge(String sessionCheck) {
        if (TextUtils.isEmpty(sessionCheck)) {
            return;
        }
        try {
            JSONObject part = new JSONObject(sessionCheck);
            for (Iterator<String> it = part.keys(); it.hasNext(); ) {
                String key = it.next();
                session.put(key, part.get(key));
            }
        } catch (JSONException e) {
            // a step that returns no JSON adds nothing
        }
    }

    private void next(Activity activity, String riskCode) {
        RiskCheckManager.RiskCheckListener listener = RiskCheckManager.getInstance().getRiskCheckListener();
        for (int i = step + 1; i < riskCode.length(); i++) {
            if (riskCode.charAt(i) != '1') {
                continue;
            }
            step = i;
            if (i >= SCREENS.length) {
                if (listener != null) {
                    listener.callBack(RiskCheckManager.RiskCheckResult.FAIL, "");
                }
                return;
            }
            Intent intent = new Intent(activity, SCREENS[i]);
            intent.putExtra("sessionCheck", session.toString());
            activity.startActivity(intent);
            return;
        }
        step = riskCode.length();
        if (listener != null) {
            listener.callBack(RiskCheckManager.RiskCheckResult.SUCCESS, session.toString());
        }
    }
}
