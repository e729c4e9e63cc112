package com.daldetro.lzpaysdk.data.network;

import com.daldetro.lzpaysdk.PaySdk;
import com.daldetro.lzpaysdk.R;
import com.daldetro.lzpaysdk.data.network.api.WalletService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The wallet server's client; its address is the setting R.string.lz_wallet_server_url. Encrypted
 * answers come as plain strings, the others as JSON.
 */
public final class WalletApi {

    private static WalletService instance;

    public static synchronized WalletService getInstance() {
        if (instance == null) {
            instance = new Retrofit.Builder()
                    .baseUrl(PaySdk.context.getString(R.string.lz_wallet_server_url))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(WalletService.class);
        }
        return instance;
    }
}
