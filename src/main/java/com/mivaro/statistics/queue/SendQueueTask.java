/*
 * Base for the queue senders. Each subclass names its queue through getTaskName and supplies
 * sendData, and run drains the LocalDataStore rows stored under that name. Each row value holds
 * system info and payload joined by "!@!", prefixed with "sys_data:" and "<task name>:". Run
 * strips these prefixes, sends, and deletes the row only when sendData returns true, so rows that
 * fail are retried on a later run. uploadLogFile adds the shared log-file path: a network check, a
 * size check, the upload, then cleanup of files and row, with results reported to an optional
 * listener.
 */
package com.mivaro.statistics.queue;

import android.database.Cursor;
import android.text.TextUtils;

import com.mivaro.statistics.CloudytraceLogFileUploadListener;
import com.mivaro.statistics.beans.LogFileInfo;
import com.mivaro.statistics.tools.LocalDataStore;
import com.mivaro.statistics.tools.LogUtils2;
import com.mivaro.statistics.tools.StatisticsService;
import com.mivaro.statistics.upload.StatisticsUploader;
import com.mivaro.statistics.utils.FileUtils2;
import com.mivaro.statistics.utils.NetworkUtils;

import java.io.File;

public abstract class SendQueueTask implements Runnable {
    /**
     * Public so subclasses and callers can reach the queue; rows are removed by their _id through
     * deleteRecord.
     */
    public LocalDataStore store;
    protected String appKey;
    protected StatisticsUploader sender;

    public SendQueueTask(LocalDataStore store, String appKey, StatisticsUploader sender) {
        super();
        this.store = store;
        this.appKey = appKey;
        this.sender = sender;
    }

    @Override
    public int hashCode() {
        // The hash depends only on the task name, so every instance for one queue hashes alike.
        return getTaskName().hashCode();
    }

    public abstract String getTaskName();

