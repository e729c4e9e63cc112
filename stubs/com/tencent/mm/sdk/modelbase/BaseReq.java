/* Stand-in for the WeChat open SDK (vendor SDK; a pay app): a request to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
