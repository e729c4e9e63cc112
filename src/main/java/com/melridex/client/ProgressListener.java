package com.melridex.client;

/**
 * Receives the progress of an upload or download. The transfer polls {@link #getStatus()}:
 * WAIT pauses it, STOP ends it.
 */
public abstract class ProgressListener {

    public enum ProType {
        RUN, WAIT, STOP
    }

    private volatile ProType status = ProType.RUN;

    /**
     * @param offset bytes moved since the last call
     * @param current bytes moved so far
     * @param total bytes in all
     */
    public abstract void onProgress(long offset, long current, long total);

    /** Milliseconds between two calls of {@link #onProgress}. */
    public long progressInterval() {
        return 500;
    }

    public ProType getStatus() {
        return status;
    }

    public void setStatus(ProType status) {
        this.status = status;
    }
}
