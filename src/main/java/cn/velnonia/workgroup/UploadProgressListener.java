/*
 * Upload progress callback that converts bytes sent into a whole percentage and publishes it
 * through the UploadNeiYeTask.
 */
package cn.velnonia.workgroup;

import cn.velnonia.tools.HttpUploader;

class UploadProgressListener implements HttpUploader.ProgressListener {
    final AddNoticePicActivity.UploadNeiYeTask task;
    UploadProgressListener(AddNoticePicActivity.UploadNeiYeTask task) {
        super();
        this.task = task;
    }

    @Override
    public void currentLength(long sendSize, long targetSize) {
            // Float division then truncation: 512 of 2048 gives 25. A targetSize of 0 gives
            // Integer.MAX_VALUE, or 0 when nothing was sent.
            int percent = (int)(((float) sendSize / targetSize) * 100);
            task.publishProgress(percent);
    }
}
