/*
 * Runs automatic photo and video backup, one file at a time, using the BackupRealtime singleton as
 * shared state for switches, counters and the upload queue. begin copies the stored switches from
 * ActionDB into BackupRealtime and runs BackUpTask. startBackupHandler takes the head of the
 * queue, moves its path under a per-phone image or video root, and hands it to an
 * AutoUploaderRunnable. The result comes back through onResponse into endUpload, which updates the
 * counters, records a success in ActionDB, broadcasts progress and calls startBackupHandler again
 * to continue the chain. begin must run first, because it sets mApplication, which every broadcast
 * and request uses.
 */
package com.galnovik.android.melridex.operate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.listener.UpProListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.parent.OperateBase;
import com.galnovik.android.melridex.runnables.AutoUploaderRunnable;
import com.galnovik.android.melridex.task.images.BackUpTask;
import com.galnovik.android.melridex.task.images.BackupRealtime;
import com.galnovik.android.melridex.util.BackupUtils;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 此处写入上传队列
 */
public class AutoUploadOperate extends OperateBase {

    /**
     * Remote root folders built from the phone model; startBackupHandler prefixes each queued path
     * with one of them.
     */
    public static final String ROOT_IMAGE_PATH = "来自-手机" + Utils.phoneModel() + "/图片/";
    public static final String ROOT_VIDEO_PATH = "来自-手机" + Utils.phoneModel() + "/视频/";
    MyApplication mApplication;
    BaseOperate baseOperate;

    public AutoUploadOperate(Context context, BaseOperate baseOperate) {
        this.cxt = context;
        this.baseOperate = baseOperate;
    }

    /**
     * mApplication is taken from baseOperate here, so the broadcasts and requests below depend on
     * begin having run.
     */
    public void begin() {
        mApplication = baseOperate.getmApplication();
        initAutoUploadState();
        BackUpTask.exec();
    }

    /**
     * 初始化 自动上传 的开关等状态
     */
    public void initAutoUploadState() {
        String auto_backup_image = ActionDB.getBackUpMeta(cxt,
                MelridexConst.AUTO_BACKUP_IMAGE);
        // Only a stored "1", in any case, switches image backup on; null or any other value leaves
        // the singleton's flag as it was, never forcing it false.
        if (auto_backup_image != null && auto_backup_image.equalsIgnoreCase("1")) {
            BackupRealtime.getInstance().setAutoBackupImage(true);
        }

        String auto_backup_video = ActionDB.getBackUpMeta(cxt,
                MelridexConst.AUTO_BACKUP_VIDEO);
        if (auto_backup_video != null && auto_backup_video.equalsIgnoreCase("1")) {
            BackupRealtime.getInstance().setAutoBackupVideo(true);
        }
        // Set unconditionally so the queue is treated as needing a backup pass after start-up.
        BackupRealtime.getInstance().setNeedBackup(true);

        String auto_backup_image_only_wify = ActionDB.getBackUpMeta(cxt,
                MelridexConst.AUTO_BACKUP_IMAGE_ONLY_WIFY);
        // The Wi-Fi-only flags are only ever cleared here, when the stored value is "0"; otherwise
        // they keep whatever the singleton already holds.
        if (auto_backup_image_only_wify != null && auto_backup_image_only_wify.equalsIgnoreCase("0")) {
            BackupRealtime.getInstance().setAutoBackupImageOnlyWify(false);
        }
        String auto_backup_video_only_wify = ActionDB.getBackUpMeta(cxt,
                MelridexConst.AUTO_BACKUP_VIDEO_ONLY_WIFY);
        if (auto_backup_video_only_wify != null && auto_backup_video_only_wify.equalsIgnoreCase("0")) {
            BackupRealtime.getInstance().setAutoBackupVideoOnlyWify(false);
        }
    }

    public void stop() {
        BackUpTask.cancel();
    }

