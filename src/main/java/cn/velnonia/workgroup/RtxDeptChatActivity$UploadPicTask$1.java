package cn.velnonia.workgroup;

import cn.velnonia.tools.HttpUploader;

/**
 * Turns byte progress into a whole percent, truncated. Example: 512 of 2048 gives 25.
 */
class RtxDeptChatActivity$UploadPicTask$1 implements HttpUploader.ProgressListener {
    final RtxDeptChatActivity.UploadPicTask uploadPicTask;

    RtxDeptChatActivity$UploadPicTask$1(RtxDeptChatActivity.UploadPicTask uploadPicTask) {
        this.uploadPicTask = uploadPicTask;
    }

    @Override
    public void currentLength(long num, long totalNum) {
        // Float division keeps the fraction; long division would give 0 until the upload
        // completes.
        float num1 = (float) num;
        float totalNum1 = (float) totalNum;
        uploadPicTask.publishProgress((int) ((num1 / totalNum1) * 100));
    }
}