    @Override
    public void run() {
        Cursor cursor = store.queryQueue(getTaskName());
        if (null != cursor) {
            // An exception anywhere ends the whole pass and leaves unread rows for the next run;
            // the finally closes the cursor either way.
            try {
                while (cursor.moveToNext()) {
                    String sendStr = getString(cursor, "value");
                    // getInt returns -1 when the column is missing, which is why each delete below
                    // checks dbKey > 0.
                    int dbKey = getInt(cursor, "_id");
                    // getString gives "" for a missing column, and the cursor may give null;
                    // isEmpty treats both as a broken row.
                    if (TextUtils.isEmpty(sendStr)) {
                        if (dbKey > 0) {
                            store.deleteRecord(dbKey);
                        }
                        continue;
                    }
                    String[] dataBuf = sendStr.split("!@!");
                    if (dataBuf.length != 2) {
                        // 字段损坏直接删除数据并开始发送下一条
                        if (dbKey > 0) {
                            store.deleteRecord(dbKey);
                        }
                        continue;
                    }
                    String systemInfo = dataBuf[0].replace("sys_data:", "");
                    // Example: for task "sendQueuecrash", the value
                    // "sys_data:S!@!sendQueuecrash:D" yields systemInfo "S" and data "D".
                    String data = dataBuf[1].replace(getTaskName() + ":", "");
                    LogUtils2.debug("开始发送残留数据：" + "sysInfo_" + systemInfo);
                    LogUtils2.debug("开始发送残留数据：" + "typeData_" + data);
                    // A false result keeps the row, so it is sent again on the next run.
                    if (sendData(systemInfo, data, appKey)) {
                        if (dbKey > 0) {
                            store.deleteRecord(dbKey);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils2.printError(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    protected abstract boolean sendData(String systemInfo, String data, String appKey);

    public static int getInt(Cursor cursor, String columnName) {
        // A missing column yields -1 rather than an exception, and callers treat it as "no valid
        // id".
        int index = cursor.getColumnIndex(columnName);
        if (index >= 0) {
            return cursor.getInt(index);
        } else {
            return -1;
        }
    }

    public static String getString(Cursor cursor, String columnName) {
        // A missing column yields an empty string, which run treats as a broken row.
        int index = cursor.getColumnIndex(columnName);
        if (index >= 0) {
            return cursor.getString(index);
        } else {
            return "";
        }
    }

    /**
     * @param recordId    当前日志数据的ID值
     * @param logFileInfo 日志文件数据实体类
     * @param sysInfo     当前设备的系统信息
     * @param needBack    为true时不回调结果
     */
    public final boolean uploadLogFile(long recordId, LogFileInfo logFileInfo, String sysInfo, CloudytraceLogFileUploadListener listener, boolean needBack) {
        // The network type comes from the StatisticsService singleton's context, so that service
        // must be set up before this runs.
        String netTypeName = NetworkUtils.getNetworkType(StatisticsService.getInstance().context);
        LogUtils2.info("UploadLogFile:检测网络环境：当前网络" + netTypeName + " 是否立即发送：" + logFileInfo.isSendNow());
        // Off Wi-Fi, only entries flagged isSendNow go out. Others report UPLOAD_IT_LATER, keep
        // their row and files, and return false.
        if (!TextUtils.equals(netTypeName, NetworkUtils.NetworkType.WIFI) && !logFileInfo.isSendNow()) {
            notifyListener(CloudytraceLogFileUploadListener.UploadLogFileResult.UPLOAD_IT_LATER, listener, needBack);
        } else {
            LogUtils2.info("UploadLogFile:网络验证通过开始压缩文件。。。");
            File sourcePath = new File(logFileInfo.getSourcePath());
            File zipFile = new File(logFileInfo.getZipPath());
            // A zip of 5,242,880 bytes or more, or one that does not exist, falls to the else
            // branch.
            if (SendLogFileTask.isUploadable(zipFile)) {
                boolean uploadResult = StatisticsUploader.sendLogFile(sysInfo, zipFile, appKey);
                if (uploadResult) {
                    // SUCCESS is reported before cleanup, so a listener may then also receive
                    // DELETE_FAILED if removing the source fails.
                    notifyListener(CloudytraceLogFileUploadListener.UploadLogFileResult.SUCCESS, listener, needBack);
                    LogUtils2.info("UploadLogFile:上传成功 " + logFileInfo.getZipPath());
                    if (logFileInfo.isDeleteSource()) {
                        if (!FileUtils2.deleteFile(sourcePath)) {
                            notifyListener(CloudytraceLogFileUploadListener.UploadLogFileResult.DELETE_FAILED, listener, needBack);
                        }
                        LogUtils2.info("UploadLogFile:开始删除源文件夹 " + sourcePath + ":" + !sourcePath.exists());
                    }
                    FileUtils2.deleteFile(zipFile);
                    LogUtils2.info("UploadLogFile:开始删除zip包 " + zipFile + ":" + !zipFile.exists());
                    LogUtils2.info("UploadLogFile:开始删除数据记录" + String.valueOf(recordId));
                    // The row is removed only after a successful upload; after a failed upload it
                    // stays and false is returned.
                    store.deleteRecord(recordId);
                } else {
                    LogUtils2.info("UploadLogFile:上传失败 " + logFileInfo.getZipPath());
                }

                return uploadResult;

            } else {
                // A zip that is too large or missing is deleted together with its row, with no
                // listener callback, since a retry would fail the same check.
                FileUtils2.deleteFile(zipFile);
                LogUtils2.info("UploadLogFile:开始删除zip包 " + zipFile + ":" + !zipFile.exists());
                // 删除之前的数据记录
                store.deleteRecord(recordId);
                LogUtils2.info("UploadLogFile:开始删除数据记录 " + String.valueOf(recordId));
            }
        }

        return false;
    }

    private static void notifyListener(CloudytraceLogFileUploadListener.UploadLogFileResult codeEnum, CloudytraceLogFileUploadListener listener, boolean needBack) {
        // Callbacks fire only when a listener is present and needBack is false.
        if (listener != null && !needBack) {
            listener.getUploadLogFileResult(codeEnum.getCode());
        }
    }
}
