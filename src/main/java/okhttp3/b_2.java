/*
 * Intercepts OkHttp calls that were registered in SNInstrumentation.callRequest and runs them
 * itself instead of passing them down the chain. It rebuilds the HttpEngine send, retry and
 * follow-up loop so it can stamp send, redirect and first-packet times and request headers into
 * the current HttpCollector entry. intercept first reads the chain's forWebSocket flag by
 * reflection, then takes the registered call and hands both to executeCall. After that it fills in
 * the response headers, length and status. Requests with no registered call, or any request before
 * setClient has been called, simply proceed through the chain.
 */
package okhttp3;

import android.text.TextUtils;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.SNInstrumentation;
import com.mivaro.statistics.tools.TimeUtils;
import com.mivaro.statistics.tools.http.HttpCollector;
import com.mivaro.statistics.tools.http.MonitoredResponseBuilder;
import com.mivaro.statistics.tools.LogUtils2;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ProtocolException;
import java.util.Collections;

import okhttp3.internal.http.HttpEngine;
import okhttp3.internal.http.OkHeaders;
import okhttp3.internal.http.RequestException;
import okhttp3.internal.http.RouteException;
import okhttp3.internal.http.StreamAllocation;

public class b_2 implements Interceptor {

    /**
     * Every HttpEngine is built from this client. While it is null, every request takes the plain
     * chain path.
     */
    private OkHttpClient client;

    /**
     * Removes the entry as it reads it, so each registered call is claimed once. A second request
     * with the same hashCode gets null.
     */
    public RealCall takeCall(Request request) {
        int requestHashCode = request.hashCode();
        RealCall call = null;
        if (SNInstrumentation.callRequest.containsKey(requestHashCode)) {
            call = SNInstrumentation.callRequest.get(requestHashCode);
            SNInstrumentation.callRequest.remove(requestHashCode);
        }
        return call;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        boolean isSuccessful = false;
        LogUtils2.info("SNInterceptor intercept start.");
        Request request = chain.request();

        Field forWebSocketField;
        boolean forWebSocket = false;
        // Reads the chain's declared forWebSocket field. If the field is missing or cannot be
        // read, the flag stays false and the error is swallowed.
        try {
            if (chain instanceof RealCall.ApplicationInterceptorChain) {
                Class intercepterChain = ((RealCall.ApplicationInterceptorChain) chain).getClass();
                forWebSocketField = intercepterChain.getDeclaredField("forWebSocket");
                forWebSocketField.setAccessible(true);
                forWebSocket = forWebSocketField.getBoolean(chain);
            }
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
        }

        RealCall call = takeCall(request);
        Response response;
        if (client != null && call != null) {

            HttpCollector.startRecord(); // 开启一次采集记录的过程
            response = executeCall(request, forWebSocket, call);
            // Integer division by 100 keeps only the status class: 204 gives 2 and counts as
            // success, while 304 gives 3 and does not.
            isSuccessful = (response.code() / 100) == 2;
            if (isSuccessful) {
                // Only 2xx responses are rebuilt through MonitoredResponseBuilder, with the
                // original body set back on them.
                Response.Builder builder = new MonitoredResponseBuilder(response.newBuilder());
                response = builder.body(response.body()).build();
            }
            /**
             * 设置返回信息
             */
            HttpCollector info = HttpCollector.getInstance();
            // Page info is filled here only if executeCall did not already take it from the
            // page-source header.
            if (TextUtils.isEmpty(info.getEntry().getPageUrl())) {
                info.getEntry().setPageInfo();
            }
            String resHead = "";
            try {
                if (response.headers().size() > 0) {
                    // The headers are wrapped in a one-element list before toString, so the stored
                    // text is enclosed in brackets.
                    resHead = Collections.singletonList(response.headers()).toString();
                    // The sent and received timestamps written by OkHttp replace the locally
                    // measured sendStart and set first-packet end. A non-numeric value throws
                    // here, is logged, and skips the rest of this block.
                    String sendMillis = response.header(OkHeaders.SENT_MILLIS);
                    String receiveMillis = response.header(OkHeaders.RECEIVED_MILLIS);
                    if (null != sendMillis) {
                        info.getEntry().sendStart = Long.valueOf(sendMillis);
                    }
                    if (null != receiveMillis) {
                        info.getEntry().setFirstPkgEnd(Long.valueOf(receiveMillis));
                    }
                    // Connection end, and TLS end if a TLS start was recorded, are both taken as
                    // the moment sending began.
                    if (info.getEntry().secureConnStart > 0) {
                        info.getEntry().secureConnEnd = info.getEntry().sendStart;
                    }
                    info.getEntry().connectEnd = info.getEntry().sendStart;
                }
            } catch (Exception e) {
                LogUtils2.error("okhttp3 SNInterceptor intercept failure, " + e.getMessage());
            }

            ResponseBody responseBody = response.body();
            // contentLength can be -1 when the body length is unknown, and it is recorded as
            // given.
            info.setResponseInfo(responseBody.contentLength(), response.code(), resHead);

            if (!isSuccessful) {
                info.markFailed();
            }
        } else {
            response = chain.proceed(chain.request());
        }

        return response;
    }

