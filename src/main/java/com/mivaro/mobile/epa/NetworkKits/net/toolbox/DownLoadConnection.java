/*
 * Performs one GET or POST request over HttpURLConnection and returns the raw response stream. The
 * constructor creates a connection object for the URL, going through an HTTP proxy when one is
 * configured. getResponseContent sets the timeout, TLS, headers and body, then reads the status.
 * On 301 or 302 with a Location it replaces the connection and recurses, and it returns the stream
 * only for 200. getContentLength, getHeaderFields and closeConnect act on whichever connection is
 * current.
 */
package com.mivaro.mobile.epa.NetworkKits.net.toolbox;

import android.text.TextUtils;

import com.mivaro.mobile.epa.NetworkKits.net.util.EpaHttpUrlConnection;
import com.mivaro.statistics.tools.SNInstrumentation;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class DownLoadConnection {

    /**
     * Only two methods exist; getText and toString both return the verb passed to
     * setRequestMethod.
     */
    public enum Method {
        GET("GET"),
        POST("POST");

        private String mMethod;

        private Method(String method) {
            mMethod = method;
        }

        public final String getText() {
            return this.mMethod;
        }

        public final String toString() {
            return this.mMethod;
        }

    }

    /**
     * Replaced on every redirect that is followed; all accessors act on the latest one.
     */
    private HttpURLConnection mHttpURLConnection;
    /**
     * Taken once from the JVM default and reapplied to every HTTPS hop, redirects included.
     */
    private SSLSocketFactory mSslSocketFactory;
    private URL requestUrl;

    /**
     * With an empty url nothing is created, so getResponseContent returns null and the accessors
     * return their empty defaults. A malformed url throws MalformedURLException here.
     */
    public DownLoadConnection(String url) throws IOException {
        if (!TextUtils.isEmpty(url)) {
            this.requestUrl = new URL(url);
            mHttpURLConnection = createConnection(requestUrl);
            mSslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        }
    }

    /**
     * 存在HTTP代理时通过代理打开连接
     */
    protected HttpURLConnection createConnection(URL url) throws IOException {
        Proxy proxy = EpaHttpUrlConnection.getProxy();
        // SOCKS and DIRECT proxies are ignored; only an HTTP proxy is passed through.
        if (proxy != null && proxy.type() == Proxy.Type.HTTP) {
            return (HttpURLConnection) SNInstrumentation.openConnection(url, proxy);
        }
        return (HttpURLConnection) SNInstrumentation.openConnection(url);
    }

    public InputStream getResponseContent(final Method method,
                                          Map<String, String> mHeaderFieldsMap, int timeoutMS, String postString, String contentType) throws IOException {
        // Null is returned both when no connection exists and when the final status is anything
        // but 200, such as 404 or 206, so the return value alone does not tell the cases apart.
        InputStream responseContents = null;
        if (mHttpURLConnection == null || method == null) {
            return null;
        }

        /**
         * 网络请求连接超时时间
         */
        final int connectTimeout;
        //如果指定时间小于等于0,则默认给15s的连接超时时间
        if (timeoutMS <= 0) {
            // Only the connect timeout is set, so reads keep the connection's default. For
            // example, timeoutMS of 0 or -5 both become 15000.
            connectTimeout = 15000;
        } else {
            connectTimeout = timeoutMS;
        }

        //设置连接超时间
        mHttpURLConnection.setConnectTimeout(connectTimeout);
        //设置不使用缓存
        mHttpURLConnection.setUseCaches(false);
        //设置可读取被请求方反馈内容
        mHttpURLConnection.setDoInput(true);
        // HttpURLConnection does not follow a redirect that changes protocol, such as http to
        // https, so those 301 and 302 responses come back here and are handled below.
        mHttpURLConnection.setInstanceFollowRedirects(true);
        // Tests the current requestUrl, which redirects update, so an http request redirected to
        // https gets the socket factory on the next hop. The cast relies on this protocol test.
        if ("https".equals(this.requestUrl.getProtocol()) && mSslSocketFactory != null) {
            ((HttpsURLConnection) mHttpURLConnection)
                    .setSSLSocketFactory(mSslSocketFactory);
            ((HttpsURLConnection) mHttpURLConnection)
                    .setHostnameVerifier(new HostnameVerifier() {

                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // Delegates to the platform default verifier, so hostname checking
                            // matches the default behaviour.
                            boolean defaultVerify = HttpsURLConnection
                                    .getDefaultHostnameVerifier().verify(hostname,
                                            session);
                            return defaultVerify;
                        }
                    });
        }
        //判断头部是否需要添加header
        if (mHeaderFieldsMap != null && !mHeaderFieldsMap.isEmpty()) {

            final Set<String> keys = mHeaderFieldsMap.keySet();

            // addRequestProperty appends rather than replaces, so a key already present gets a
            // second value.
            for (String key : keys) {
                mHttpURLConnection.addRequestProperty(key,
                        mHeaderFieldsMap.get(key));
            }
        }
        // Must come after the headers: writing a POST body opens the connection, after which
        // request properties can no longer be added.
        setConnectionParametersForRequest(method, postString, contentType);

        // Sends the request if the body write has not already done so. A value of -1 means no
        // valid HTTP status line was read.
        int responseCode = mHttpURLConnection.getResponseCode();
        if (responseCode == -1) {
            throw new IOException(
                    "Could not retrieve response code from HttpUrlConnection.");
        }
        // Opens a fresh connection to the Location target and replays the same method, headers,
        // timeout and body. The new connection replaces the field, so getHeaderFields and
        // getContentLength later describe the final response. Without a Location header the
        // redirect is not followed and null is returned.
        List<String> locations = mHttpURLConnection.getHeaderFields().get("Location");
        // Other 3xx codes that reach this point fall through to the final return of null.
        if ((responseCode == 302 || responseCode == 301) && locations != null && !locations.isEmpty()) {
            String location = locations.get(0);
            requestUrl = new URL(location);
            mHttpURLConnection.disconnect();
            mHttpURLConnection = createConnection(requestUrl);
            return getResponseContent(method, mHeaderFieldsMap, timeoutMS, postString, contentType);
        } else if (responseCode == 200) {
            responseContents = mHttpURLConnection.getInputStream();
        }
        return responseContents;
    }

    public int getContentLength() {
        if (mHttpURLConnection != null) {
            // Reflects the current connection: -1 when the server sent no length, and 0 only when
            // no connection was ever created.
            return mHttpURLConnection.getContentLength();
        }
        return 0;
    }

    public Map<String, List<String>> getHeaderFields() {
        if (mHttpURLConnection != null) {
            return mHttpURLConnection.getHeaderFields();
        }
        // A new empty map, so callers never get null.
        return new HashMap<String, List<String>>();
    }

    public void closeConnect() {
        if (mHttpURLConnection != null) {
            // Closes only the current connection; earlier redirect hops were disconnected when
            // they were replaced.
            mHttpURLConnection.disconnect();
        }
    }

    private void setConnectionParametersForRequest(Method method,
                                                   String postString, String contentType) throws IOException {
        if (mHttpURLConnection == null || method == null) {
            return;
        }
        switch (method) {
            case GET:
                mHttpURLConnection.setRequestMethod(Method.GET.getText());
                break;
            case POST:
                mHttpURLConnection.setRequestMethod(Method.POST.getText());
                //拼装post请求
                if (!TextUtils.isEmpty(postString)) {
                    // The body is encoded as UTF-8 whatever contentType says, which matches the
                    // charset in the default header.
                    byte[] body = postString.getBytes("UTF-8");
                    //开启Output，写入请求体
                    mHttpURLConnection.setDoOutput(true);
                    if (!TextUtils.isEmpty(contentType)) {
                        mHttpURLConnection.addRequestProperty(
                                "Content-Type", contentType);
                    } else {
                        mHttpURLConnection.addRequestProperty(
                                "Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                    }
                    // Getting the stream opens the connection, so the method and all properties,
                    // including the Content-Type just set, are fixed from here on.
                    DataOutputStream os = new DataOutputStream(mHttpURLConnection.getOutputStream());
                    os.write(body);
                    os.flush();
                    os.close();
                }
                break;
            default:
                // Not reachable while Method has only GET and POST; any new constant needs its own
                // case here.
                throw new IllegalStateException("Unknown method type.");
        }
    }

}
