package com.daldetro.lzpaysdk.data.bean.wallet;

import java.util.List;

public class BankCardInfo {
    public String walletUserId;
    public List<BankPayInfo> njBankPayList;
    public List<BankPayInfo> unionPayList;

    public static class BankPayInfo {
        public String type;
        public String bankAlias;
        public String bankCard;
        public String balance;
        public String account;
        public String logoUrl;
    }
}