    Response executeCall(Request request, boolean forWebSocket, RealCall call) throws IOException {
        LogUtils2.info("SNInterceptor getResponse start. url: " + request.url().toString());
        // Content-Type is copied from the body. A known length sets Content-Length and drops
        // Transfer-Encoding, while -1 switches to chunked encoding and drops Content-Length.
        if (request.body() != null) {
            Request.Builder builder = request.newBuilder();
            MediaType contentType = request.body().contentType();
            if (contentType != null) {
                builder.header("Content-Type", contentType.toString());
            }

            long contentLength = request.body().contentLength();
            if (contentLength != -1L) {
                builder.header("Content-Length", Long.toString(contentLength));
                builder.removeHeader("Transfer-Encoding");
            } else {
                builder.header("Transfer-Encoding", "chunked");
                builder.removeHeader("Content-Length");
            }
            request = builder.build();
        }

        HttpInformationEntry entry = HttpCollector.getInstance().getEntry();
        //move page_info from header to entity
        String sourceValue = request.header(entry.getSN_page_source());
        // The page-source header is moved into the entry and stripped, so it is never sent on the
        // wire.
        if (!TextUtils.isEmpty(sourceValue)) {
            entry.setPageUrl(sourceValue);
            request = request.newBuilder().removeHeader(entry.getSN_page_source()).build();
        }

        // Only the first URL seen is kept as the host URL, so follow-ups do not overwrite it.
        if (TextUtils.isEmpty(entry.getRequestHostUrl())) {
            entry.setRequestHostUrl(request.url().toString());
        }

        // addHeader appends rather than replaces, so any trace headers already on the request stay
        // as well.
        request = request.newBuilder()
                .addHeader(entry.getHiro_trace_id_key(), entry.getHiro_trace_id())
                .addHeader(entry.getHiro_trace_type_key(), entry.getHiro_trace_type()).build();

        if (request.headers().size() > 0) {
            entry.setRequestHead(Collections.singletonList(request.headers()).toString());
        }
        // The first engine starts with no stream allocation and no prior response.
        call.engine = new HttpEngine(client, request, false, false, forWebSocket, null, null, null);
        int followUpCount = 0;
        boolean releaseConnection = true;

        while (!call.canceled) {
            // Reset on every pass. It is cleared only after a response is read or an engine is
            // recovered, so the finally block closes and releases the stream on every other exit.
            releaseConnection = true;

            try {
                // Once a redirect has begun, each later attempt stamps redirectEnd as it starts
                // sending.
                if (entry.getRedirectStart() > 0) {
                    entry.redirectEnd = TimeUtils.currentTimeMillis();
                }
                entry.sendStart = TimeUtils.currentTimeMillis();
                call.engine.sendRequest();
                entry.sendEnd = TimeUtils.currentTimeMillis();
                // The first-packet wait is taken to begin when sending ends.
                entry.firstPkgStart = entry.sendEnd;
                call.engine.readResponse();
                releaseConnection = false;
            } catch (RequestException requestException) {
                // The wrapped cause is rethrown with no retry, and the stream is released in the
                // finally block.
                throw requestException.getCause();
            } catch (RouteException routeException) {
                // recover returns a replacement engine to retry with, or null when the failure
                // cannot be retried.
                HttpEngine e = call.engine.recover(routeException.getLastConnectException(), null);
                if (e != null) {
                    releaseConnection = false;
                    call.engine = e;
                    continue;
                }
                throw routeException.getLastConnectException();
            } catch (IOException ioException) {
                HttpEngine e = call.engine.recover(ioException, null);
                if (e != null) {
                    releaseConnection = false;
                    call.engine = e;
                    continue;
                }
                throw ioException;
            } finally {
                if (releaseConnection) {
                    StreamAllocation streamAllocation = call.engine.close();
                    streamAllocation.release();
                }
            }

            Response response = call.engine.getResponse();
            Request followUp = call.engine.followUpRequest();
            // With no follow-up this response is final. The stream allocation is released, except
            // for web sockets, which keep the connection.
            if (followUp == null) {
                if (!forWebSocket) {
                    call.engine.releaseStreamAllocation();
                }
                return response;
            }

            // redirectStart is set only once, from the sendStart of the first response that led to
            // a follow-up.
            if (entry.getRedirectStart() == 0) {
                entry.setRedirectStart(entry.sendStart);
            }

            StreamAllocation streamAllocation = call.engine.close();
            // The counter is pre-incremented, so the 21st follow-up request raises the error and
            // releases the stream.
            if (++followUpCount > 20) {
                streamAllocation.release();
                throw new ProtocolException("Too many follow-up requests: " + followUpCount);
            }

            // The stream allocation is reused only when the follow-up targets the same connection.
            // Otherwise it is released and set to null, so the next engine allocates its own.
            if (!call.engine.sameConnection(followUp.url())) {
                streamAllocation.release();
                streamAllocation = null;
            }

            // The previous response is passed as the prior response, so the next response keeps
            // the redirect chain.
            call.engine = new HttpEngine(client, followUp, false, false, forWebSocket, streamAllocation, null
                    , response);
        }

        // The loop exits only when the call is cancelled, so the stream is released and the
        // cancellation is reported as an IOException.
        call.engine.releaseStreamAllocation();
        throw new IOException("Canceled");
    }

}
