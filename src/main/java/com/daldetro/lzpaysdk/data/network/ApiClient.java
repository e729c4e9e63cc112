package com.daldetro.lzpaysdk.data.network;

import com.daldetro.lzpaysdk.PaySdk;
import com.daldetro.lzpaysdk.R;
import com.daldetro.lzpaysdk.data.network.api.CashService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The cashier server's client; its address is the setting R.string.lz_cash_server_url.
 */
public final class ApiClient {

    private static CashService service;

    public static synchronized CashService getService() {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(PaySdk.context.getString(R.string.lz_cash_server_url))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(CashService.class);
        }
        return service;
    }
}
