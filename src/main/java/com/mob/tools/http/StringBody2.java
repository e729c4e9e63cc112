/*
 * Accumulates text into a request body whose stream and content length both come from the UTF-8
 * bytes of the buffered string.
 */
package com.mob.tools.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class StringBody2 extends RequestBody2 {
	private StringBuilder buffer = new StringBuilder();
	
	/**
	 * Returns this so appends can be chained, as sendPost does for multipart headers.
	 */
	public final StringBody2 append(String s) {
		buffer.append(s);
		return this;
	}
	
	/**
	 * Each call encodes the current buffer afresh, so text appended before the call is included.
	 */
	protected final InputStream openStream() throws Throwable {
		return new ByteArrayInputStream(buffer.toString().getBytes("utf-8"));
	}
	
	protected final long contentLength() throws Throwable {
		// length in bytes of the UTF-8 encoded content
		return buffer.toString().getBytes("utf-8").length;
	}
	
	public final String toString() {
		return buffer.toString();
	}
	
}
