package com.melridex.client.session;

import com.melridex.client.RESTUtility;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexParseException;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * A session that gets its access token from the server (grant types "password" and "custom")
 * and signs every request with it: the header
 * {@code Authorization: Melridex token="..", timestamp="..", signature=".."} where the signature
 * is the hex HMAC-SHA1, keyed with the token secret, of {@code token&timestamp&METHOD&raw path}.
 */
public class AuthSession implements Session {

    /** The path, under the API version, that hands out access tokens. */
    public static final String TOKEN_PATH = "/oauth/token";

    private final AppKeyPair appKeyPair;
    private final AccessType accessType;
    private final Locale locale;
    private AccessTokenPair accessTokenPair;
    private ProxyInfo proxyInfo;
    private HttpClient client;
    private int timeOutMs = 30 * 1000;
    private String apiServer;

    public AuthSession(AppKeyPair appKeyPair, AccessType type) {
        this(appKeyPair, type, null);
    }

    public AuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
        if (appKeyPair == null) {
            throw new IllegalArgumentException("'appKeyPair' must be non-null");
        }
        if (type == null) {
            throw new IllegalArgumentException("'type' must be non-null");
        }
        this.appKeyPair = appKeyPair;
        this.accessType = type;
        this.accessTokenPair = accessTokenPair;
        this.locale = Locale.getDefault();
    }

    @Override
    public AppKeyPair getAppKeyPair() {
        return appKeyPair;
    }

    @Override
    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    @Override
    public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    @Override
    public AccessType getAccessType() {
        return accessType;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public boolean isLinked() {
        return accessTokenPair != null;
    }

    @Override
    public void unlink() {
        accessTokenPair = null;
    }

    @Override
    public void sign(HttpRequest request) {
        if (accessTokenPair == null) {
            return;
        }
        String path = request instanceof HttpUriRequest
                ? ((HttpUriRequest) request).getURI().getRawPath()
                : URI.create(request.getRequestLine().getUri()).getRawPath();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String signature = signature(accessTokenPair.secret, accessTokenPair.key, timestamp,
                request.getRequestLine().getMethod(), path);
        request.setHeader("Authorization", "Melridex token=\"" + accessTokenPair.key
                + "\", timestamp=\"" + timestamp + "\", signature=\"" + signature + "\"");
    }

    /** The signature {@link #sign} puts in the Authorization header. */
    public static String signature(String secret, String token, String timestamp, String method,
            String rawPath) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((secret == null ? "" : secret).getBytes("UTF-8"), "HmacSHA1"));
            byte[] sig = mac.doFinal((token + "&" + timestamp + "&" + method + "&" + rawPath)
                    .getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : sig) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void signSource(HttpRequest request, Map<String, Object> header) {
        if (header == null) {
            return;
        }
        for (Map.Entry<String, Object> item : header.entrySet()) {
            if (item.getKey() != null && item.getValue() != null) {
                request.setHeader(item.getKey(), item.getValue().toString());
            }
        }
    }

    @Override
    public ProxyInfo getProxyInfo() {
        return proxyInfo;
    }

    @Override
    public synchronized void setProxyInfo(ProxyInfo proxyInfo) {
        this.proxyInfo = proxyInfo;
        if (client instanceof Closeable) {
            try {
                ((Closeable) client).close();
            } catch (IOException e) {
                // The old client is being discarded anyway.
            }
        }
        client = null;
    }

    @Override
    public synchronized HttpClient getHttpClient() {
        if (client == null) {
            // Plain sockets only: the platform's own org.apache.http classes clash with the
            // library's TLS socket factory, and the servers the module talks to are reached over
            // http.
            PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
            cm.setMaxTotal(20);
            cm.setDefaultMaxPerRoute(10);
            HttpClientBuilder builder = HttpClientBuilder.create().setConnectionManager(cm)
                    .disableAutomaticRetries();
            if (proxyInfo != null && proxyInfo.host != null && proxyInfo.host.length() > 0) {
                builder.setProxy(new HttpHost(proxyInfo.host, proxyInfo.port < 0 ? 8080 : proxyInfo.port));
            }
            client = builder.build();
        }
        return client;
    }

    @Override
    public void setRequestTimeout(HttpUriRequest request) {
        if (request instanceof HttpRequestBase) {
            setRequestTimeout(request, timeOutMs);
        }
    }

    /** Applies a socket timeout; a negative value leaves it unbounded. */
    public void setRequestTimeout(HttpUriRequest request, int socketTimeoutMs) {
        if (request instanceof HttpRequestBase) {
            ((HttpRequestBase) request).setConfig(RequestConfig.custom().setConnectTimeout(timeOutMs)
                    .setSocketTimeout(socketTimeoutMs < 0 ? 0 : socketTimeoutMs).build());
        }
    }

    @Override
    public void setTimeOut(int timeOutMs) {
        this.timeOutMs = timeOutMs;
    }

    @Override
    public String getAPIServer() {
        return apiServer;
    }

    @Override
    public String getAPIEntryServer() {
        return apiServer;
    }

    @Override
    public String getContentServer() {
        return apiServer;
    }

    @Override
    public String getWebServer() {
        return apiServer;
    }

    @Override
    public void setAPISERVER(String server) {
        if (server != null && server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        this.apiServer = server;
    }

    @Override
    @SuppressWarnings("unchecked")
    public AccessTokenPair getAccessToken(String[] params) throws MelridexException {
        Object answer = RESTUtility.request(RESTUtility.RequestMethod.POST, getAPIServer(), TOKEN_PATH,
                com.melridex.client.MelridexAPI.VERSION, params, this);
        if (!(answer instanceof Map)) {
            throw new MelridexParseException("No token in the answer");
        }
        Map<String, Object> map = (Map<String, Object>) answer;
        Object token = map.get("access_token");
        Object secret = map.get("token_secret");
        if (token == null) {
            throw new MelridexParseException("No token in the answer");
        }
        accessTokenPair = new AccessTokenPair(token.toString(), secret == null ? null : secret.toString());
        return accessTokenPair;
    }
}
