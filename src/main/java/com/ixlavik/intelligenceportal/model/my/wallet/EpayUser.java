package com.ixlavik.intelligenceportal.model.my.wallet;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class EpayUser implements Serializable {

    private com.ixlavik.intelligenceportal.model.my.wallet.WalletBase epayUser;

    public com.ixlavik.intelligenceportal.model.my.wallet.WalletBase getEpayUser() {
        return epayUser;
    }
}
