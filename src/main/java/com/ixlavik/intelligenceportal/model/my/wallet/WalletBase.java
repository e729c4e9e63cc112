package com.ixlavik.intelligenceportal.model.my.wallet;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class WalletBase implements Serializable {

    private String isOpen;
    private String balance;
    private String owner;

    public String getIsOpen() {
        return isOpen;
    }

    public String getBalance() {
        return balance;
    }

    public String getOwner() {
        return owner;
    }
}
