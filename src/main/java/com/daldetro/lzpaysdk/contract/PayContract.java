/*
 * Pairs a payment view with its presenter: the presenter loads order details or the payment data
 * for one channel by order id, and the view receives either the result or an error message.
 */
package com.daldetro.lzpaysdk.contract;

import com.daldetro.lzpaysdk.data.bean.cash.OrderInfo;

public interface PayContract {
  interface PayView{
    void setPresenter(PayPresenter presenter);
    void setOrderInfo(OrderInfo orderInfo);
    void setAliPayInfo(String result);
    void setWalletPayInfo(String result);
    void setYLPayInfo(String result);
    void setWXPayInfo(String result);
    void setErrorMsg(String msg);
  }

  interface PayPresenter {
    void loadOrderInfo(String orderId);
    void loadAliPayInfo(String orderId);
    void loadWXPayInfo(String orderId);
    void loadYLPayInfo(String orderId);
    void loadWalletPayInfo(String orderId, String token, String phone);
  }
}
