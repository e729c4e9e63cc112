/*
 * Runs one HTTP request off the main thread and delivers the outcome to a callback on the UI
 * thread. The request bean is serialized by Gson, read back as a string map, and sent as
 * name/value pairs through HttpRequest707. A non-empty reply is parsed into the result class and
 * passed to success. An empty reply, a failed request or a parse error leads to fail with a
 * localized time-out message.
 */
package com.galtaria.webserver.loginrelated;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galtaria.webserver.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求任务
 */
public class HttpTask<T> extends AsyncTask<String, String, String> {

    private Class<? extends HttpResult> resultClass;
    private Context mContext;
    private HttpCallBack mCallBack;
    private BaseRequestBean requestBean;
    private String mUrl;
    private final static String TAG = "HttpTask";

    /**
     * @param resultClass result的class
     * @param back        请求返回后的回调接口
     */
    public HttpTask(Context mContext, String url, BaseRequestBean requestBean, Class<? extends HttpResult> resultClass, HttpCallBack back) {
        this.mUrl = url;
        this.mContext = mContext;
        this.mCallBack = back;
        this.resultClass = resultClass;
        this.requestBean = requestBean;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String response = null;
        try {
            Gson gson = new Gson();
            String json = gson.toJson(requestBean);
            // The JSON round trip flattens the bean's fields into string values; a field holding a
            // nested object cannot become a String, so parsing throws and the response stays null.
            Map<String, String> paramsMap = gson.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            Set<String> keySet = paramsMap.keySet();
            for (String key : keySet) {
                nameValuePairs.add(new BasicNameValuePair(key, paramsMap.get(key)));
            }
            response = HttpRequest707.httpRequest(mUrl, nameValuePairs, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                Gson gson = new Gson();
                HttpResult httpResult = gson.fromJson(s, resultClass);
                mCallBack.success(httpResult);
                // Returning here keeps fail from also running once success has returned normally.
                return;
            } catch (Exception e) {
                Log.e(TAG, "json parse fail", e);
            }
        }
        mCallBack.fail(mContext.getString(R.string.h5pay_conntect_time_out));
    }
}
