// Stand-in for OkGo's GET request (see com.lzy.okgo.OkGo): downloads over OkHttp and reports to
// the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequest {

    private final OkHttpClient client;
    private final Request.Builder builder;

    public GetRequest(OkHttpClient client, String url) {
        this.client = client;
        this.builder = new Request.Builder().url(url);
    }

    public GetRequest tag(Object tag) {
        builder.tag(tag);
        return this;
    }

    public void execute(final FileCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = new File(callback.destFileDir);
                    dir.mkdirs();
                    final File file = new File(dir, callback.destFileName);
                    final long total = response.body().contentLength();
                    long start = System.currentTimeMillis();
                    long done = 0;
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            done += n;
                            final long current = done;
                            final long speed = current * 1000 / Math.max(1, System.currentTimeMillis() - start);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.downloadProgress(current, total, total > 0 ? (float) current / total : 0f, speed);
                                }
                            });
                        }
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file, call, response);
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, response, e);
                        }
                    });
                }
            }
        });
    }
}
