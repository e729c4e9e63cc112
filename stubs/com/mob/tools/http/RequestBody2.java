/* Stand-in for MobSDK's tools request body base (vendor SDK under ShareSDK): a body gives its content as a stream and its length in bytes. */
package com.mob.tools.http;

import java.io.InputStream;

public abstract class RequestBody2 {

    protected abstract InputStream openStream() throws Throwable;

    protected abstract long contentLength() throws Throwable;
}
