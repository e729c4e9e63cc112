/*
 * Scans the configured album and video folders for files that have no auto-upload record yet,
 * stores the combined list in the shared BackupRealtime state and starts the upload handler. One
 * instance is kept in a static field: exec reuses it unless it has finished or a fresh run is
 * forced, and does nothing when it is already running. The shared settings decide for each media
 * type whether to queue its files or, under a Wi-Fi-only setting without Wi-Fi, only to broadcast
 * a notice when files are waiting. Counts, sent counters and byte totals are reset in the shared
 * state before the upload handler is started.
 */
package com.galnovik.android.melridex.task.images;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AutoUploadOperate;
import com.galnovik.android.melridex.util.BackupUtils;
import com.galnovik.android.melridex.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class BackUpTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Context and application are copied from the shared context holder when the instance is
     * created, so later changes to the holder do not reach an existing instance.
     */
    Context cxt = MelridexContext.cxt;
    MyApplication mApplication = MelridexContext.application;

    public static void exec() {
        exec(false);
    }

    /**
     * Force replaces the kept instance even while it is running, so a forced run can overlap the
     * old one; a new AsyncTask is needed because each instance can execute only once.
     */
    public static void exec(boolean force) {
        if (force || _instance == null
            || Status.FINISHED == _instance.getStatus()) {
            _instance = null;
            _instance = new BackUpTask();
        }

        // A kept instance is here either pending or running; a running one is left alone and a
        // pending one is started below.
        if (Status.RUNNING == _instance.getStatus()) {
            return;
        }

        // From Honeycomb on, the thread-pool executor is chosen so this task does not wait behind
        // other AsyncTasks on the default serial executor.
        if (MelridexContext.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _instance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { });
        } else {
            _instance.execute(new Void[] { });
        }
    }

    /**
     * Asks the kept instance to stop and interrupts its thread if it is running; the reference
     * stays, and exec without force replaces it only once its status is FINISHED.
     */
    public static void cancel() {
        if (_instance != null) {
            _instance.cancel(true);
        }
    }

    private static BackUpTask _instance;

    private BackUpTask() {
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Void doInBackground(Void... args) {
        // Without a network, nothing is scanned and the upload handler is not started.
        if (!Utils.hasNetwork(cxt)) {
            return null;
        }

        if (BackupRealtime.getInstance().isNeedBackup() == true) {
        	ArrayList<Details> mBackUploadList = new ArrayList<Details>();
        	
            if (BackupRealtime.getInstance().isAutoBackupImage() == true) {
                //仅限Wify且当前不是Wify时不备份 有待备份文件则发送Wify关闭通知
                if (BackupRealtime.getInstance().isAutoBackupImageOnlyWify()
                    && !Utils.isWify(cxt)) {
                	// The album is scanned with recordInfo false, so the shared sizes stay as they
                	// are and only a notice broadcast says that images are waiting.
                	ArrayList<Details> mAlbumBackUploadList = getAlbumBackupData(false);
                	int NumberDetails = mAlbumBackUploadList.size();
                	if(NumberDetails > 0) {
                		Intent intent = new Intent("com.galnovik.android.wifi.close.notice");
                        intent.putExtra("type", "image");
                        mApplication.sendBroadcast(intent);
                	}
               }else {
            		//初始化图片备份
                	ArrayList<Details> mAlbumBackUploadList = getAlbumBackupData(true);
                	// This scan ran with recordInfo true, which reset the sent sizes and stored
                	// the byte total of the queued images.
                	mBackUploadList.addAll(mAlbumBackUploadList);                	
                    // The total comes from this scan and the sent counter restarts at zero; 12 new
                    // files give count 12 and sent 0.
                    BackupRealtime.getInstance().setImagesCount(mAlbumBackUploadList.size());
                    BackupRealtime.getInstance().setImagesSend(0);
                    
                    //发送数据量
                    int NumberDetails = mAlbumBackUploadList.size();
                    if (NumberDetails > 0) {
                    	Intent broadCast = new Intent("com.galnovik.android.backup.images");
                    	broadCast.putExtra("type", "count");
                    	broadCast.putExtra("count", NumberDetails);
                    	mApplication.sendBroadcast(broadCast);
                    	
                        // The recent backup time is recorded only when there is something to
                        // upload.
                        BackupUtils.setBackupRecentTime(cxt, MelridexConst.AUTO_BACKUP_IMAGE_TIME);
                    }
                }
            }
            if (BackupRealtime.getInstance().isAutoBackupVideo() == true) {
                //仅限Wify且当前不是Wify时不备份 有待备份文件则发送Wify关闭通知
                if (BackupRealtime.getInstance().isAutoBackupVideoOnlyWify()
                    && !Utils.isWify(cxt)) {
                	// Video scans keep no size totals, so both branches call the same method.
                	ArrayList<Details> mAlbumBackUploadList = getVideoBackupData();
                	int NumberDetails = mAlbumBackUploadList.size();
                	if (NumberDetails > 0) {
                		Intent intent = new Intent("com.galnovik.android.wifi.close.notice");
                        intent.putExtra("type", "video");
                        mApplication.sendBroadcast(intent);
					}                	
                } else {
                	//初始化视频备份
                	ArrayList<Details> mAlbumBackUploadList  = getVideoBackupData();
                	mBackUploadList.addAll(mAlbumBackUploadList);
                    BackupRealtime.getInstance().setVideosCount(mAlbumBackUploadList.size());
                    BackupRealtime.getInstance().setVideosSend(0);
                    
                    //发送数据量
                    int NumberDetails = mAlbumBackUploadList.size();
                    if (NumberDetails > 0) {
                    	Intent broadCast = new Intent("com.galnovik.android.backup.videos");
                    	broadCast.putExtra("type", "count");
                    	broadCast.putExtra("count", NumberDetails);
                    	mApplication.sendBroadcast(broadCast);

                        BackupUtils.setBackupRecentTime(cxt, MelridexConst.AUTO_BACKUP_VIDEO_TIME);
                    }                	
                }
            }
            // The shared list is replaced even when it is empty, for example when both types are
            // off or waiting for Wi-Fi, so items queued by an earlier run are dropped.
            BackupRealtime.getInstance().setmBackUpLoadList(mBackUploadList);

            //执行任务开始备份
            AutoUploadOperate autoOperate = BackupRealtime.getInstance().getAutoUploadOperate();
            // The handler is started only if an operation has been registered in the shared state;
            // otherwise the list is stored and nothing is started here.
            if (autoOperate != null) {
            	autoOperate.startBackupHandler();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
    }

    /**
     * Splits the comma-separated folder list stored under the album key, lists each folder's image
     * files and keeps those with no image auto-upload record. With recordInfo true it also sums
     * their sizes, so files of 2 and 3 bytes give 5; a missing meta value returns an empty list
     * and leaves the shared sizes as they are.
     */
    private ArrayList<Details> getAlbumBackupData(boolean recordInfo) {
        ArrayList<Details> result = new ArrayList<Details>();
        String albumPath = ActionDB.getBackUpMeta(cxt, "album");
        if (albumPath == null) {
            return result;
        }
        Long imageSize = 0L;
        String[] images = albumPath.split(",");
        for (String imagePath : images) {
            ArrayList<Details> albumList = Utils.getFilesForLocal(cxt, new File(
                imagePath), "bt_jpg");
            for (Details now : albumList) {
                if (ActionDB.queryAutoBackUpExist(cxt, now.getObjectPath(), MelridexConst.UPLOAD_TYPE_AUTO_UPLOAD_IMAGE) == 0) {
                    if (recordInfo) {
                        imageSize += now.getSize();
                    }
                    result.add(now);
                }
            }
        }
        if (recordInfo) {
            BackupRealtime.getInstance().setSendSize(0L);
            BackupRealtime.getInstance().setLastSendSize(0L);
            BackupRealtime.getInstance().setImageSize(imageSize);
        }
        return result;
    }

    /**
     * Same scan for the video key, file type and upload type, with no size totals.
     */
    private ArrayList<Details> getVideoBackupData() {
    	ArrayList<Details> result = new ArrayList<Details>();
        String videoPath = ActionDB.getBackUpMeta(cxt, "video");
        if (videoPath == null) {
            return result;
        }
        String[] images = videoPath.split(",");
        for (String imagePath : images) {
            ArrayList<Details> albumList = Utils.getFilesForLocal(cxt, new File(
                imagePath), "bt_avi");
            for (Details now : albumList) {
                if (ActionDB.queryAutoBackUpExist(cxt, now.getObjectPath(), MelridexConst.UPLOAD_TYPE_AUTO_UPLOAD_VIDEO) == 0) {
                    result.add(now);
                }
            }
        }
        return result;
    }
}
