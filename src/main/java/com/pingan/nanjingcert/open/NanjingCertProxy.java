/*
 * Singleton entry point for real-name face verification. init reads manifest metadata to choose
 * hosts and theme, sets up logging and networking, then starts an asynchronous two-step check
 * (fetch a salt, then verify the app's signature) whose outcome sets UserBaseConfig.authorized.
 * padAuth and phoneAuth open a face-compare activity only once that flag is true, otherwise they
 * report FAIL at once. The activity's outcome arrives as an EventBus message that onCallback turns
 * into a JSON object with code, msg and data for the stored callback. init must run before the
 * auth calls, and onDestroy unregisters from EventBus.
 */
package com.pingan.nanjingcert.open;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garneren.business.face.platform.activity.FaceComparePadActivity;
import com.garneren.business.face.platform.activity.FaceComparePhoneActivity;
import com.garneren.business.user.platform.PascUserConfig;
import com.garneren.business.user.platform.auth.AuthApi;
import com.garneren.business.user.platform.auth.AuthCallbacks;
import com.garneren.business.user.platform.auth.SaltConsumer;
import com.garneren.business.user.platform.auth.SaltErrorConsumer;
import com.garneren.business.user.platform.auth.StatusConsumer;
import com.garneren.business.user.platform.auth.StatusErrorCallback;
import com.garneren.business.user.platform.auth.interceptor.SignInterceptor;
import com.garneren.business.user.platform.auth.request.SaltRequest;
import com.garneren.business.user.platform.auth.request.SdkAuthRequest;
import com.garneren.lib.base.BaseConfig;
import com.garneren.lib.base.event.EventMessage;
import com.garneren.lib.base.util.ToastUtils2;
import com.garneren.lib.log.LogConfig;
import com.garneren.lib.log.Logger;
import com.garneren.lib.log.printer.file.FilePrinterConfig;
import com.garneren.lib.log.printer.file.naming.DefaultFileNameStrategy;
import com.garneren.lib.log.util.LogPathUtils;
import com.garneren.lib.net.ApiFactory;
import com.garneren.lib.net.NetConfig;
import com.garneren.lib.net.NetManager;
import com.garneren.lib.net.transform.ResponseTransformer;
import com.garneren.lib.userbase.UserBaseConfig;
import com.garneren.lib.userbase.base.util.AppUtils;
import com.garneren.lib.userbase.base.util.HashUtils;
import com.pingan.nanjingcert.listener.IPaCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 实名认证
 */
public class NanjingCertProxy implements IPAAuth {

    /**
     * Created lazily with double-checked locking; volatile so a thread that reads it non-null also
     * sees the constructed object.
     */
    private static volatile IPAAuth INSTANCE = null;

    /**
     * Listener of the request in progress: each padAuth or phoneAuth call overwrites it, and
     * onCallback clears it after one result, so only the latest caller is answered and later
     * events for it are dropped.
     */
    IPaCallback callback;
    /**
     * Handed to the salt and auth response consumers; replaced on every initAuthManager run.
     */
    private AuthCallbacks mSdkAuthManager;
    /**
     * Set by init and read later by checkPrepareAuth when it calls sdkAuth, so init has to run
     * first.
     */
    private Application mContext;

    private NanjingCertProxy() {
    }

