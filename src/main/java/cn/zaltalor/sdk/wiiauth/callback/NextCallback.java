package cn.zaltalor.sdk.wiiauth.callback;

/** Called when a page's input is complete, with the value entered. */
public interface NextCallback<T> {
    void onNext(T value);
}
