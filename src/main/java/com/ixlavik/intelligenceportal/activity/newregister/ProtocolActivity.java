package com.ixlavik.intelligenceportal.activity.newregister;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;

/**
 * The user agreement that the registration screens, the privacy dialog and "About" open (no extras).
 */
public class ProtocolActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_protocol);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.account_protocol_title);
        ((TextView) findViewById(R.id.protocol_content)).setText(R.string.account_protocol_content);
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
