package com.pingan.nanjingcert.open;

import android.app.Application;
import android.content.Context;

import com.pingan.nanjingcert.listener.IPaCallback;

/** The face-certification SDK's API. */
public interface IPAAuth {
    String getSdkVersion();

    void init(Application application, String appNo);

    void padAuth(Context context, String name, String cardNo, IPaCallback callback);

    void phoneAuth(Context context, String name, String cardNo, IPaCallback callback);

    void onDestroy();
}
