package cn.zaltalor.sdk.wiiauth.authterm;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BaseActivity;
import cn.zaltalor.sdk.wiiauth.util.AuthUtil;

/**
 * The outcome of an authentication on the auth terminal: extras "data" (passed or not), "data_2"
 * (the token the terminal returned) and "data_3" (the terminal's QR link). Done reports it to the
 * host app (10000 passed, 10004 not passed) and closes.
 */
public class AuthTermResultActivity extends BaseActivity {
    private boolean success;
    private String token;

    @Override
    public int getLayoutId() {
        return R.layout.wa_activity_authterm_result;
    }

    @Override
    public boolean readAuthArguments(Bundle arguments) {
        if (arguments == null) {
            return false;
        }
        success = arguments.getBoolean("data");
        token = arguments.getString("data_2");
        return true;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.wa_result_text)).setText(
                success ? R.string.authterm_result_success : R.string.authterm_result_fail);
        findViewById(R.id.wa_result_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        if (!isFinishing()) {
            AuthUtil.sendResult(token, null, success ? 10000 : 10004);
        }
        super.finish();
    }
}
