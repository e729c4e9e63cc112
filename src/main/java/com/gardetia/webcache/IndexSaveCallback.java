/*
 * Receives the outcome of a disk-cache index save and hands the result code and key to
 * WebCacheLog.logDebug, tagged with the worker's class name.
 */
package com.gardetia.webcache;

final class IndexSaveCallback implements DiskCache.Callback {

    final WebCacheCore.CoreWorker worker;

    IndexSaveCallback(WebCacheCore.CoreWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void onResult(int result, String key) {
        WebCacheLog.logDebug(worker.getClass().getSimpleName(), "saveIndex onFinish result:" + result + key);
    }
}
