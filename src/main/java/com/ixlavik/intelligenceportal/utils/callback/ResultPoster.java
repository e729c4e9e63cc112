/*
 * Delivers the map built by a LocationUploadTask to that task's callback listener with result code
 * 2713, running wherever it was posted.
 */
package com.ixlavik.intelligenceportal.utils.callback;

import java.util.Map;

/**
 * 将拼装好的数据交给回调处理
 */
final class ResultPoster implements Runnable {

	final LocationUploadTask uploadTask;

	final Map result;

	ResultPoster(LocationUploadTask task, Map result) {
		this.uploadTask = task;
		this.result = result;
	}

	/**
	 * @see Runnable#run()
	 */
	@Override
	public final void run() {
		uploadTask.callback.listener.onResult(2713,
				result);
	}

}
