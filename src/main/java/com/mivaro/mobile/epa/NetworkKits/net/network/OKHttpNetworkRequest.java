/*
 * Sends a Volley request through a shared OkHttp client and turns the okhttp3 Response into an
 * Apache HttpResponse. request merges default, per-request and extra headers, applies the optional
 * URL rewriter, and lets setConnectionParametersForRequest set the verb and body on the builder.
 * It then executes through OKHttpClientManager. The status, a stream-backed entity from
 * okResponseToEntity and the first value of each header are copied into the result, and the Date
 * header can update server time. This method itself runs no redirect loop and no cookie store
 * update.
 */
package com.mivaro.mobile.epa.NetworkKits.net.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.mivaro.mobile.epa.NetworkKits.net.EpaHttpUrlConnectionStack;
import com.mivaro.mobile.epa.NetworkKits.net.NetKitApplication;
import com.mivaro.mobile.epa.kits.utils.DeviceInfoUtil;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.NetworkKits.net.util.EpaHttpUrlConnection;
import com.mivaro.mobile.epa.NetworkKits.net.util.SyncServerTimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class OKHttpNetworkRequest implements NetworkRequest {

  private static final String TAG = "OKHttpNetworkRequest";

  @Override public HttpResponse request(Request<?> request, Map<String, String> additionalHeaders,
      long startTime, final String uniqueFlag, EpaHttpUrlConnectionStack.UrlRewriter urlRewriter,
      SSLSocketFactory sslSocketFactory) throws IOException, AuthFailureError {
    String url = request.getUrl();
    // Later putAll calls override these defaults, and additionalHeaders wins over
    // request.getHeaders().
    Map<String, String> heaeaders = new HashMap<String, String>(16);
    heaeaders.put("User-Agent", EpaHttpUrlConnection.getUserAgent());
    heaeaders.put("eppUserAgent", EpaHttpUrlConnection.getUserAgent());
    heaeaders.put("eppVersion",
        DeviceInfoUtil.getVerName(NetKitApplication.getContext().getApplicationContext()));
    heaeaders.put("terminal", "13");
    heaeaders.put("terminalType", "EPP_ANDROID");
    heaeaders.put("et", "1");
    heaeaders.put("deviceId", DeviceInfoUtil.getDeviceId(NetKitApplication.getContext()));
    heaeaders.put("uniqueFlag", uniqueFlag);

    // appToken is sent only when non-empty, so a missing token leaves the header out instead of
    // sending an empty value.
    if (!TextUtils.isEmpty(EpaHttpUrlConnection.getAppToken())) {
      heaeaders.put("appToken", EpaHttpUrlConnection.getAppToken());
    }
    heaeaders.put("networkType", networkType());

    heaeaders.putAll(request.getHeaders());
    heaeaders.putAll(additionalHeaders);
    if (urlRewriter != null) {
      String rewritten = urlRewriter.rewriteUrl(url);
      if (rewritten == null) {
        throw new IOException("URL blocked by rewriter: " + url);
      }
      url = rewritten;
    }

    okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
    Headers headers = Headers.of(heaeaders);
    // builder.headers replaces every header on the builder, so it must run before
    // setConnectionParametersForRequest adds Content-Type.
    builder.headers(headers);
    setConnectionParametersForRequest(builder, request);

    okhttp3.Request okRequest = builder.build();

    OKHttpClientManager OkHttpClientManager = OKHttpClientManager.getInstance();
    Response okResponse = OkHttpClientManager.excute(okRequest);

    // A null response from the manager is treated like a missing status code.
    if (okResponse == null) {
      throw new IOException("Could not retrieve response code from OKHttp.");
    }
    if (okResponse.code() == -1) {
      // -1 means the response code could not be retrieved.
      // Signal to the caller that something was wrong with the connection
      throw new IOException("Could not retrieve response code from OKHttp.");
    }

    Protocol okProtocol = okResponse.protocol();
    LogUtils.i("EpaOkHttpStack", "okProtocol:" + okProtocol.toString());
    // The protocol name comes from OkHttp, for example "http/1.1" or "h2", while the version
    // numbers stay 1, 1; an HTTP/2 reply therefore yields protocol "h2" with version 1.1.
    ProtocolVersion protocolVersion = new ProtocolVersion(okProtocol.toString(), 1, 1);
    BasicStatusLine responseStatus =
        new BasicStatusLine(protocolVersion, okResponse.code(), okResponse.message());
    BasicHttpResponse response = new BasicHttpResponse(responseStatus);
    // The entity wraps the open body stream, which stays unread until the caller consumes it.
    response.setEntity(okResponseToEntity(okResponse));
    Map<String, List<String>> responseHeaders = okResponse.headers().toMultimap();
    if (SyncServerTimeUtil.isNeedSync()) {
      //同步服务器时间
      if (responseHeaders != null) {
        List<String> dateList = responseHeaders.get("Date");
        if (dateList != null && !dateList.isEmpty()) {
          SyncServerTimeUtil.setServerTime(dateList.get(0), url);
        }
      }
    }

    if ((okResponse.headers()) != null) {
      // names() lists each header name once, and only the first value of a repeated header such as
      // Set-Cookie is copied.
      for (String headerName : okResponse.headers().names()) {
        response.addHeader(new BasicHeader(headerName, okResponse.headers(headerName).get(0)));
      }
    }

    return response;
  }

  /**
   * Wraps only the body stream, with no length, encoding or type.
   */
  private HttpEntity entityFromOKHttpResponse(Response response) {
    BasicHttpEntity entity = new BasicHttpEntity();
    InputStream inputStream;
    inputStream = response.body().byteStream();
    entity.setContent(inputStream);
    return entity;
  }

  /**
   * The content encoding is set to the charset in Content-Type, not to the Content-Encoding
   * header. For example, "application/json; charset=utf-8" gives encoding "UTF-8" and that full
   * string as type. Without a Content-Type, both fields are empty strings, and the length is -1
   * when unknown.
   */
  private HttpEntity okResponseToEntity(Response response) {
    ResponseBody body = response.body();
    BasicHttpEntity entity = new BasicHttpEntity();
    entity.setContent(body.byteStream());
    entity.setContentLength(body.contentLength());

    MediaType contentType = body.contentType();
    if (contentType == null) {
      entity.setContentEncoding("");
      entity.setContentType("");
    } else {
      Charset charset = contentType.charset();
      entity.setContentEncoding(charset == null ? "" : charset.toString());
      entity.setContentType(contentType.toString());
    }
    return entity;
  }

  /**
   * 设置请求方式和body内容
   *
   * @throws IOException
   * @throws AuthFailureError
   */
  @SuppressWarnings("ResultOfMethodCallIgnored") private void setConnectionParametersForRequest(
      okhttp3.Request.Builder builder, Request<?> request) throws IOException, AuthFailureError {
    switch (request.getMethod()) {
      case Request.Method.DEPRECATED_GET_OR_POST:
        // This is the deprecated way that needs to be handled for backwards compatibility.
        // If the request's post body is null, then the assumption is that the request is
        // GET.  Otherwise, it is assumed that the request is a POST.
        byte[] postBody = request.getBody();
        // Unlike the HttpURLConnection path, the deprecated mode here reads getBody() and
        // getBodyContentType(), and becomes GET when the body is null.
        if (postBody != null) {
          builder.addHeader("Content-Type", request.getBodyContentType());
          RequestBody body = RequestBody.create(MediaType.parse(request.getBodyContentType()), request.getBody());
          builder.post(body);
        } else {
          builder.get();
        }
        break;
      case Request.Method.GET:
        builder.get();
        break;
      case Request.Method.POST:
        byte[] body = request.getBody();
        // POST, PUT and DELETE always carry a body, since a null body becomes an empty byte array,
        // and Content-Type is added as a header even then. MediaType.parse returns null for a type
        // string it cannot parse, and the body then has no media type.
        builder.addHeader("Content-Type", request.getBodyContentType());
        MediaType mediaType = MediaType.parse(request.getBodyContentType());
        RequestBody bodyData =
            body != null ? RequestBody.create(mediaType, request.getBody()) :
                RequestBody.create(mediaType, "".getBytes());
        builder.post(bodyData);
        break;
      case Request.Method.PUT:
        byte[] bbb = request.getBody();
        builder.addHeader("Content-Type", request.getBodyContentType());
        MediaType putType = MediaType.parse(request.getBodyContentType());
        RequestBody pBodyData =
            bbb != null ? RequestBody.create(putType, request.getBody()) :
                RequestBody.create(putType, "".getBytes());
        builder.put(pBodyData);
        break;
      case Request.Method.DELETE:
        byte[] ddd = request.getBody();
        builder.addHeader("Content-Type", request.getBodyContentType());
        MediaType deType = MediaType.parse(request.getBodyContentType());
        RequestBody dBodyData =
            ddd != null ? RequestBody.create(deType, request.getBody()) :
                RequestBody.create(deType, "".getBytes());
        builder.delete(dBodyData);
        break;
      default:
        // Other Volley methods such as HEAD, OPTIONS or PATCH raise IllegalStateException.
        throw new IllegalStateException("Unknown method type.");
    }
  }

  /**
   * Asks the default CookieHandler for cookies matching the URL and joins the "Cookie" values with
   * semicolons, so ["a=1", "b=2"] becomes "a=1;b=2". An empty URL gives null and no cookies give
   * an empty string; a default CookieHandler must be installed. The method is synchronized on this
   * instance.
   */
  synchronized private String getCookieList(String url)
      throws IOException, URISyntaxException {
    if (TextUtils.isEmpty(url)) return null;
    Map<String, List<String>> requestHeader = new HashMap<String, List<String>>();
    URI uri = getUri(url);
    Map<String, List<String>> cookies = CookieHandler.getDefault().get(uri, requestHeader);
    StringBuilder cookieBuilder = new StringBuilder();
    if (cookies != null && !cookies.isEmpty()) {
      for (String cookie : cookies.get("Cookie")) {
        if (cookieBuilder.length() != 0) cookieBuilder.append(";");
        cookieBuilder.append(cookie);
      }
    }
    return cookieBuilder.toString();
  }

  /**
   * Rebuilds the URI from protocol, host, path and query with the multi-argument constructor,
   * which quotes characters that new URI(String) would reject; the fragment is dropped.
   */
  private URI getUri(String urlString) throws MalformedURLException, URISyntaxException {
    URL url = new URL(urlString);
    return new URI(url.getProtocol(), url.getHost(), url.getPath(), url.getQuery(),
        null /* fragment */);
  }

  @Override public String networkType() {
    return "OKHttp";
  }
}
