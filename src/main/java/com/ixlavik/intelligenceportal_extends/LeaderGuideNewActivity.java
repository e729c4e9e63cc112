/*
 * Shows a one-screen guide in which both images act as a dismiss button. A tap on either one
 * enters the home screen as a guest, records the IS_UPDATE_FIRST_1 flag through GuideStore and
 * closes. Back records the same flag and closes without launching anything.
 */
package com.ixlavik.intelligenceportal_extends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.GuideStore;
import com.ixlavik.intelligenceportal.utils.gird.GridLaunchRouter;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;

public class LeaderGuideNewActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgKnow, imgWhole;
    /**
     * Used as both the key and the value of the extra added to the home intent.
     */
    public static final String SHOWGUIDE = "showguide";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leader_guide_new);
        imgKnow = (ImageView) findViewById(R.id.imgKnow);
        imgWhole = (ImageView) findViewById(R.id.imgWhole);
        imgKnow.setOnClickListener(this);
        imgWhole.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.imgKnow:
            case R.id.imgWhole:
                loadLocal();
                // Saved after loadLocal has already started the home activity.
                GuideStore.getInstance(LeaderGuideNewActivity.this).saveUpdateFlag("IS_UPDATE_FIRST_1");
                finish();
                break;
        }
    }

    private void loadLocal() {
        // Fixed guest session: login name and user id "0000", real-name state "2".
        IpApplication.getInstance().setSessionToken("YOUR_GUEST_SESSION_TOKEN");
        IpApplication.getInstance().setSessionRandom("YOUR_GUEST_SESSION_RANDOM");
        IpApplication.getInstance().setSessionLoginName("0000");
        IpApplication.getInstance().setRealNameState("2");
        IpApplication.getInstance().setUserId("0000");
        Context context = getApplicationContext();
        String realNameState = IpApplication.getInstance().getRealNameState();
        IpApplication.getInstance().getUserIdState();
        boolean showVideo = false;
        boolean showWeb = false;
        Intent intent = GridLaunchRouter.resolveLaunchIntent(context, realNameState, showVideo, showWeb);
        // Marks the routed home intent with the "showguide" extra, which the online path does not
        // add.
        intent.putExtra(SHOWGUIDE, SHOWGUIDE);
        RegisterPrefs.flagX = true;
        RegisterPrefs.typeQ = RegisterPrefs.typeR;
        // Data reload is requested before the home activity starts.
        DataSyncManager.getInstance().reloadAll();
        startActivity(intent);
        IpApplication.getInstance().startXmppService();
    }

    @Override
    public void onBackPressed() {
        GuideStore.getInstance(LeaderGuideNewActivity.this).saveUpdateFlag("IS_UPDATE_FIRST_1");
        finish();
    }

}
