package com.mivaro.mobile.epa.riskcheckmanager.model;

import org.json.JSONObject;

/**
 * A row of the bank list: a bank, or the letter heading a group.
 */
public class BankItem {
    public String bankName;
    public String bankCode;
    public String letter;
    public boolean isLastInGroup;

    public BankItem(JSONObject json) {
        bankName = json.optString("bankName");
        bankCode = json.optString("bankCode");
    }

    public BankItem(String letter) {
        this.letter = letter;
    }

    public boolean isLetter() {
        return letter != null;
    }

    @Override
    public String toString() {
        return isLetter() ? letter : bankName;
    }
}
