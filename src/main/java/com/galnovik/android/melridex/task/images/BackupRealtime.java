/*
 * Holds the process-wide backup state in one instance created at class load: the settings
 * BackUpTask reads to decide what to scan, the file counts and sent counters for each type, byte
 * totals, a pause flag, the registered upload operation and the list of files queued for upload.
 * Access is not synchronized, and BackUpTask writes these fields from its background thread.
 */
package com.galnovik.android.melridex.task.images;

import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AutoUploadOperate;

import java.util.ArrayList;

public class BackupRealtime {
    private static BackupRealtime backupRealtime = new BackupRealtime();

    public static BackupRealtime getInstance() {
        return backupRealtime;
    }

    /**
     * While this is false, BackUpTask scans nothing and starts no upload.
     */
    private boolean isNeedBackup = false;
    private boolean autoBackupImage = false;
    private boolean autoBackupVideo = false;
    /**
     * Both Wi-Fi-only flags start true, so until they are changed a scan without Wi-Fi only
     * broadcasts a notice and queues no files.
     */
    private boolean autoBackupImageOnlyWify = true;
    private boolean autoBackupVideoOnlyWify = true;
    private Integer imagesCount = 0;
    private Integer videosCount = 0;
    private Integer imagesSend = 0;
    private Integer videosSend = 0;
    /**
     * Byte total of the images queued by the last album scan that recorded sizes; that scan also
     * resets sendSize and lastSendSize to 0.
     */
    private Long imageSize = 0L;
    private Long sendSize = 0L;
    private Long lastSendSize = 0L;
    private Boolean autoUploadPause = false;
    /**
     * BackUpTask starts the backup handler only when this is non-null.
     */
    private AutoUploadOperate autoUploadOperate;
    /**
     * BackUpTask replaces this list with a new one on each scan instead of adding to it, so a
     * reference taken earlier keeps the old contents.
     */
    private ArrayList<Details> mBackUpLoadingList = new ArrayList<Details>();

    public boolean isNeedBackup() {
        return isNeedBackup;
    }

    public void setNeedBackup(boolean isNeedBackup) {
        this.isNeedBackup = isNeedBackup;
    }

    public boolean isAutoBackupImage() {
        return autoBackupImage;
    }

    public void setAutoBackupImage(boolean autoBackupImage) {
        this.autoBackupImage = autoBackupImage;
    }

    public boolean isAutoBackupVideo() {
        return autoBackupVideo;
    }

    public void setAutoBackupVideo(boolean autoBackupVideo) {
        this.autoBackupVideo = autoBackupVideo;
    }

    public Integer getImagesCount() {
        return imagesCount;
    }

    public void setImagesCount(Integer imagesCount) {
        this.imagesCount = imagesCount;
    }

    public Integer getVideosCount() {
        return videosCount;
    }

    public void setVideosCount(Integer videosCount) {
        this.videosCount = videosCount;
    }

    public AutoUploadOperate getAutoUploadOperate() {
        return autoUploadOperate;
    }

    public void setAutoUploadOperate(AutoUploadOperate autoUploadOperate) {
        this.autoUploadOperate = autoUploadOperate;
    }

    /**
     * Returns the stored list itself, not a copy, so changes by the caller are seen by every other
     * user.
     */
    public ArrayList<Details> getmBackUpLoadList() {
        return mBackUpLoadingList;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up here.
     */
    public void setmBackUpLoadList(ArrayList<Details> mBackUpLoadList) {
        this.mBackUpLoadingList = mBackUpLoadList;
    }

    public boolean isAutoBackupImageOnlyWify() {
        return autoBackupImageOnlyWify;
    }

    public void setAutoBackupImageOnlyWify(boolean autoBackupImageOnlyWify) {
        this.autoBackupImageOnlyWify = autoBackupImageOnlyWify;
    }

    public boolean isAutoBackupVideoOnlyWify() {
        return autoBackupVideoOnlyWify;
    }

    public void setAutoBackupVideoOnlyWify(boolean autoBackupVideoOnlyWify) {
        this.autoBackupVideoOnlyWify = autoBackupVideoOnlyWify;
    }

    public Integer getImagesSend() {
        return imagesSend;
    }

    public void setImagesSend(Integer imagesSend) {
        this.imagesSend = imagesSend;
    }

    public Integer getVideosSend() {
        return videosSend;
    }

    public void setVideosSend(Integer videosSend) {
        this.videosSend = videosSend;
    }

    public void setImageSize(Long imageSize) {
        this.imageSize = imageSize;
    }

    public Long getImageSize() {
        return imageSize;
    }

    public void setSendSize(Long sendSize) {
        this.sendSize = sendSize;
    }

    public Long getSendSize() {
        return sendSize;
    }

    public void setLastSendSize(Long lastSendSize) {
        this.lastSendSize = lastSendSize;
    }

    public Long getLastSendSize() {
        return lastSendSize;
    }

    /**
     * The pause flag is only stored and returned here; nothing in this class acts on it.
     */
    public void setAutoUploadPause(Boolean autoUploadPause) {
        this.autoUploadPause = autoUploadPause;
    }

    public Boolean getAutoUploadPause() {
        return autoUploadPause;
    }
}
