/*
 * Callback that receives the running total of bytes an upload stream has written.
 */
package com.ixlavik.intelligenceportal.cardscan;

public interface ProgressListener {

	// 上传进度回传
	void onProgress(long writeNum);
}
