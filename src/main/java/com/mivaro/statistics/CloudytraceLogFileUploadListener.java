package com.mivaro.statistics;

/**
 * Told how a queued log-file upload ended.
 */
public interface CloudytraceLogFileUploadListener {
    void getUploadLogFileResult(int code);

    enum UploadLogFileResult {
        SUCCESS(0), UPLOAD_IT_LATER(1), DELETE_FAILED(2);

        private final int code;

        UploadLogFileResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
