/*
 * Loads order details and payment data for one order from the remote API and passes each outcome
 * to a payment view. Every request is subscribed on the IO scheduler and observed on the Android
 * main thread, so every view call runs on the UI thread. Order, Alipay, WeChat and YL responses
 * carry a string that AesUtils decrypts. The wallet string goes to the view as received. Network
 * errors, empty data and a code of -1 all end in setErrorMsg, while a response with any other code
 * makes no view call.
 */
package com.daldetro.lzpaysdk.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.daldetro.lzpaysdk.contract.PayContract;
import com.daldetro.lzpaysdk.data.bean.cash.CashResponse;
import com.daldetro.lzpaysdk.data.bean.cash.OrderInfo;
import com.daldetro.lzpaysdk.data.network.ApiClient;
import com.daldetro.lzpaysdk.util.AesUtils;
import com.daldetro.lzpaysdk.util.DebugLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class PayPresenterImpl implements PayContract.PayPresenter {

  /**
   * Receives every result; it is set once, in the constructor.
   */
  PayContract.PayView view;

  public PayPresenterImpl(PayContract.PayView view) {
    this.view = view;
    // Registers itself with the view during construction, so the view must be able to accept a
    // presenter before this constructor returns.
    view.setPresenter(this);
  }

  @Override
  public final void loadOrderInfo(String orderNo) {
    // The response code is not checked for order info: any response whose data decrypts to a
    // non-empty string gets parsed.
    ApiClient.getService().getOrderInfo(orderNo)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<CashResponse>() {
          @Override
          public final void accept(CashResponse response) throws Exception {
              // The cast assumes the data is a String; an exception thrown inside this consumer is
              // passed by RxJava to the error consumer below.
              String jsonstr = (String) response.data;
              jsonstr = AesUtils.decrypt(jsonstr);
              if (!TextUtils.isEmpty(jsonstr)) {
                // fastjson maps the decrypted JSON onto OrderInfo, and a null result is shown to
                // the user as a failure.
                OrderInfo info = JSON.parseObject(jsonstr, OrderInfo.class);
                if (info == null) {
                  DebugLog.logKeyCheckTest();
                  view.setErrorMsg("获取订单信息失败");
                } else {
                  DebugLog.logKeyOnceTest();
                  view.setOrderInfo(info);
                }
              } else {
                DebugLog.logKeyOnceTest();
                view.setErrorMsg("获取订单信息失败");
              }
          }
        }, new Consumer<Throwable>() {
          @Override
          public final void accept(Throwable throwable) throws Exception {
            new StringBuilder("获取订单信息失败:").append(throwable.getMessage());
            DebugLog.logKeyCheckTest();
            // The user always sees a fixed message, and the throwable's text never reaches the
            // view.
            view.setErrorMsg("获取订单信息失败");
          }
        });
  }

  @Override
  public final void loadWalletPayInfo(String orderNo, String userId, String token) {
    // Arguments go to getWalletPayInfo in the order they were received.
    ApiClient.getService().getWalletPayInfo(orderNo, userId, token)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<CashResponse>() {
          @Override
          public final void accept(CashResponse response) throws Exception {
            // Code 0 means success, and -1 carries a server message that is shown as is; any other
            // code leaves the view untouched.
            if (response.code == 0) {
              // Unlike the other channels, this data is not decrypted before it reaches the view.
              String jsonstr = (String) response.data;
              if (TextUtils.isEmpty(jsonstr)) {
                DebugLog.logKeyCheckTest();
                view.setErrorMsg("获取我的南京钱包支付信息失败");
              } else {
                DebugLog.logKeyOnceTest();
                view.setWalletPayInfo(jsonstr);
              }
            } else if (response.code == -1) {
              DebugLog.logKeyCheckTest();
              view.setErrorMsg(response.msg);
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public final void accept(Throwable throwable) throws Exception {
            new StringBuilder("获取我的南京钱包支付信息失败:").append(throwable.toString());
            DebugLog.logKeyCheckTest();
            view.setErrorMsg("获取我的南京钱包支付信息失败");
          }
        });
  }

  @Override
  public final void loadYLPayInfo(String orderNo) {
    ApiClient.getService().getYLPayInfo(orderNo)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<CashResponse>() {
          @Override
          public final void accept(CashResponse response) throws Exception {
            if (response.code == 0) {
              String jsonstr = (String) response.data;
              // TextUtils.isEmpty treats null and an empty string alike, so a null result from
              // decryption also ends in the fixed error.
              jsonstr = AesUtils.decrypt(jsonstr);
              if (TextUtils.isEmpty(jsonstr)) {
                DebugLog.logKeyCheckTest();
                view.setErrorMsg("获取银联支付信息失败");
              } else {
                DebugLog.logKeyOnceTest();
                view.setYLPayInfo(jsonstr);
              }
            } else if (response.code == -1) {
              DebugLog.logKeyCheckTest();
              view.setErrorMsg(response.msg);
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public final void accept(Throwable throwable) throws Exception {
            // Network failures, and exceptions thrown in the success consumer, end here with a
            // fixed message.
            DebugLog.logKeyCheckTest();
            view.setErrorMsg("获取银联支付信息失败");
          }
        });
  }

  @Override
  public final void loadAliPayInfo(String orderNo) {
    ApiClient.getService().getAliPayInfo(orderNo)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<CashResponse>() {
          @Override
          public final void accept(CashResponse response) throws Exception {
            // Same flow as the YL loader: code 0 with non-empty decrypted data succeeds, and code
            // -1 shows the server's message.
            if (response.code == 0) {
              String jsonstr = (String) response.data;
              jsonstr = AesUtils.decrypt(jsonstr);
              if (TextUtils.isEmpty(jsonstr)) {
                DebugLog.logKeyCheckTest();
                view.setErrorMsg("获取支付宝支付信息失败");
              } else {
                DebugLog.logKeyOnceTest();
                view.setAliPayInfo(jsonstr);
              }
            } else if (response.code == -1) {
              DebugLog.logKeyCheckTest();
              view.setErrorMsg(response.msg);
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public final void accept(Throwable throwable) throws Exception {
            DebugLog.logKeyCheckTest();
            view.setErrorMsg("获取支付宝支付信息失败");
          }
        });
  }

  @Override
  public final void loadWXPayInfo(String orderNo) {
    ApiClient.getService().getWXPayInfo(orderNo)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<CashResponse>() {
          @Override
          public final void accept(CashResponse response) throws Exception {
            // Same flow as the Alipay and YL loaders, with the result passed to setWXPayInfo.
            if (response.code == 0) {
              String jsonstr = (String) response.data;
              jsonstr = AesUtils.decrypt(jsonstr);
              if (TextUtils.isEmpty(jsonstr)) {
                DebugLog.logKeyCheckTest();
                view.setErrorMsg("获取微信支付信息失败");
              } else {
                DebugLog.logKeyOnceTest();
                view.setWXPayInfo(jsonstr);
              }
            } else if (response.code == -1) {
              DebugLog.logKeyCheckTest();
              view.setErrorMsg(response.msg);
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public final void accept(Throwable throwable) throws Exception {
            DebugLog.logKeyCheckTest();
            view.setErrorMsg("获取微信支付信息失败");
          }
        });
  }

}