    /**
     * 启动自动上传功能
     */
    public void startBackupHandler() {
        // Finish broadcasts go out first on every call, so receivers learn that a type's remaining
        // count has reached zero even when nothing more is sent.
        sendBroadFinish();
        if ((BackupRealtime.getInstance().isAutoBackupImage() || BackupRealtime
                .getInstance().isAutoBackupVideo())
                && BackupRealtime.getInstance().getAutoUploadPause()) {
            // 已经点击暂停，停止文件上传操作
            MLog.d(getClass().getSimpleName(), "已经点击暂停，停止文件上传操作");
        } else {
            // With an empty queue, needBackup is set back to true so a later pass knows to
            // restart, and the chain ends.
            if (BackupRealtime.getInstance().getmBackUpLoadList().size() == 0) {
                BackupRealtime.getInstance().setNeedBackup(true);
                return;
            }
            // Marks a backup as running while the head entry is processed.
            BackupRealtime.getInstance().setNeedBackup(false);
            Details detail = BackupRealtime.getInstance().getmBackUpLoadList()
                    .get(0);
            String path = detail.getPath();
            String name = "/" + detail.getName();
            // Example: path "DCIM" and name "a.jpg" become ROOT_IMAGE_PATH + "DCIM" + separator +
            // "a.jpg"; entries whose icon is "bt_avi" go under ROOT_VIDEO_PATH instead.
            String newname = ROOT_IMAGE_PATH + path + File.separator
                    + detail.getName();

            if ("bt_avi".equalsIgnoreCase(detail.getIcon())) {
                newname = ROOT_VIDEO_PATH + path + File.separator
                        + detail.getName();
            }

            // An entry whose new path already contains a root, or the name repeated, according to
            // Utils.strCount, is dropped and the next head is tried recursively.
            if (Utils.strCount(newname, ROOT_VIDEO_PATH) > 1
                    || Utils.strCount(newname, ROOT_IMAGE_PATH) > 1
                    || Utils.strCount(newname, name) > 1) {
                BackupRealtime.getInstance().getmBackUpLoadList().remove(0);
                startBackupHandler();
                return;
            }
            // The rewritten path, a parent ID of 0 and status -1 are written onto the queued
            // Details object itself before it is sent.
            detail.setPath(newname);
            detail.setParentID(0);
            detail.setStatus(-1);
            detail.setOldStatus(-1);
            // Nothing is uploaded when the switch for this entry's type is off; in that case no
            // response arrives, so endUpload does not start the next entry.
            if (detail.getIcon().equalsIgnoreCase("bt_avi")) {
                if (BackupRealtime.getInstance().isAutoBackupVideo()) {
                    doBackUp(detail);
                }
            } else {
                if (BackupRealtime.getInstance().isAutoBackupImage()) {
                    doBackUp(detail);
                }
            }

            // The head is removed only after dispatch, so the next startBackupHandler call, made
            // from endUpload, sees the following entry.
            ArrayList<Details> list = BackupRealtime.getInstance()
                    .getmBackUpLoadList();
            list.remove(0);
            BackupRealtime.getInstance().setmBackUpLoadList(list);

        }
    }

