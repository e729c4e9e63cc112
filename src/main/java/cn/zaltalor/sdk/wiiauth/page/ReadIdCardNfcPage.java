package cn.zaltalor.sdk.wiiauth.page;

import android.content.Context;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;

/** Asks for the ID card on the back of the phone (NFC). */
public class ReadIdCardNfcPage extends BasePage {
    public ReadIdCardNfcPage(Context context) {
        super(context);
    }

    @Override
    public int getInflateView() {
        return R.layout.wa_page_read_idcard_nfc;
    }

}
