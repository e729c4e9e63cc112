/*
 * Uploads queued log-file archives. Run reads each row stored under "sendQueueLogFile" and splits
 * it into system info and a LogFileInfo description. Rows whose zip exists go to the inherited
 * uploadLogFile, which sends the zip and removes the row on success. Unlike the base loop, each
 * row has its own try block, so an error on one row deletes that row and the pass continues.
 * isUploadable is the size check that uploadLogFile applies before sending.
 */
package com.mivaro.statistics.queue;

import android.database.Cursor;
import android.text.TextUtils;

import com.mivaro.statistics.CloudytraceLogFileUploadListener;
import com.mivaro.statistics.beans.LogFileInfo;
import com.mivaro.statistics.tools.LocalDataStore;
import com.mivaro.statistics.tools.LogUtils2;
import com.mivaro.statistics.upload.StatisticsUploader;

import java.io.File;
import java.util.Arrays;

public final class SendLogFileTask extends SendQueueTask {

    /**
     * Receives result codes from uploadLogFile. It stays null when the three-argument constructor
     * is used, and notifyListener then skips callbacks.
     */
    private CloudytraceLogFileUploadListener listener;

    public SendLogFileTask(LocalDataStore store, String appKey, StatisticsUploader sender, CloudytraceLogFileUploadListener listener) {
        super(store, appKey, sender);
        this.listener = listener;
    }

    public SendLogFileTask(LocalDataStore store, String appKey, StatisticsUploader sender) {
        super(store, appKey, sender);
    }

    @Override
    protected final boolean sendData(String systemInfo, String data, String appKey) {
        // The overriding run never calls this; log files go through uploadLogFile instead.
        return false;
    }

    @Override
    public final String getTaskName() {
        return "sendQueueLogFile";
    }

    @Override
    public final void run() {
        Cursor cursor = store.queryQueue(getTaskName());
        if (null != cursor) {
            try {
                while (cursor.moveToNext()) {
                    String data = "";
                    // The value -1 marks an id not yet read; the outer catch below still passes it
                    // to deleteRecord.
                    int dbKey = -1;
                    try {
                        data = getString(cursor, "value");
                        dbKey = getInt(cursor, "_id");
                        if (TextUtils.isEmpty(data)) {
                            //基础字段损坏直接删除数据并发送下一条
                            store.deleteRecord(dbKey);
                            continue;
                        }
                        LogUtils2.info("从数据库取出单条LogFileInfo信息：" + data);
                        // Expected shape is "sys_data:S!@!sendQueueLogFile:D", which yields
                        // systemInfo "S" and sendData "D". Split drops trailing empty pieces, so
                        // "sys_data:S!@!" gives one piece and the row is deleted.
                        String[] dataBuf = data.split("!@!");
                        LogUtils2.info("解析LogFileInfo信息：" + Arrays.toString(dataBuf));
                        if (dataBuf.length != 2) {
                            // 字段损坏直接删除数据并开始发送下一条
                            LogUtils2.info("字段损坏开始删除数据记录" + String.valueOf(dbKey));
                            store.deleteRecord(dbKey);
                            continue;
                        }
                        String systemInfo = dataBuf[0].replace("sys_data:", "");
                        String sendData = dataBuf[1].replace("sendQueueLogFile:", "");
                        LogUtils2.info("LogFile:" + "systemInfo:" + systemInfo + "  LogFileData:" + sendData);

                        LogFileInfo logFileInfo = LogFileInfo.parse(sendData);
                        // When parse returns null, the row is corrupt and is removed.
                        if (logFileInfo != null) {
                            File zipFile = new File(logFileInfo.getZipPath());
                            LogUtils2.info("LogFile:检测" + logFileInfo.getZipPath() + "文件是否存在");

                            // A missing zip can never be uploaded, so its row is dropped instead
                            // of being retried on every pass.
                            if (zipFile.exists()) {
                                try {
                                    LogUtils2.info("LogFile:文件存在,开始上传");
                                    // needBack is false, so the listener hears the result. The row
                                    // is removed inside uploadLogFile only after a successful
                                    // upload or a failed size check; otherwise it stays for a
                                    // later run.
                                    uploadLogFile(dbKey, logFileInfo, systemInfo, listener, false);
                                } catch (Exception e) {
                                    // 上传出错时保留数据记录
                                    LogUtils2.logError("Error on uploadFile:", e);
                                }
                            } else {
                                LogUtils2.info("LogFile:文件不存在,开始删除数据记录" + String.valueOf(dbKey));
                                store.deleteRecord(dbKey);
                            }
                        } else {
                            store.deleteRecord(dbKey);
                        }
                    } catch (Exception e) {
                        LogUtils2.printError(e);
                        LogUtils2.info("UploadLogFile:开始删除数据记录" + String.valueOf(dbKey));
                        store.deleteRecord(dbKey);
                    }

                }

            } catch (Exception e) {
                LogUtils2.printError(e);
            } finally {
                // The cursor is closed on every path, including when the loop ends early.
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

    }

    /**
     * 判断某日志文件是否可上传
     *
     * @param logFile 日志文件
     * @return 是或否
     */
    public static boolean isUploadable(File logFile) {
        // The limit is 5 * 1024 * 1024 = 5,242,880 bytes and strict, so a file of exactly that
        // size is rejected. A missing path, a directory or any exception also gives false.
        try {
            if (logFile.exists() && logFile.isFile()) {
                boolean isUpload = logFile.length() < 5 * 1024 * 1024;// 文件小于5M
                LogUtils2.info("UploadLogFile:文件大小 " + logFile.length());
                return isUpload;
            }
            return false;
        } catch (Exception e) {
            LogUtils2.printError(e);
            return false;
        }
    }

}
