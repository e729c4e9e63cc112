package com.melridex.client.session;

import com.melridex.client.exception.MelridexException;

import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * What {@link com.melridex.client.MelridexAPI} needs from a session: the servers, the access
 * type, the locale, the token and the signing of requests.
 */
public interface Session {

    /** The root a path is relative to; its text is the path segment after the API name. */
    enum AccessType {
        MELRIDEX("melridex"), APP_FOLDER("app_folder");

        private final String urlPart;

        AccessType(String urlPart) {
            this.urlPart = urlPart;
        }

        @Override
        public String toString() {
            return urlPart;
        }
    }

    /** An HTTP proxy to go through. */
    final class ProxyInfo {
        public final String host;
        public final int port;

        public ProxyInfo(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public ProxyInfo(String host) {
            this(host, -1);
        }
    }

    AppKeyPair getAppKeyPair();

    AccessTokenPair getAccessTokenPair();

    void setAccessTokenPair(AccessTokenPair accessTokenPair);

    AccessType getAccessType();

    Locale getLocale();

    boolean isLinked();

    void unlink();

    /** Adds the signature of the current token to a request; does nothing when unlinked. */
    void sign(HttpRequest request);

    /** Adds the headers an object-store answer asked for to a request. */
    void signSource(HttpRequest request, Map<String, Object> header);

    ProxyInfo getProxyInfo();

    void setProxyInfo(ProxyInfo proxyInfo);

    HttpClient getHttpClient();

    void setRequestTimeout(HttpUriRequest request);

    void setTimeOut(int timeOutMs);

    String getAPIServer();

    /** The entry server that hands out the cluster's servers. */
    String getAPIEntryServer();

    String getContentServer();

    String getWebServer();

    void setAPISERVER(String server);

    /** Asks the server for an access token with the given name/value pairs and keeps it. */
    AccessTokenPair getAccessToken(String[] params) throws MelridexException;
}
