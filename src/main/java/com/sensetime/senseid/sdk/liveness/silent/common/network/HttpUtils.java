/*
 * Sends signed JSON POST requests to one fixed HTTPS host and turns each reply into an HttpResult
 * with a ResultCode and the body text. Subclasses supply the client-source value and the signing
 * algorithm. processURLConnection makes a millisecond timestamp and a random nonce, signs them
 * together with the MD5 of the body, and sets them as headers on a POST connection that is not yet
 * connected. requestSync builds the URL, writes the body through that connection, reads the reply
 * and maps the status code, and requestAsync runs requestSync on a new thread.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.network;

import android.net.Uri;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public abstract class HttpUtils {

    protected static final String HTTPS = "https";
    protected static final String DOMAIN = "v2-auth-api.visioncloudapi.com";
    protected static final String PATH_V2 = "v2";
    protected static final String PATH_MOBILE = "mobile";
    /**
     * Both timeouts are in milliseconds, so 60 * 1000 allows one minute to connect and one minute
     * for each read.
     */
    protected static final int TIMEOUT_CONNECT = 60 * 1000;
    protected static final int TIMEOUT_READ = 60 * 1000;

    public abstract String getBundleId();

    /**
     * Receives the timestamp as a decimal string, the MD5 of the request body, the nonce and the
     * key pair, and the returned string is sent as the signature header.
     */
    public abstract String getSignature(String timestamp, String md5, String nonce, String apiKey, String apiKeySecret);


    /**
     * Only opens and configures the connection, and nothing goes over the network until the caller
     * opens its output stream. The timestamp and the nonce (a 36-character UUID minus its four
     * dashes, so 32 hex digits) are signed and also sent in their own headers. Returns null when
     * opening throws.
     */
    protected HttpURLConnection processURLConnection(URL url, String apiKey, String apiKeySecret, String requestString) {

        // timestamp
        long timeMillis = System.currentTimeMillis();

        // random nonce
        String uuid = UUID.randomUUID().toString().replace("-", "");

        // generate signature
        String signature = getSignature(String.valueOf(timeMillis), StringUtil.md5(requestString), uuid, apiKey, apiKeySecret);

        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
            connection.setUseCaches(false);

            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Basic");
            connection.setRequestProperty("X-SenseTime-Api-Key", apiKey);
            connection.setRequestProperty("X-SenseTime-Timestamp", String.valueOf(timeMillis));
            connection.setRequestProperty("X-SenseTime-Nonce", uuid);
            connection.setRequestProperty("X-SenseTime-Signature", signature);
            connection.setRequestProperty("X-SenseTime-Client-Source", getBundleId());

            // The method and output flag must be set before requestSync calls getOutputStream,
            // because that call connects and these settings are rejected after connecting.
            connection.setRequestMethod("POST");
            //设置连接主机超时（单位：毫秒）
            connection.setConnectTimeout(TIMEOUT_CONNECT);
            //设置从主机读取数据超时（单位：毫秒）
            connection.setReadTimeout(TIMEOUT_READ);
            // 设置是否从HttpURLConnection读入，默认情况下是true
            connection.setDoInput(true);
            //设置是否向HttpURLConnection输出
            connection.setDoOutput(true);
        } catch (IOException e) {
            connection = null;
            e.printStackTrace();
        }

        return connection;
    }

    public void requestAsync(final String apiKey, final String apiSecret, final String jsonRequest, final String... pathStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestSync(apiKey, apiSecret, jsonRequest, pathStr);
            }
        }).start();
    }

    /**
     * Posts jsonRequest to /v2/mobile followed by params and blocks until the whole reply is read.
     * An IOException or SecurityException gives ERROR_SERVER with a null body.
     */
    public HttpResult requestSync(String apiKey, String apiKeySecret, String jsonRequest, String... params) {

        HttpURLConnection connection = null;
        String result;
        int code;

        // timestamp
        long timeMillis = System.currentTimeMillis();

        // random nonce
        String uuid = UUID.randomUUID().toString().replace("-", "");

        // generate signature
        getSignature(String.valueOf(timeMillis), StringUtil.md5(jsonRequest), uuid, apiKey, apiKeySecret);

        try {

            Uri.Builder uriBuilder = new Uri.Builder()
                    .scheme(HTTPS).encodedAuthority(DOMAIN)
                    .appendPath(PATH_V2).appendPath(PATH_MOBILE);
            // Each param is added as one more encoded path segment, so params "a" and "b" give the
            // path /v2/mobile/a/b.
            for (String param : params) {
                uriBuilder.appendPath(param);
            }
            URL serverUrl = new URL(uriBuilder.build().toString());

            connection = processURLConnection(serverUrl, apiKey, apiKeySecret, jsonRequest);

            OutputStream out = connection.getOutputStream();
            out.write(jsonRequest.getBytes());
            out.flush();
            out.close();

            code = connection.getResponseCode();
            InputStream stream;
            // Only status 200 reads the normal stream. Other codes read the error stream, which is
            // null when the server sent no body, so an empty stream stands in and the result is an
            // empty string.
            if (code == 200) {
                stream = connection.getInputStream();
            } else {
                stream = connection.getErrorStream();
                if (stream == null) {
                    stream = new ByteArrayInputStream(new byte[0]);
                }
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            String temp;
            StringBuilder builder = new StringBuilder();
            // readLine drops line endings and each line gets a newline back, so a body of {}
            // becomes {} plus a newline even without a final newline.
            while ((temp = bufferedReader.readLine()) != null) {
                builder.append(temp).append("\n");
            }
            stream.close();
            result = builder.toString();

            ResultCode resultCode;
            // 401 maps to the key/secret error. Every other non-200 code, such as 404 or 500, maps
            // to ERROR_SERVER but still carries the body text read above.
            switch (code) {
                case 200:
                    resultCode = ResultCode.OK;
                    break;
                case 401:
                    resultCode = ResultCode.ERROR_API_KEY_SECRET;
                    break;
                default:
                    resultCode = ResultCode.ERROR_SERVER;
                    break;
            }

            connection.disconnect();

            return new HttpResult(resultCode, result);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return new HttpResult(ResultCode.ERROR_SERVER, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
