/*
 * Forwards each write to the wrapped stream, then reports the cumulative byte count to the
 * listener.
 */
package com.ixlavik.intelligenceportal.cardscan;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends FilterOutputStream {

	private final ProgressListener listener;
	private long bytesWritten;

	public ProgressOutputStream(final OutputStream out,
			final ProgressListener listener) {
		super(out);
		this.listener = listener;
		this.bytesWritten = 0;
	}

	/**
	 * Overriding the array form forwards whole chunks and counts len once; otherwise
	 * FilterOutputStream would send each byte through write(int).
	 */
	@Override
	public final void write(final byte[] buf, final int off, final int len)
			throws IOException {
		out.write(buf, off, len);
		bytesWritten += len;
		listener.onProgress(bytesWritten);
	}

	@Override
	public final void write(final int c) throws IOException {
		out.write(c);
		bytesWritten++;
		this.listener.onProgress(this.bytesWritten);
	}
}
