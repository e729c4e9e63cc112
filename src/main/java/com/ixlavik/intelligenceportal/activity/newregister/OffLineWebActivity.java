package com.ixlavik.intelligenceportal.activity.newregister;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;

/**
 * The "register at a service counter" page of the register-type lists: what to bring and where to go
 * (no extras).
 */
public class OffLineWebActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_offline);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.account_offline_title);
        ((TextView) findViewById(R.id.offline_content)).setText(R.string.account_offline_content);
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
