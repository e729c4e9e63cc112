package com.garneren.lib.base.callback;

/**
 * Callers define the event strings; this interface gives them no meaning.
 */
public interface EventCallback {
    /**
     * 监听某一事件的回调
     *
     * @param event 事件类型
     */
    void onEvent(String event);
}
