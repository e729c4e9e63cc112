/*
 * Retrofit description of the checkout endpoints. Each method posts a form-encoded order_id and
 * emits the server reply as an RxJava Observable of CashResponse carrying a String payload; no
 * request is sent until the Observable is subscribed. The wallet-payment call is the only one that
 * also sends the device id and the user's access token alongside the order id.
 */
package com.daldetro.lzpaysdk.data.network.api;

import com.daldetro.lzpaysdk.data.bean.cash.CashResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CashService {

    /**
     * 获取订单详情
     *
     * @param orderId
     * @return
     */
    @FormUrlEncoded
    @POST("order/sdkGetOrder")
    Observable<CashResponse<String>> getOrderInfo(@Field("order_id") String orderId);

    /**
     * 获取微信支付信息
     *
     * @param orderId
     * @return
     */
    @FormUrlEncoded
    @POST("pay/wxH5PayOrder")
    Observable<CashResponse<String>> getWXPayInfo(@Field("order_id") String orderId);

    /**
     * 获取支付宝支付信息
     *
     * @param orderId
     * @return
     */
    @FormUrlEncoded
    @POST("pay/aliPayOrder")
    Observable<CashResponse<String>> getAliPayInfo(@Field("order_id") String orderId);

    /**
     * 获取银联支付信息
     *
     * @param orderId
     * @return
     */
    @FormUrlEncoded
    @POST("pay/ylPayOrder")
    Observable<CashResponse<String>> getYLPayInfo(@Field("order_id") String orderId);

    /**
     * 获取电子钱包支付信息
     *
     * @param orderId
     * @return
     */
    @FormUrlEncoded
    @POST("pay/walletPayOrder")
    Observable<CashResponse<String>> getWalletPayInfo(@Field("order_id") String orderId, @Field("devId") String devId, @Field("accessToken") String accessToken);

}
