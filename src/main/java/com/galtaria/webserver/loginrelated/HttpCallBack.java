package com.galtaria.webserver.loginrelated;

/**
 * HttpTask 的结果回调
 */
public interface HttpCallBack<T> {
    void success(T result);

    void fail(String msg);

    void error(String msg);
}
