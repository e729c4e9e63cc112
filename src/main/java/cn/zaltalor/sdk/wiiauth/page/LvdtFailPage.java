package cn.zaltalor.sdk.wiiauth.page;

import android.content.Context;
import android.view.View;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;

/** Liveness check failed; its button tries again. */
public class LvdtFailPage extends BasePage {
    public LvdtFailPage(Context context) {
        super(context);
    }

    @Override
    public int getInflateView() {
        return R.layout.wa_page_lvdt_fail;
    }

    public void setBtnListener(View.OnClickListener listener) {
        findViewById(R.id.wa_page_button).setOnClickListener(listener);
    }
}
