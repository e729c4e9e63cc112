package cn.zaltalor.sdk.wiiauth.page;

import android.content.Context;
import android.view.View;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;

/** Asks for the ID card on the BLE reader; its button reads. */
public class ReadIdCardBlePage extends BasePage {
    public ReadIdCardBlePage(Context context) {
        super(context);
    }

    @Override
    public int getInflateView() {
        return R.layout.wa_page_read_idcard_ble;
    }

    public void setBtnListener(View.OnClickListener listener) {
        findViewById(R.id.wa_page_button).setOnClickListener(listener);
    }
}
