/*
 * Fills the account details screen once, in onCreate, from the static MelridexContext: the server
 * URL, then the device's user name, nickname, phone and email, plus the bundled version string.
 * Nothing refreshes these fields later, so changes to the context while the screen is open are not
 * shown.
 */
package com.galnovik.android.melridex.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.common.MelridexContext;

public class CloudAccountDetailsActivity extends BaseHttpActivity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken from the shared context rather than from this activity's own application object.
        mApplication = MelridexContext.application;

        setContentView(R.layout.ls_activity_account_details);

        TextView serviceURL = (TextView) findViewById(R.id.lw_service_url_text);
        // Reads the static MelridexContext. mServerInfo and mDevice must already be filled before
        // this screen opens, or these calls throw.
        serviceURL.setText(MelridexContext.mServerInfo.getUrl());

        TextView userName = (TextView) findViewById(R.id.lw_user_name_text);
        userName.setText(MelridexContext.mDevice.getUserName());

        TextView nickname = (TextView) findViewById(R.id.lw_nick_name_text);
        nickname.setText(MelridexContext.mDevice.getNick());

        TextView phone = (TextView) findViewById(R.id.lw_phone_text);
        phone.setText(MelridexContext.mDevice.getPhone());

        TextView mail = (TextView) findViewById(R.id.lw_mail_text);
        mail.setText(MelridexContext.mDevice.getEmail());

        TextView version = (TextView) findViewById(R.id.lw_version_text);
        version.setText(getResources().getString(R.string.ls_version));
    }


    /**
     * Required by BaseHttpActivity and left empty; this screen only displays values.
     */
    @Override
    public void initMHandler() {
    }

}
