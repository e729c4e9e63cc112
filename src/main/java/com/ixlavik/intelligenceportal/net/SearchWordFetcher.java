/*
 * Fetches the search hot-word JSON from a fixed URL on its own thread and hands it to a Handler.
 * It sends one Message with what 0 and the body as obj on HTTP 200, or what 1 with no obj on any
 * other status or I/O error.
 */
package com.ixlavik.intelligenceportal.net;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 获取搜索热词的线程
 */
public final class SearchWordFetcher extends Thread {
    private Handler      handler;
    private String       url;
    private Message      message;

    public SearchWordFetcher(final Handler handler) {
        this.handler = handler;
        // A single Message is created per fetcher; because a Thread can only be started once, run
        // sends it at most once.
        this.message = new Message();
        this.url = "http://m.chinaso.com/collaborate/js_searchword.json";
    }

    @Override
    public void run() {
        super.run();
        HttpGet request = new HttpGet(this.url);
        try {
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == 200) {
                // The body is decoded as UTF-8 whatever charset the response declares.
                String searchword = EntityUtils.toString(response.getEntity(), "utf-8");
                message.what = 0;
                message.obj = searchword;
                handler.sendMessage(message);
            } else {
                // Non-200 statuses report failure with obj left null, the same as the exception
                // paths below.
                message.what = 1;
                handler.sendMessage(message);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            message.what = 1;
            handler.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

}
