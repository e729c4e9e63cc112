/*
 * Signs requests bound for UserBaseConfig.baseUrl and passes all other requests through untouched.
 * For a request with a body, it collects the parameters into a string map, from multipart form
 * parts or from a flat JSON object, joins them in sorted key order and signs that string with
 * SignUtil. The salt endpoint is signed with the current time, while every other request is signed
 * with the salt SaltConsumer stored, so the salt call has to succeed first. Signature and device
 * headers are added only when a body is present.
 */
package com.garneren.business.user.platform.auth.interceptor;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garneren.lib.base.BaseConfig;
import com.garneren.lib.userbase.UserBaseConfig;
import com.garneren.lib.userbase.base.util.SignUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * <pre>
 * 文档说明 : 签名验证拦截器
 * </pre>
 */
public final class SignInterceptor implements Interceptor {

    /**
     * Returns the single instance, created lazily: the holder class is initialized only on the
     * first call, and JVM class initialization makes that thread-safe.
     */
    public static SignInterceptor getInstance() {

        return InstanceHolder.INSTANCE;
    }

    private SignInterceptor() {
    }

    private static final class InstanceHolder {
        private static final SignInterceptor INSTANCE = new SignInterceptor();
    }

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String TIMESTAMP = "x-api-timestamp";
    private static final String SIGN = "x-api-sign";
    private static final String SDK_VERSION = "x-api-sdkVersion";
    private static final String OS_TYPE = "x-api-osType";
    private static final String DEVICE_TYPE = "deviceType";
    private static final String DEVICE_NAME = "deviceName";
    private static final String DEVICE_ID = "deviceId";

    /**
     * Returns the Bluetooth adapter name, or an empty string when there is no adapter, the name is
     * null or the permission is denied.
     */
    private static String getBluetoothName() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            String name = adapter != null ? adapter.getName() : null;
            return name != null ? name : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request;
        // This is a plain substring match on the full URL, so a request whose URL contains the
        // base URL anywhere gets signed.
        if (chain.request().url().toString().contains(UserBaseConfig.baseUrl)) {
            Request originalRequest = chain.request();
            HttpUrl httpUrl = originalRequest.url().newBuilder().build();
            Request.Builder builder = chain.request().newBuilder();
            if (originalRequest.body() != null) {
                HashMap<String, String> maps = new HashMap<>();
                // Multipart bodies add one entry for each part whose own content type is of type
                // "multipart"; other parts stay out of the signature.
                if (originalRequest.body() instanceof MultipartBody) {
                    List<MultipartBody.Part> parts = ((MultipartBody) originalRequest.body()).parts();
                    for (MultipartBody.Part part : parts) {
                        RequestBody body = part.body();
                        MediaType contentType = part.body().contentType();
                        String type = contentType == null ? "" : contentType.type();
                        if (type.equals("multipart")) {
                            Headers headers = part.headers();
                            for (int i = 0; i < headers.names().size(); i++) {
                                String s = headers.value(i);
                                // The first header holding a form-data name gives the key, so
                                // form-data; name="appId" becomes appId. The part body, decoded
                                // with its own charset or UTF-8, gives the value.
                                if (s.contains("form-data; name=")) {
                                    String replace = s.replace("form-data; name=", "");
                                    String substring = replace.replaceAll("\"", "");
                                    //转化为string类型每次都会调用writeTo()，将RequestBody转化为一个Buffer类型
                                    Buffer newBuffer = new Buffer();
                                    body.writeTo(newBuffer);
                                    Charset charset = Charset.forName("UTF-8");
                                    MediaType contentType1 = body.contentType();
                                    if (contentType1 != null) {
                                        charset = contentType1.charset(charset);
                                    }
                                    String readString = newBuffer.readString(charset);
                                    maps.put(substring, readString);
                                    break;
                                }
                            }

                        }

                    }
                } else {
                    Buffer newBuffer = new Buffer();
                    // Other bodies are read as text, decoded with the body's charset or UTF-8 by
                    // default, and parsed as a flat JSON object of string values.
                    originalRequest.body().writeTo(newBuffer);
                    Charset charset = Charset.forName("UTF-8");
                    MediaType contentType1 = originalRequest.body().contentType();
                    if (contentType1 != null) {
                        charset = contentType1.charset(charset);
                    }
                    String requestStr = newBuffer.readString(charset);
                    Gson gson = new Gson();
                    maps = gson.fromJson(requestStr, new TypeToken<HashMap<String, String>>() {
                    }.getType());
                }
                StringBuilder signBuilder = new StringBuilder((maps.size() + 1) * 10);

                //将所有请求参数名转化成list  排序
                List<String> keylist = new ArrayList<>(maps.keySet());
                // Sorting the keys makes the signed string independent of map order. For example,
                // {b:2, a:1} gives "a=1&b=2&", trailing ampersand included.
                Collections.sort(keylist);
                for (String key : keylist) {
                    signBuilder.append(key).append("=").append(maps.get(key)).append("&");

                }
                String bodyStr = signBuilder.toString();
                String sign;
                // Requests to sdk/getSalt are signed over the body string plus the current millis,
                // and that same value goes in x-api-timestamp. All others append
                // UserBaseConfig.salt, e.g. "appId=a1&" followed by the salt.
                if (originalRequest.url().toString().contains("sdk/getSalt")) {
                    long timestamp = System.currentTimeMillis();
                    sign = SignUtil.sign(bodyStr + timestamp);
                    builder.header(TIMESTAMP, String.valueOf(timestamp));
                } else {
                    // A null salt is appended as the text "null".
                    sign = SignUtil.sign(bodyStr + UserBaseConfig.salt);
                }
                // header() replaces any existing value, so Content-Type is always sent as
                // application/json here. The device name is URL-encoded because OkHttp rejects
                // non-ASCII header values.
                builder.header(SIGN, sign)
                        .header(OS_TYPE, "2")
                        .header(SDK_VERSION, "1.0.0")
                        .header(CONTENT_TYPE, "application/json")
                        .header(DEVICE_TYPE, Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE)
                        //获取蓝牙设备名称
                        .header(DEVICE_NAME, URLEncoder.encode(getBluetoothName()));

                //设备Id
                BaseConfig.ensureInit();
                // ensureInit() runs before the device id is read, and the id goes through
                // DeviceIdHelper.encode before it is sent.
                String deviceId = BaseConfig.getDeviceId();
                deviceId = DeviceIdHelper.encode(deviceId);
                builder.header(DEVICE_ID, deviceId);
            }
            // The URL is rebuilt unchanged, so only the added headers differ from the incoming
            // request.
            builder.url(httpUrl);
            request = builder.build();
        } else {
            request = chain.request();

        }

        return chain.proceed(request);
    }
}