    /**
     * Sends a "finish" broadcast with count 0 for each type whose remaining count is zero; both
     * can fire on the same call.
     */
    private void sendBroadFinish() {
        if (BackupRealtime.getInstance().getImagesCount() == 0) {
            Intent intent = new Intent("com.galnovik.android.backup.images");
            intent.putExtra("type", "finish");
            intent.putExtra("count", 0);
            mApplication.sendBroadcast(intent);
        }
        if (BackupRealtime.getInstance().getVideosCount() == 0) {
            Intent intent = new Intent("com.galnovik.android.backup.videos");
            intent.putExtra("type", "finish");
            intent.putExtra("count", 0);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * 处理上传
     */
    protected void doBackUp(Details detail) {
        // A progress broadcast carrying the current remaining and sent counts goes out before the
        // request is queued.
        sendBroadcast(detail);
        Bundle bundle = new Bundle();
        bundle.putSerializable("detail", detail);
        // The context must implement OperationListener and must also be an Activity, because the
        // next line casts it for UpProListener.
        AutoUploaderRunnable runnable = new AutoUploaderRunnable(bundle, ((OperationListener) cxt));
        runnable.setCallBack(new UpProListener((Activity) cxt, (Details) bundle.getSerializable("detail")));
        mApplication.request(runnable);
    }

    /**
     * 上传结果回调
     */
    @Override
    public void onResponse(int type, Bundle bundle, boolean success,
                           String message, Object result, MelridexServerException e) {
        // Every upload result, success or failure, ends up in endUpload.
        endUpload(bundle, success, message, result, e);
    }

    protected void endUpload(Bundle bundle, boolean success, String message,
                             Object result, MelridexServerException e) {
        // Remaining and sent counters change before success is checked, so a failed upload still
        // counts as handled.
        Details detail = (Details) bundle.getSerializable("detail");
        if (detail.getIcon().equalsIgnoreCase("bt_avi")) {
            BackupRealtime.getInstance().setVideosCount(
                    BackupRealtime.getInstance().getVideosCount() - 1);
            BackupRealtime.getInstance().setVideosSend(
                    BackupRealtime.getInstance().getVideosSend() + 1);
        } else {
            BackupRealtime.getInstance().setImagesCount(
                    BackupRealtime.getInstance().getImagesCount() - 1);
            BackupRealtime.getInstance().setImagesSend(
                    BackupRealtime.getInstance().getImagesSend() + 1);
        }

        // Only a success records the entry in ActionDB, raises the persisted total and continues
        // the queue; a failure just shows a message box and does not call startBackupHandler.
        if (success) {
            List<Details> list = new ArrayList<Details>();

            if (detail.getIcon().equalsIgnoreCase("bt_avi"))
                detail.setUploadType(MelridexConst.UPLOAD_TYPE_AUTO_UPLOAD_VIDEO);
            else
                detail.setUploadType(MelridexConst.UPLOAD_TYPE_AUTO_UPLOAD_IMAGE);
            detail.setValue((MelridexAPI.Entry) result);
            detail.setSuccess(true);
            detail.setStatus(1);
            list.add(detail);
            ActionDB.addBackUpListDetails(cxt, list);
            sendBroadcastTotalCount(detail);
            // Byte progress is tracked for images only, by adding this file's size to the running
            // total kept in BackupRealtime.
            if (!"bt_avi".equalsIgnoreCase(detail.getIcon()) &&
                    (BackupRealtime.getInstance().isAutoBackupImage() ||
                            BackupRealtime.getInstance().isAutoBackupImageOnlyWify())) {
                long sendSize = 0;
                sendSize = detail.getSize()
                        + BackupRealtime.getInstance().getLastSendSize();
                BackupRealtime.getInstance().setLastSendSize(sendSize);
                BackupRealtime.getInstance().setSendSize(sendSize);
                long imageSize = BackupRealtime.getInstance().getImageSize();
                // The percentage is broadcast only when a positive image total is known and has
                // not been exceeded.
                if (0 < imageSize && sendSize <= imageSize) {
                    Intent intent = new Intent("com.galnovik.android.uploading");
                    // The division is done in long arithmetic before widening, so the result is
                    // truncated: 355 of 1000 bytes gives 35000 / 1000 = 35.0.
                    double percent = (sendSize * 100) / imageSize;
                    intent.putExtra("imgPro", percent);
                    mApplication.sendBroadcast(intent);
                }
            }
            startBackupHandler();
        } else {
            // The server message, or a default failure text when it is null, is appended to the
            // file name and shown to the user.
            if (message != null) {
                Utils.MessageBox(cxt, detail.getName() + message);
            } else {
                Utils.MessageBox(cxt, detail.getName() + "上传失败了！");
            }
        }
    }

    /**
     * Raises the persisted per-type backup total by one, saves it, and broadcasts the new value
     * with type "totalCount".
     */
    private void sendBroadcastTotalCount(Details detail) {
        Intent intent;
        if (detail.getIcon().equalsIgnoreCase("bt_avi")) {
            Integer count = BackupUtils.getBackupVideoCount(cxt);
            count++;
            BackupUtils.setBackupVideoCount(cxt, count);
            intent = new Intent("com.galnovik.android.backup.videos");
            intent.putExtra("totalCount", count);
        } else {
            Integer count = BackupUtils.getBackupImageCount(cxt);
            count++;
            BackupUtils.setBackupImageCount(cxt, count);
            intent = new Intent("com.galnovik.android.backup.images");
            intent.putExtra("totalCount", count);
        }
        intent.putExtra("type", "totalCount");
        intent.putExtra("detail", detail);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Per-file "progress" broadcast on the images or videos action; it carries the remaining
     * count, the sent count and the entry itself.
     */
    private void sendBroadcast(Details detail) {
        Intent intent;
        if (detail.getIcon().equalsIgnoreCase("bt_avi")) {
            intent = new Intent("com.galnovik.android.backup.videos");
            intent.putExtra("count", BackupRealtime.getInstance().getVideosCount());
            intent.putExtra("videosSend", BackupRealtime.getInstance()
                    .getVideosSend());
        } else {
            intent = new Intent("com.galnovik.android.backup.images");
            intent.putExtra("count", BackupRealtime.getInstance().getImagesCount());
            intent.putExtra("imagesSend", BackupRealtime.getInstance()
                    .getImagesSend());
        }
        intent.putExtra("type", "progress");
        intent.putExtra("detail", detail);
        mApplication.sendBroadcast(intent);
    }

}
