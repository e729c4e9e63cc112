package cn.velnonia.workgroup;

import cn.velnonia.tools.HttpUploader;

/**
 * Same percent rule as the picture upload: 512 of 2048 gives 25.
 */
class RtxDeptChatActivity$UploadVedioPicTask$1 implements HttpUploader.ProgressListener {
    final RtxDeptChatActivity.UploadVedioPicTask uploadVedioPicTask;

    RtxDeptChatActivity$UploadVedioPicTask$1(RtxDeptChatActivity.UploadVedioPicTask uploadVedioPicTask) {
        this.uploadVedioPicTask = uploadVedioPicTask;
    }

    @Override
    public void currentLength(long num, long totalNum) {
        uploadVedioPicTask.publishProgress((int) (((float) num / (float) totalNum) * 100));
    }
}
