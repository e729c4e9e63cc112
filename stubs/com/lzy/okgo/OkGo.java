// Stand-in for the OkGo HTTP library (com.lzy.net:okgo, served by no registry here): the members
// the chat module's file screen calls, over OkHttp (served).
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

public class OkGo {

    static final OkHttpClient CLIENT = new OkHttpClient();

    public static GetRequest get(String url) {
        return new GetRequest(CLIENT, url);
    }
}
