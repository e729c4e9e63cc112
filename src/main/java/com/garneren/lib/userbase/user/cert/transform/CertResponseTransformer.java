/*
 * Converts a Single of the server's ResponseV2 envelope into a Single of its data. At subscribe
 * time it checks the device's active network and fails with ApiV2Error code -1 when none is
 * connected; afterwards a response code of 200 maps to the data and any other code to an
 * ApiV2Error. Work is subscribed on the IO scheduler and results arrive on the Android main
 * thread.
 */
package com.garneren.lib.userbase.user.cert.transform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.garneren.lib.base.AppProxy;
import com.garneren.lib.net.ApiV2Error;
import com.garneren.lib.net.error.NetErrorReporter;
import com.garneren.lib.net.resp.ResponseV2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public final class CertResponseTransformer<SUCC_DATA> implements SingleTransformer<ResponseV2<SUCC_DATA>, SUCC_DATA> {

    private CertResponseTransformer() {
    }

    public static <R> CertResponseTransformer<R> create() {
        return new CertResponseTransformer<>();
    }

    @Override
    public final SingleSource<SUCC_DATA> apply(Single<ResponseV2<SUCC_DATA>> upstream) {
        return upstream
                .doOnSubscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // Runs when a subscriber arrives, before any response exists; throwing
                        // here disposes the upstream and delivers this ApiV2Error to the
                        // subscriber instead of a result.
                        NetworkInfo activeNetworkInfo = ((ConnectivityManager) AppProxy.getInstance().getContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                            throw new ApiV2Error("-1", "当前网络不佳，请稍后重试");
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<ResponseV2<SUCC_DATA>, SingleSource<SUCC_DATA>>() {
                    @Override
                    public SingleSource<SUCC_DATA> apply(@NonNull final ResponseV2<SUCC_DATA> responseV2) {
                        String code = responseV2.code;
                        // Only the exact string 200 counts as success; a null or any other code
                        // takes the error branch.
                        if ("200".equals(code)) {
                            final SUCC_DATA data = responseV2.data;
                            return Single.create(new SingleOnSubscribe<SUCC_DATA>() {
                                @Override
                                public void subscribe(@NonNull SingleEmitter<SUCC_DATA> emitter) {
                                    emitSuccess(data, emitter);
                                }
                            });
                        } else {
                            NetErrorReporter.getInstance();
                            // When the envelope has data, the error message becomes the whole
                            // response serialized by Gson, so a code 500 reply with data gives a
                            // message that is a JSON object; without data the server's msg text is
                            // used.
                            if (responseV2.data != null) {
                                throw new ApiV2Error(code, new Gson().toJson(responseV2));
                            } else {
                                throw new ApiV2Error(code, responseV2.msg);
                            }
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Skips delivery when the subscriber has already disposed.
     */
    private static void emitSuccess(Object responseV2, SingleEmitter emitter) {
        if (!emitter.isDisposed()) {
            emitter.onSuccess(responseV2);
        }
    }
}
