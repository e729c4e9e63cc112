package com.ixlavik.intelligenceportal.activity.newregister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;

/**
 * Shown once a registration with the hand-held ID photo (register type 8) is submitted: the photo is
 * checked by staff before the account can be used; the button goes back to the login screen.
 */
public class RegisetrUnderTipActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_under_tip);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.account_under_tip_title);
        ((TextView) findViewById(R.id.text_tip)).setText(R.string.account_under_tip);
        View.OnClickListener toLogin = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisetrUnderTipActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        };
        findViewById(R.id.btn_done).setOnClickListener(toLogin);
        findViewById(R.id.btn_left).setOnClickListener(toLogin);
    }
}
