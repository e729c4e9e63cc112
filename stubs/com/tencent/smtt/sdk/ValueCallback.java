// Stand-in for the Tencent X5 web core (vendor SDK, no registry serves it): a value handed back.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
