/*
 * Hosts the add-bank-card screen by filling the shared base layout's title bar and placing an
 * AddBankCardFragment in its frame, passing it the launching intent's extras as arguments. The
 * back icon and the system back key both report CHANGE to the registered RiskCheckManager listener
 * before closing, and the right-hand button opens the help page in RcmH5Activity.
 */
package com.mivaro.mobile.epa.riskcheckmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivaro.mobile.epa.riskcheckmanager.R;
import com.mivaro.mobile.epa.riskcheckmanager.RiskCheckManager;
import com.mivaro.mobile.epa.riskcheckmanager.fragment.AddBankCardFragment;
import com.mivaro.mobile.epa.riskcheckmanager.common.RcmEnvConfig;
import com.mivaro.mobile.epa.riskcheckmanager.util.StringResUtil;

public class RcmAddBankCardActivity extends FragmentActivity
{
    protected FragmentManager fragmentManager;
    /**
     * Hands the configured help URL and the help-center label to the web activity under the
     * load_url and pageName keys.
     */
    private void openHelpCenter() {
        Intent helpIntent = new Intent(this, RcmH5Activity.class);
        helpIntent.putExtra("load_url", RcmEnvConfig.getInstance().bankManagerHelpUrl);
        helpIntent.putExtra("pageName", StringResUtil.getString(R.string.rcm_sdk_about_help_center));
        startActivity(helpIntent);
    }

    /**
     * Reports CHANGE with an empty message only if a listener is registered; the screen closes
     * either way.
     */
    private void finishWithChangeResult() {
        RiskCheckManager.RiskCheckListener riskCheckListener = RiskCheckManager.getInstance().getRiskCheckListener();
        if (riskCheckListener != null) {
            riskCheckListener.callBack(RiskCheckManager.RiskCheckResult.CHANGE, "");
        }
        finish();
    }

    /**
     * 设置页面标题
     */
    public void setTitleResId(int titleRes){
        ((TextView)findViewById(R.id.title)).setText(titleRes);
    }
    /**
     * Back always goes through finishWithChangeResult, so leaving is reported as CHANGE.
     */
    @Override
    public void onBackPressed() {
    	finishWithChangeResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcm_base);
        fragmentManager = getSupportFragmentManager();
        
        setTitleResId(R.string.rcm_sdk_add_bankcard_title);
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		onBackPressed();
        	}
        });
        Button helpCenterButton = (Button) findViewById(R.id.btn_right);
        helpCenterButton.setVisibility(View.VISIBLE);
        helpCenterButton.setText(R.string.rcm_sdk_about_help_center);
        helpCenterButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		openHelpCenter();
        	}
        });

        // getExtras returns null when no extras were passed, so the fragment may get null
        // arguments.
        AddBankCardFragment addBankCardFragment = new AddBankCardFragment();
        Bundle b = getIntent().getExtras();
        addBankCardFragment.setArguments(b);
        fragmentManager.beginTransaction().replace(R.id.layout_frament, addBankCardFragment).commit();
    }

    /**
     * hideRightButton and showRightButton toggle the same help button onCreate made visible; GONE
     * also frees its space.
     */
    public void hideRightButton() {
    	Button helpCenterButton = (Button) findViewById(R.id.btn_right);
        helpCenterButton.setVisibility(View.GONE);
    }
    public void showRightButton() {
    	Button helpCenterButton = (Button) findViewById(R.id.btn_right);
        helpCenterButton.setVisibility(View.VISIBLE);
    }
}