    public static IPAAuth getInstance() {
        if (INSTANCE == null) {
            synchronized (PAAuth.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NanjingCertProxy();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化
     */
    @Override
    public void init(Application application, String appNo) {
        // Assigned before initUrl, whose initAuthManager call leads to sdkAuth reading mContext.
        mContext = application;
        // Must precede initUrl, which copies UrlConstants.HOST into the user and network
        // configuration.
        initHost(mContext);
        initUrl(application,appNo);
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Stored with a "#" prefix, so "FF0000" becomes "#FF0000"; a missing or empty value
            // leaves themeColor unchanged.
            String theme = applicationInfo.metaData.getString("PA_THEME");
            if (!TextUtils.isEmpty(theme)) {
                UserBaseConfig.themeColor = "#" + theme;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives production and test hosts from the PA_AUTH_API and PA_AUTH_API_TEST metadata and
     * picks one as UrlConstants.HOST.
     */
    public void initHost(Application application) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = application.getPackageManager().getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA);
            String authApi = applicationInfo.metaData.getString("PA_AUTH_API");
            if (!TextUtils.isEmpty(authApi)) {
                //正式环境
                UrlConstants.ROOTURL = authApi;
                // The app path is appended to the root, so a root "R/" gives
                // "R/unify-auth/uap/app/".
                UrlConstants.PRODUCT_HOST = authApi + "unify-auth/uap/app/";
                // HOST is filled only while empty; the production branch runs first, so with both
                // keys present HOST ends up as the production host, and a HOST already set is
                // kept.
                if (TextUtils.isEmpty(UrlConstants.HOST)) {
                    UrlConstants.HOST = UrlConstants.PRODUCT_HOST;
                }
            }
            // Falls back to the production root, so a manifest with only PA_AUTH_API gets
            // identical test and production hosts. With neither key HOST stays as it was, and if
            // that is empty initNet later throws.
            String PA_AUTH_API_TEST = applicationInfo.metaData.getString("PA_AUTH_API_TEST", authApi);
            if (!TextUtils.isEmpty(PA_AUTH_API_TEST)) {
                //测试环境
                UrlConstants.ROOTURL_TEST = PA_AUTH_API_TEST;
                UrlConstants.TEST_HOST = PA_AUTH_API_TEST + "unify-auth/uap/app/";
                if (TextUtils.isEmpty(UrlConstants.HOST)) {
                    UrlConstants.HOST = UrlConstants.TEST_HOST;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param name   认证人姓名
     * @param cardNo 认证人身份证号
     */
    @Override
    public void padAuth(Context context, String name, String cardNo, IPaCallback callback) {
        // Stored before the branch because both the activity path and the immediate failure path
        // report to it.
        this.callback = callback;
        // authorized is set asynchronously by initAuthManager, so a call made right after init can
        // land in the failure branch before the check has finished.
        if (UserBaseConfig.authorized) {
            // Registered before the activity starts so its result event reaches onCallback; repeat
            // registrations are skipped.
            initEventBus();
            Intent intent = new Intent(context, FaceComparePadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("NAME", name);
            bundle.putString("CARDNO", cardNo);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            ToastUtils2.showToast("");
            // Restarts the salt and signature check so a later call can succeed; this call still
            // reports FAIL immediately without waiting for it.
            initAuthManager();
            if (this.callback != null) {
                JsonObject object = new JsonObject();
                object.addProperty("code", RespCode.FAIL.getCode());
                object.addProperty("msg", "");
                object.addProperty("data", "{}");
                this.callback.onComplete(object);
            }
        }
    }

    /**
     * @param name   认证人姓名
     * @param cardNo 认证人身份证号
     */
    @Override
    public void phoneAuth(Context context, String name, String cardNo, IPaCallback callback) {
        // Same flow as padAuth, but launches the phone face-compare activity.
        this.callback = callback;
        if (UserBaseConfig.authorized) {
            initEventBus();
            Intent intent = new Intent(context, FaceComparePhoneActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("NAME", name);
            bundle.putString("CARDNO", cardNo);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            ToastUtils2.showToast("");
            // Restarts the check in the background; the failure below is sent without waiting for
            // it.
            initAuthManager();
            if (this.callback != null) {
                JsonObject object = new JsonObject();
                object.addProperty("code", RespCode.FAIL.getCode());
                object.addProperty("msg", "");
                object.addProperty("data", "{}");
                this.callback.onComplete(object);
            }
        }
    }

    @Override
    public String getSdkVersion() {
        return "1.0.0";
    }

    @Override
    public void onDestroy() {
        // After this, onCallback no longer receives results until padAuth, phoneAuth or initUrl
        // registers again through initEventBus.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the caller's onComplete runs there. Actions other than the
     * three handled below are ignored and leave the callback in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(EventMessage eventMessage) {
        final JsonObject object = new JsonObject();
        if ("user_certificate_succeed".equals(eventMessage.action)) {
            if (callback != null) {
                Gson gson = new Gson();
                // The user_out_bizno value is cast to String and parsed into an object that
                // becomes the data field, whereas the failure and cancel paths put the string "{}"
                // there.
                JsonObject jo = gson
                        .fromJson((String) eventMessage.getData().get("user_out_bizno"),
                                JsonObject.class);
                object.addProperty("code", RespCode.SUCCESS.getCode());
                object.addProperty("msg", "");
                object.add("data", jo);
                callback.onComplete(object);
                // Cleared so a second event for the same request does not invoke the caller twice.
                callback = null;
            }
        } else if ("user_certificate_failed".equals(eventMessage.action)) {
            if (callback != null) {
                object.addProperty("code", RespCode.FAIL.getCode());
                object.addProperty("msg", "");
                object.addProperty("data", "{}");
                callback.onComplete(object);
                callback = null;
            }
        } else if ("user_certificate_cancled".equals(eventMessage.action)) {
            if (callback != null) {
                object.addProperty("code", RespCode.CANCEL.getCode());
                object.addProperty("msg", "");
                object.addProperty("data", "{}");
                callback.onComplete(object);
                callback = null;
            }
        }
    }

    /**
     * Sets the user-platform globals, logging and networking from appNo and UrlConstants.HOST,
     * then starts the authorization check.
     */
    public void initUrl(Application application, String appNo) {
        PascUserConfig config = new PascUserConfig();
        config
                .setAppNo(appNo)
                .setHost(UrlConstants.HOST)
                .setNeedInitBase(true);
        // Registered during init so result events are received even before the first padAuth or
        // phoneAuth call.
        initEventBus();
        // Emptying the secret makes getSalt request a new salt instead of taking its early return.
        UserBaseConfig.secret = "";
        UserBaseConfig.appNo = config.getAppNo();
        UserBaseConfig.host = config.getHost();
        if (config.isNeedInitBase()) {
            BaseConfig baseConfig = BaseConfig.getInstance();
            // Checked before the application is stored or used for logging and networking.
            if (application == null) {
                throw new IllegalArgumentException("Illega application Exception, please check~ !");
            }
            BaseConfig.application = application;
            LogConfig.Builder logBuilder = new LogConfig.Builder();
            logBuilder.tag = BaseConfig.logTag;
            logBuilder.stackEnabled = true;
            logBuilder.threadEnabled = true;
            logBuilder.stackDepth = 2;
            logBuilder.prettyFormat = true;
            LogConfig logConfig = logBuilder.build();
            String logPath = LogPathUtils.getLogPath(BaseConfig.application, BaseConfig.logDirName);
            FilePrinterConfig.Builder fileBuilder = new FilePrinterConfig.Builder(logPath);
            fileBuilder.nameStrategy = new DefaultFileNameStrategy();
            fileBuilder.retainDays = 7;
            FilePrinterConfig fileConfig = fileBuilder.build();
            Logger.init(BaseConfig.application, BaseConfig.logKey, logConfig, fileConfig);
            // Logs the debug flag's earlier value before it is forced to false.
            Logger.d(BaseConfig.TAG, "debug? => " + BaseConfig.debug);
            BaseConfig.debug = false;
            BaseConfig.host = config.getHost();
            baseConfig.version = "1.0.1";
            // Runs before initAuthManager, whose salt request is the first network call this class
            // makes.
            initNet(application, config.getHost());
        }
        // Returns before the asynchronous check completes; authorized stays at its previous value
        // until then.
        initAuthManager();
    }

    private void initEventBus() {
        // Guard needed because EventBus throws when the same subscriber registers twice.
        if (EventBus.getDefault().isRegistered(this)) {
            return;
        }
        EventBus.getDefault().register(this);
    }

    private void initAuthManager() {
        // A new manager on every run; sdkAuth reads this field only when the salt step succeeds,
        // so it uses whichever manager is current then.
        mSdkAuthManager = new AuthCallbacks();
        checkPrepareAuth(new CheckAllAuthCallback() {
            @Override
            public void onFailed(String code, String message) {
                // On failure the flag is cleared, so padAuth and phoneAuth keep reporting FAIL
                // until a later check succeeds.
                UserBaseConfig.authorized = false;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("user platform sdkAuth init checkPrepareAuth failed : ").append(code)
                        .append(":").append(message);
            }

            @Override
            public void onSuccess() {
                UserBaseConfig.authorized = true;
            }
        });
    }

    /**
     * Combined result of the salt and signature steps.
     */
    interface CheckAllAuthCallback {
        void onFailed(String code, String message);

        void onSuccess();
    }

    /**
     * 检查是否通过认证 如获取盐值 调用软件授权
     */
    public void checkPrepareAuth(CheckAllAuthCallback callback) {
        // With a null callback nothing is requested at all.
        if (callback == null) {
            getClass().getName();
            return;
        }
        // Salt first; sdkAuth runs only after the salt step succeeds. A failure in either step
        // reaches onFailed with that step's code and message, and onSuccess is called only when
        // both succeed.
        getSalt(new AuthCallbacks.SaltCallback() {
            @Override
            public void onFailed(String code, String message) {
                callback.onFailed(code, message);
            }

            @Override
            public void onSuccess() {
                // Uses the application stored by init.
                sdkAuth(mContext, new AuthCallbacks.AuthCallback() {
                    @Override
                    public void onFailed(String code, String message) {
                        callback.onFailed(code, message);
                    }

                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }
                });
            }
        });
    }

    /**
     * 软件授权
     */
    private void sdkAuth(Context context, AuthCallbacks.AuthCallback callback) {
        // The hash covers package name, appNo, app signature and secret concatenated in that
        // order, so it depends on the secret state that getSalt checks.
        String hash = HashUtils.hash(context.getPackageName() + UserBaseConfig.appNo
                + AppUtils.getAppSignature(context) + UserBaseConfig.secret);
        AuthCallbacks sdkAuthManager = mSdkAuthManager;
        String appNo = UserBaseConfig.appNo;
        String packageName = context.getPackageName();
        String signature = AppUtils.getAppSignature(context);
        // The first 18 characters of the hash, lowercased; substring throws if the hash is shorter
        // than 18.
        String sign = hash.substring(0, 18).toLowerCase();
        // already authorized, no request needed
        if (UserBaseConfig.authorized) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        SdkAuthRequest request = new SdkAuthRequest(appNo, packageName, signature, sign);
        // Built on UserBaseConfig.host, so host "H/" gives "H/sdk/sdkAuth".
        String url = UserBaseConfig.host + "sdk/sdkAuth";
        ResponseTransformer transformer = ResponseTransformer.create();
        // Sent on an IO thread and observed on the main thread; the result and any error go to the
        // consumers together with the manager and the step callback.
        ApiFactory.createApi(AuthApi.class).sdkAuth(url, request).compose(transformer)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new StatusConsumer(sdkAuthManager, callback),
                        new StatusErrorCallback(sdkAuthManager, callback));
    }

    /**
     * 获取盐值
     */
    private void getSalt(AuthCallbacks.SaltCallback callback) {
        AuthCallbacks sdkAuthManager = mSdkAuthManager;
        String appNo = UserBaseConfig.appNo;
        // salt already present, no request needed
        if (!TextUtils.isEmpty(UserBaseConfig.secret) && !"".equals(UserBaseConfig.secret)) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        SaltRequest request = new SaltRequest(appNo);
        // Same base as sdkAuth: host "H/" gives "H/sdk/getSalt".
        String url = UserBaseConfig.host + "sdk/getSalt";
        ResponseTransformer transformer = ResponseTransformer.create();
        ApiFactory.createApi(AuthApi.class).getSalt(url, request).compose(transformer)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SaltConsumer(sdkAuthManager, callback),
                        new SaltErrorConsumer(sdkAuthManager, callback));
    }

    private SSLContext getNetHttps() {
        X509TrustManager[] trustManagers = {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
                    throws CertificateException {
                // A null or empty server chain is rejected before any further check.
                if (x509Certificates == null || x509Certificates.length == 0) {
                    throw new CertificateException();
                }
                // The chain is then passed to the trust manager from systemDefaultTrustManager,
                // which either returns one or throws.
                X509TrustManager tm = systemDefaultTrustManager();
                if (tm != null) {
                    //这里调用系统的默认实现
                    tm.checkServerTrusted(x509Certificates, s);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        // If TLS is unavailable, null is returned; if init fails, the context comes back
        // uninitialized. Both errors are only printed.
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            try {
                sslContext.init(null, trustManagers, new SecureRandom());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    /**
     * Builds a trust manager with the factory's default algorithm from a keystore of the default
     * type loaded with null, which creates it empty. Anything other than exactly one
     * X509TrustManager raises IllegalStateException, and security errors become AssertionError.
     */
    private X509TrustManager systemDefaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            try {
                keyStore.load(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException(
                        "Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            throw new AssertionError();
        }
    }

    /**
     * Network setup: empty default headers, the signing interceptor and the TLS context from
     * getNetHttps. The checks run after the builder is filled, so an empty host, for example when
     * neither manifest key is present, throws before NetManager is initialized.
     */
    private void initNet(Context context, String host) {
        NetConfig.Builder builder = new NetConfig.Builder(context);
        builder.host = host;
        builder.headers = new HashMap<>();
        builder.debug = false;
        SignInterceptor signInterceptor = SignInterceptor.getInstance();
        builder.interceptors.add(signInterceptor);
        builder.sslContext = getNetHttps();
        if (builder.context == null) {
            throw new IllegalArgumentException("");
        }
        if (TextUtils.isEmpty(builder.host)) {
            throw new IllegalArgumentException("");
        }
        NetManager.init(new NetConfig(builder));
    }
}
