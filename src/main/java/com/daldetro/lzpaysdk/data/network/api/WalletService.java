/*
 * Retrofit description of the wallet endpoints, all form-encoded POSTs wrapped in RxJava
 * Observables that send nothing until subscribed. getUserInfo sends a device id and access token
 * and gets back a typed WalletResponse of UserInfo. Every other call sends one opaque "data" field
 * and returns the reply body as a plain String, so building that field and parsing the reply are
 * left to the caller.
 */
package com.daldetro.lzpaysdk.data.network.api;

import com.daldetro.lzpaysdk.data.bean.wallet.UserInfo;
import com.daldetro.lzpaysdk.data.bean.wallet.WalletResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The barcode/ and unionPay/ paths each offer a password check and a payment-code fetch with the
 * same single-field shape, so callers can pick the path family and reuse the same handling.
 */
public interface WalletService {

    /**
     * 获取用户信息
     *
     * @param devId
     * @param accessToken
     * @return
     */
    @FormUrlEncoded
    @POST("small/assembleUrl")
    Observable<WalletResponse<UserInfo>> getUserInfo(@Field("devId") String devId, @Field("accessToken") String accessToken);

    /**
     * 开通电子钱包
     *
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST("barcode/openPayMentCode")
    Observable<String> openWalletPayCode(@Field("data") String data);

    /**
     * 获取银行卡信息
     *
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST("barcode/queryUserAccount")
    Observable<String> getBankCardInfo(@Field("data") String data);

    /**
     * 条码支付密码验证
     *
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST("barcode/checkPassword")
    Observable<String> njCheckPassword(@Field("data") String data);

    /**
     * 银联支付密码验证
     *
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST("unionPay/checkPassword")
    Observable<String> ylCheckPassword(@Field("data") String data);

    /**
     * 获取条码支付付款码
     *
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST("barcode/getPayCode")
    Observable<String> getNjPayCodeInfo(@Field("data") String data);

    /**
     * 获取银联支付付款码
     *
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST("unionPay/getPayCode")
    Observable<String> getYlPayCodeInfo(@Field("data") String data);
}
