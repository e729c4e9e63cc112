package cn.zaltalor.sdk.wiiauth.page;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;

/** The outcome of the check; its button hands it back to the host app. */
public class AuthResultPage extends BasePage {
    public AuthResultPage(Context context) {
        super(context);
    }

    @Override
    public int getInflateView() {
        return R.layout.wa_page_auth_result;
    }

    public void setBtnListener(View.OnClickListener listener) {
        findViewById(R.id.wa_page_button).setOnClickListener(listener);
    }

    /** The server's text about the outcome. */
    public void setAuth79Result(String text) {
        ((TextView) findViewById(R.id.wa_page_text)).setText(text);
    }
}
