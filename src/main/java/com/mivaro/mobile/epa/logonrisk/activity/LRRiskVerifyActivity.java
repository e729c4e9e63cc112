package com.mivaro.mobile.epa.logonrisk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mivaro.mobile.epa.logonrisk.fragment.LRRiskVerifyPaperFragment;
import com.mivaro.mobile.epa.logonrisk.fragment.LRRiskVerifyPhoneFragment;
import com.mivaro.mobile.epa.logonrisk.manager.LRAuthLoginManager;
import com.mivaro.mobile.epa.logonrisk.model.entity.LRBundleKey;

/**
 * The logon-risk check LRAuthLoginManager starts: the SMS check ("002": phone and ticket) or the
 * ID-document check ("001": document type and ticket). Leaving it cancels the check.
 */
public class LRRiskVerifyActivity extends LRContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = "002".equals(getIntent().getStringExtra(LRBundleKey.VERIFY_TYPE))
                    ? new LRRiskVerifyPhoneFragment() : new LRRiskVerifyPaperFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(containerId(), fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        LRAuthLoginManager.cancel();
        super.onBackPressed();
    }
}
