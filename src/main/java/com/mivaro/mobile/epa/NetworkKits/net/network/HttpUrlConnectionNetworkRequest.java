/*
 * Sends a Volley request over HttpURLConnection and turns the reply into an Apache HttpResponse.
 * request merges default, per-request and extra headers, then applies the optional URL rewriter
 * and a stored cookie. It then uses openConnection, which calls the overridable createConnection,
 * to set timeouts, TLS and redirect handling before setConnectionParametersForRequest writes the
 * verb and body. The status, entity and first value of each header are copied over, and cookies
 * and server time are recorded. A 301 or 302 is followed by calling request again with the same
 * startTime, so every hop shares one time budget.
 */
package com.mivaro.mobile.epa.NetworkKits.net.network;

import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.mivaro.mobile.epa.NetworkKits.net.EpaHttpUrlConnectionStack;
import com.mivaro.mobile.epa.NetworkKits.net.NetKitApplication;
import com.mivaro.mobile.epa.kits.utils.DeviceInfoUtil;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.NetworkKits.net.other.NetkitConfig;
import com.mivaro.mobile.epa.NetworkKits.net.other.TimeUtil;
import com.mivaro.mobile.epa.NetworkKits.net.util.CookieUtil;
import com.mivaro.mobile.epa.NetworkKits.net.util.EpaHttpUrlConnection;
import com.mivaro.mobile.epa.NetworkKits.net.util.SyncServerTimeUtil;
import com.mivaro.statistics.tools.SNInstrumentation;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class HttpUrlConnectionNetworkRequest implements NetworkRequest {

  private static final String TAG = "HttpUrlConnectionNetworkRequest";

  @Override public HttpResponse request(Request<?> request, Map<String, String> additionalHeaders,
      long startTime, final String uniqueFlag, EpaHttpUrlConnectionStack.UrlRewriter urlRewriter,
      SSLSocketFactory sslSocketFactory) throws IOException, AuthFailureError {
    String url = request.getUrl();
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("User-Agent", EpaHttpUrlConnection.getUserAgent());
    map.put("eppUserAgent", EpaHttpUrlConnection.getUserAgent());
    map.put("eppVersion",
        DeviceInfoUtil.getVerName(NetKitApplication.getContext().getApplicationContext()));
    map.put("terminal", "13");
    map.put("terminalType", "EPP_ANDROID");
    map.put("et", "1");
    map.put("deviceId", DeviceInfoUtil.getDeviceId(NetKitApplication.getContext()));
    map.put("uniqueFlag", uniqueFlag);
    map.put("appToken", EpaHttpUrlConnection.getAppToken());
    // networkType() returns "HttpUrlConnection" here, so the server is told which stack sent the
    // call.
    map.put("networkType", networkType());


    // Later puts win, so request.getHeaders() replaces the defaults above and additionalHeaders
    // replaces both; for example a User-Agent in additionalHeaders is the one sent.
    map.putAll(request.getHeaders());
    map.putAll(additionalHeaders);
    // The rewriter runs before the cookie lookup and the connection, so both use the rewritten
    // URL; a null result rejects the request instead of sending it.
    if (urlRewriter != null) {
      String rewritten = urlRewriter.rewriteUrl(url);
      if (rewritten == null) {
        throw new IOException("URL blocked by rewriter: " + url);
      }
      url = rewritten;
    }
    LogUtils.i(TAG, "CookieHandler.getDefault() == null ? " + (CookieHandler.getDefault() == null));

    // With no JVM-wide CookieHandler, cookies come from the app's own store for this URL; the
    // Cookie entry is put after the merges, so it replaces any Cookie header the caller supplied.
    if (CookieHandler.getDefault() == null) {
      String cookieStr = EpaHttpUrlConnection.getCookieStoreStr(url);
      if (!TextUtils.isEmpty(cookieStr)) {
        LogUtils.d(TAG, "getCookieStoreStr: length " + cookieStr.length());
        map.put("Cookie", cookieStr);
      }
    }

    URL parsedUrl = new URL(url);
    HttpURLConnection connection = openConnection(parsedUrl, request, sslSocketFactory);
    // Headers must be added before setConnectionParametersForRequest, because writing a body opens
    // the output stream and connects, after which HttpURLConnection refuses new request
    // properties.
    for (String headerName : map.keySet()) {
      connection.addRequestProperty(headerName, map.get(headerName));
    }
    setConnectionParametersForRequest(connection, request);

    // The status line always says HTTP/1.1, whatever version the server answered with.
    ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);

    // Initialize HttpResponse with data from the HttpURLConnection.
    int responseCode = 0;
    // getResponseCode sends the request and waits for the status line, so connection and TLS
    // failures surface here.
    try {
      responseCode = connection.getResponseCode();
    } catch (IOException e) {
      // A handshake failure is reported through the configured callback and checked for an expired
      // certificate, which triggers a second report, and is then rethrown to the caller.
      if (e instanceof SSLHandshakeException) {
        //埋点
        NetKitApplication.INetKitCallback netKitCallback =
            NetkitConfig.getConfigNetwork().getNetKitCallback();
        if (netKitCallback != null) {
          netKitCallback.onMsgUpdate("NET_LOG_MODE",
              "SSLHandshakeException time:" + TimeUtil.currentTime());
        }
        LogUtils.logException(e);
        boolean isCertificateExpired = checkCertificateExpiredException((SSLHandshakeException) e);
        LogUtils.i(TAG, "isCertificateExpired:" + isCertificateExpired);
        //埋点
        if (isCertificateExpired) {
          if (netKitCallback != null) {
            netKitCallback.onMsgUpdate("NET_SSL_MODE", "SSLHandshakeException");
          }
        }
        throw e;
      }
    }
    if (responseCode == -1) {
      // -1 is returned by getResponseCode() if the response code could not be retrieved.
      // Signal to the caller that something was wrong with the connection
      throw new IOException("Could not retrieve response code from HttpUrlConnection.");
    }
    BasicStatusLine responseStatus = new BasicStatusLine(protocolVersion, connection.getResponseCode(),
        connection.getResponseMessage());
    BasicHttpResponse response = new BasicHttpResponse(responseStatus);
    // The entity wraps the live stream, so the connection stays open until the caller reads or
    // consumes it; error bodies come through the same entity.
    response.setEntity(entityFromConnection(connection));

    // add response headers
    Iterator<Map.Entry<String, List<String>>> itor = connection.getHeaderFields().entrySet().iterator();

    // All response headers go to CookieUtil, and any Set-Cookie values also update the store that
    // the no-CookieHandler branch above reads on the next request.
    CookieUtil.getInstance().put(url, connection.getHeaderFields());
    List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
    if (cookies != null && cookies.size() > 0) {
      EpaHttpUrlConnection.createOrUpdateCookieStore(cookies, url);
    }

    // Only the first Date header is used, and only when SyncServerTimeUtil asks for a sync.
    if (SyncServerTimeUtil.isNeedSync()) {
      //同步服务器时间
      List<String> dateList = connection.getHeaderFields().get("Date");
      if (dateList != null && !dateList.isEmpty()) {
        SyncServerTimeUtil.setServerTime(dateList.get(0), url);
      }
    }
    // timeoutMS is a budget for the whole redirect chain, measured from startTime, which the
    // recursive call passes on unchanged. With timeoutMs 0 and startTime 16000 ms ago, 16000 is
    // not below 15000, so the 301 or 302 is returned as is. Other 3xx codes such as 303 or 307 are
    // never followed here.
    int timeoutMS =
        request.getTimeoutMs() > 0 ? request.getTimeoutMs() : 15000;
    if (responseCode == HttpStatus.SC_MOVED_PERMANENTLY
        || responseCode == HttpStatus.SC_MOVED_TEMPORARILY) {
      if (SystemClock.elapsedRealtime() - startTime < timeoutMS) {
        // Without a Location header the 301 or 302 response itself is returned. The recursive
        // call reads the URL again from request.getUrl(), so that call must return the redirect
        // target set here.
        List<String> locations = connection.getHeaderFields().get("Location");
        if (locations != null && !locations.isEmpty()) {
          request.setRedirectUrl(locations.get(0));
          // The body of this hop is consumed and its connection closed before recursing, so they
          // are not held open for the rest of the chain.
          response.getEntity().consumeContent();
          connection.disconnect();
          return request(request, additionalHeaders, startTime, uniqueFlag, urlRewriter,
              sslSocketFactory);
        }
      }
    }

    // The null key in HttpURLConnection's header map is the status line and is skipped; for a
    // header sent several times only its first value is kept.
    while (itor.hasNext()) {
      Map.Entry<String, List<String>> entry = itor.next();
      if (entry.getKey() != null) {
        response.addHeader(new BasicHeader(entry.getKey(), entry.getValue().get(0)));
      }
    }

    return response;
  }

  /**
   * Returns true when the handshake's direct cause is a CertificateExpiredException, or when that
   * cause is a CertificateException whose own cause is one, accepting both the java.security.cert
   * and javax.security.cert classes. Matching is by exact class name, so subclasses do not count.
   * For example, SSLHandshakeException caused by CertificateException caused by
   * CertificateExpiredException yields true, while any deeper nesting yields false.
   */
  private boolean checkCertificateExpiredException(SSLHandshakeException exception) {
    if (exception == null) return false;
    Throwable cause = exception.getCause();
    boolean result = false;
    if (cause != null && cause.getClass() != null) {
      if (CertificateExpiredException.class.getName().equals(cause.getClass().getName())
          || javax.security.cert.CertificateExpiredException.class.getName()
          .equals(cause.getClass().getName())) {
        result = true;
      } else if (CertificateException.class.getName().equals(cause.getClass().getName())
          || javax.security.cert.CertificateException.class.getName()
          .equals(cause.getClass().getName())) {
        cause = cause.getCause();
        if (cause != null && cause.getClass() != null) {
          if (CertificateExpiredException.class.getName().equals(cause.getClass().getName())
              || javax.security.cert.CertificateExpiredException.class.getName()
              .equals(cause.getClass().getName())) {
            result = true;
          }
        }
      }
    }
    return result;
  }

  /**
   * Configures the connection without connecting. It sets a fixed 15000 ms connect timeout and
   * uses the request's read timeout, or 15000 ms when that is zero or negative. It also turns off
   * caches, enables input and chunked streaming, and disables automatic redirects so request
   * handles 301 and 302 itself.
   */
  private HttpURLConnection openConnection(URL url, Request<?> request,
      SSLSocketFactory sslSocketFactory) throws IOException {
    HttpURLConnection urlConnection = createConnection(url);

    if (urlConnection == null) {
      throw new IOException("HttpURLConnection is null");
    }

    // The host is taken from the URL being opened, which is the rewritten one, so certificate
    // checks are made against it.
    final String host = url.getHost();
    int timeoutMs = request.getTimeoutMs();
    // 设置连接超时和读超时
    urlConnection.setConnectTimeout(15000);
    if (timeoutMs > 0) {
      urlConnection.setReadTimeout(timeoutMs);
    } else {
      urlConnection.setReadTimeout(15000);
    }
    urlConnection.setUseCaches(false);
    urlConnection.setDoInput(true);

    // use caller-provided custom SslSocketFactory, if any, for HTTPS

    if ("https".equals(url.getProtocol()) && sslSocketFactory != null) {
      // The cast holds because an https URL opens an HttpsURLConnection; the custom factory and
      // verifier are installed only when a factory was passed in.
      final HttpsURLConnection sslConn = (HttpsURLConnection) urlConnection;
      sslConn.setSSLSocketFactory(sslSocketFactory);
      // 用请求URL的host交给默认HostnameVerifier校验
      sslConn.setHostnameVerifier(new HostnameVerifier() {
        // The default verifier is given the request URL's host, falling back to the name the
        // connection reports only when that host is empty.
        @Override public boolean verify(String hostName, SSLSession sslSession) {
          return HttpsURLConnection.getDefaultHostnameVerifier()
              .verify(!TextUtils.isEmpty(host) ? host : hostName, sslSession);
        }
      });
    }
    // Chunk length 0 selects the default chunk size, so bodies are streamed without a
    // Content-Length.
    urlConnection.setChunkedStreamingMode(0);
    urlConnection.setInstanceFollowRedirects(false);
    return urlConnection;
  }

  /**
   * Create an {@link HttpURLConnection} for the specified {@code url}.
   */
  protected HttpURLConnection createConnection(URL url) throws IOException {
    // Only an HTTP-type proxy is passed on; a null, SOCKS or DIRECT proxy falls through to opening
    // the URL without one.
    Proxy proxy = EpaHttpUrlConnection.getProxy();
    if (proxy != null && proxy.type() == Proxy.Type.HTTP) {
      return (HttpURLConnection) SNInstrumentation.openConnection(url, proxy);
    } else {
      return (HttpURLConnection) SNInstrumentation.openConnection(url);
    }
  }

  /**
   * Initializes an {@link HttpEntity} from the given {@link HttpURLConnection}.
   */
  private static HttpEntity entityFromConnection(HttpURLConnection connection) {
    // getInputStream throws for error statuses such as 404, so the error stream is used instead
    // and the caller still gets the error body; getErrorStream may return null when there is none.
    BasicHttpEntity entity = new BasicHttpEntity();
    InputStream inputStream;
    try {
      inputStream = connection.getInputStream();
    } catch (IOException ioe) {
      inputStream = connection.getErrorStream();
    }
    entity.setContent(inputStream);
    // getContentLength gives -1 when the length is unknown, and the entity keeps that value.
    entity.setContentLength(connection.getContentLength());
    entity.setContentEncoding(connection.getContentEncoding());
    entity.setContentType(connection.getContentType());
    return entity;
  }

  /**
   * Reads the stream to its end in 4096-byte chunks, decoding each chunk with the platform default
   * charset.
   */
  private static String readInputStream(InputStream inputStream) throws IOException {
    StringBuffer data = new StringBuffer();

    byte[] buf = new byte[4096];
    int nread = 0;
    while ((nread = inputStream.read(buf)) != -1) {
      String cbuf = new String(buf, 0, nread);
      data.append(cbuf);
    }

    return data.toString();
  }

  /**
   * 设置请求方式和body内容
   *
   * @throws IOException
   * @throws AuthFailureError
   */
  @SuppressWarnings("ResultOfMethodCallIgnored") static void setConnectionParametersForRequest(
      HttpURLConnection connection, Request<?> request) throws IOException, AuthFailureError {
    byte[] body;
    // Volley's method constant picks the verb. POST and PUT write getBody(), DELETE never sends a
    // body, and the deprecated mode writes getPostBody() but stays a default GET when that is
    // null.
    switch (request.getMethod()) {
      case Request.Method.DEPRECATED_GET_OR_POST:
        // This is the deprecated way that needs to be handled for backwards compatibility.
        // If the request's post body is null, then the assumption is that the request is
        // GET.  Otherwise, it is assumed that the request is a POST.
        body = request.getPostBody();
        if (body != null) {
          // Prepare output. There is no need to set Content-Length explicitly,
          // since this is handled by HttpURLConnection using the size of the prepared
          // output stream.
          connection.setDoOutput(true);
          connection.setRequestMethod("POST");
          connection.addRequestProperty("Content-Type", request.getPostBodyContentType());
          // Opening the output stream connects, so Content-Type must be set first; the body is
          // fully written and closed before getResponseCode reads the reply.
          DataOutputStream out = new DataOutputStream(connection.getOutputStream());
          out.write(body);
          out.flush();
          out.close();
        }
        break;
      case Request.Method.GET:
        // Not necessary to set the request method because connection defaults to GET but
        // being explicit here.
        connection.setRequestMethod("GET");
        break;
      case Request.Method.DELETE:
        connection.setRequestMethod("DELETE");
        break;
      case Request.Method.POST:
        connection.setRequestMethod("POST");
        addBodyIfExists(connection, request);
        break;
      case Request.Method.PUT:
        connection.setRequestMethod("PUT");
        addBodyIfExists(connection, request);
        break;
      // Other Volley methods such as HEAD, OPTIONS or PATCH raise IllegalStateException.
      default:
        throw new IllegalStateException("Unknown method type.");
    }
  }

  private static void addBodyIfExists(HttpURLConnection connection, Request<?> request)
      throws IOException, AuthFailureError {
    // A null body sends the POST or PUT with no body and no Content-Type.
    byte[] body = request.getBody();
    if (body != null) {
      connection.setDoOutput(true);
      connection.addRequestProperty("Content-Type", request.getBodyContentType());
      DataOutputStream out = new DataOutputStream(connection.getOutputStream());
      out.write(body);
      out.flush();
      out.close();
    }
  }

  @Override public String networkType() {
    return "HttpUrlConnection";
  }
}
