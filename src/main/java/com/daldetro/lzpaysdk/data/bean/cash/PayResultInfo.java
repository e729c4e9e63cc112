package com.daldetro.lzpaysdk.data.bean.cash;

public class PayResultInfo {
    public String price;
    public String orderInfo;
    public String payType;
    public String orderTime;

    public PayResultInfo() {
    }

    public PayResultInfo(String price, String orderInfo, String payType, String orderTime) {
        this.price = price;
        this.orderInfo = orderInfo;
        this.payType = payType;
        this.orderTime = orderTime;
    }
}
