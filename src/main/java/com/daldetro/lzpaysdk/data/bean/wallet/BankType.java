package com.daldetro.lzpaysdk.data.bean.wallet;

/**
 * One row of the pay-way list. accType is the card type: "0" wallet balance, "1" bank card,
 * "2" the "pay with a new card" row.
 */
public class BankType {
    public String bankName;
    public String bankImage;
    public boolean select;
    public String accNo;
    public String accType;
    public String account;

    public BankType(String bankName, String bankImage, boolean select, String accNo, String accType, String account) {
        this.bankName = bankName;
        this.bankImage = bankImage;
        this.select = select;
        this.accNo = accNo;
        this.accType = accType;
        this.account = account;
    }
}
