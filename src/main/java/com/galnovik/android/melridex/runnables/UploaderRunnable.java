/*
 * Uploads one local file, described by a Details object in the task's extras, to the Melridex
 * service. The upload takes one of four routes: a direct S3 upload, a hash-only second upload, a
 * single request for files smaller than the system block size, or a block-by-block resumable
 * upload. handleOperate first copies the extras into fields through setData and computes the file
 * hash, then chooses the route. Every successful route ends in uploadThumbnail, which reports 100
 * percent and sends the success message. Progress and block state go to the UpProListener set by
 * setCallBack. startResumeUpload, upload and read share the offset, size and input fields, so only
 * one block upload can run at a time in an instance.
 */
package com.galnovik.android.melridex.runnables;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.listener.UpProListener;
import com.galnovik.android.melridex.model.BlockData;
import com.galnovik.android.melridex.model.BlockInfo;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.NotificationUtils;
import com.galnovik.android.melridex.util.StringUtils;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI.Entry;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class UploaderRunnable extends AbstractOperation {

    /**
     * Per-block upload map, built in startResumeUpload from the block size and the description
     * string; it stays null on the other routes.
     */
    private BlockData bData = null;
    /**
     * Signature of the file at filePath. It stays null on a fresh runnable when setData fails, and
     * handleOperate reads null as failure.
     */
    private String hash;
    private String path;
    private String version;
    private String description;
    private String icon;
    private String filePath;

    /**
     * Starts true and is cleared once the server rejects a single-request pass and reports its own
     * offset in startMinUpload.
     */
    private boolean isOffset = true;

    /**
     * Starting offset taken from Details.getProValue. It drives the first progress value and is
     * sent with each single-request pass, where the server's reported offset replaces it.
     */
    private long upOffset;
    private long fileSize;

    private UpProListener pListener;

    /**
     * Uses priority 10 when the caller gives none; both constructors hand the bundle and listener
     * to the superclass.
     */
    public UploaderRunnable(Bundle data, OperationListener l) {
        super(10, data, l);
    }

    public UploaderRunnable(Integer priority, Bundle data, OperationListener l) {
        super(priority, data, l);

    }

    /**
     * Must be called before run, because handleOperate calls pListener at once and would throw a
     * NullPointerException, which run would only log.
     */
    public void setCallBack(UpProListener p) {
        this.pListener = p;
    }

    /**
     * Copies the fields of the serialized "detail" entry into this runnable and returns that
     * entry. Any exception, such as a missing entry or the wrong type, returns null and leaves the
     * remaining fields unset.
     */
    private Details setData(Bundle bundle) {

        try {
            Details details = (Details) bundle.getSerializable("detail");
            path = details.getPath();
            filePath = details.getObjectPath();
            fileSize = details.getSize();
            version = details.getVersion();
            upOffset = details.getProValue();
            description = details.getProDescription();
            icon = details.getIcon();

            MLog.d(this.getClass().getSimpleName(), "## start gethash...  ");
            // The hash is computed last, so a non-null hash on a fresh runnable means every field
            // above was filled.
            hash = Utils.getSignature(filePath);

            return details;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Entry point for the executor. It runs handleOperate and logs any Exception or
     * OutOfMemoryError, so nothing leaves run.
     */
    @Override
    public void run() {

        try {
            MLog.d(this.getClass().getSimpleName(), "## start UploaderBuilder ");

            handleOperate();

            MLog.d(this.getClass().getSimpleName(), "end UploaderBuilder ");

        } catch (Exception e) {
            e.printStackTrace();
            MLog.w(this.getClass().getSimpleName(), e.getStackTrace().toString());
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            MLog.w(this.getClass().getSimpleName(), err.getStackTrace().toString());
        }

    }

    /**
     * Left empty; the work is done through run and handleOperate instead.
     */
    @Override
    public void handleOperation() {
    }

    /**
     * Resets progress to 0 and sends message 1 before anything else, so the listener sees a fresh
     * start even if setData then fails.
     */
    private void handleOperate() {
        pListener.setProValue(0);
        pListener.onMessage(1, null);
        Details details = setData(this.getExtras());

        // A null hash means setData failed or no signature could be made. The task then ends
        // with a failure message.
        if (hash == null) {
            sendNotOlayMsg(0, mService.getString(R.string.ls_upload_false));
            return;
        }

        // The literal comes first, so a null data server value picks the non-S3 branch instead of
        // throwing.
        if ("s3".equals(MelridexContext.mServerInfo.getDataServer())) {
            try {
                startUploadS3(details);
            } catch (InterruptedException e) {
                sendExceptionMsg(e, mService.getString(R.string.ls_stop_thread));
                e.printStackTrace();
                MLog.d(this.getClass().getSimpleName(), "## upload is Force stop");
            } catch (MelridexServerException e) {
                sendExceptionMsg(e);
                e.printStackTrace();
            } catch (MelridexIOException e) {
                sendExceptionMsg(e);
            } catch (Exception e) {
                sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
                e.printStackTrace();
                MLog.e(this.getClass().getSimpleName(),
                        "## upload is wrong error info " + (e.getMessage() == null ? "none error message" : e.getMessage()));
            }
        } else {
            // A local record with the same hash is used only to copy its thumbnail and object path
            // once a second upload succeeds.
            Details detail = ActionDB.queryFileByHash(mService, hash);
            try {
                // A non-null entry means the server accepted the file from its hash alone, so no
                // file data needs to be sent.
                Entry entry = this.secondUpload();
                if (entry != null) {
                    if (detail != null) {
                        details.setThumbnail(detail.getThumbnail());
                        details.setObjectPath(detail.getObjectPath());
                        // Shows the whole size as both done and total, because the transfer
                        // finished without sending data.
                        String size = StringUtils.getSize(details.getSize(), 2, 2);
                        String sText = size + "/" + size;

                        LinkedHashMap multiMap = RunningList.getInstance()
                                .getMultiUploadList();
                        NotificationUtils.notifyUpload(MelridexContext.cxt,
                                R.drawable.ls_app_icon, "正在上传文件", "正在上传文件，剩余"
                                        + multiMap.size() + "个文件", sText);
                    }
                    // The updated details go back into the extras so the copied thumbnail and
                    // object path travel with the task.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("detail", details);
                    setExtras(bundle);
                    uploadThumbnail(entry);
                    return;
                }
            } catch (MelridexServerException e1) {
                // Codes 507, 409 and 500 each end the task with their own message; any other code
                // falls through to a data upload below.
                String msg = "";
                if (e1.error == 507) {
                    msg = "您的剩余空间不足！";
                    MLog.d(this.getClass().getSimpleName(), "## upload sec failed, 超出用户配额容量 ");
                    sendExceptionMsg(e1, msg);
                    return;
                } else if (e1.error == 409) {
                    msg = "您没有文件上传权限！";
                    MLog.d(this.getClass().getSimpleName(), "## upload sec failed, no permission ");
                    sendExceptionMsg(e1, msg);
                    return;
                } else if (e1.error == 500) {
                    msg = "服务器发生故障！";
                    MLog.d(this.getClass().getSimpleName(), "## upload sec failed, no permission ");
                    sendExceptionMsg(e1, msg);
                    return;
                }
            } catch (MelridexException e) {
                if (e.getMessage() != null) {
                    String msg = e.getMessage();
                }

                // The task does not end here; control goes on to the size check and a real data
                // upload.
                MLog.d(this.getClass().getSimpleName(), "## upload sec failed, need upload file ");
            }

            // Files strictly smaller than one block go as a single request, and the rest go by
            // blocks. With a block size of 4096, a 4095-byte file is sent whole and a 4096-byte
            // file is sent in blocks.
            if (fileSize < MelridexContext.mSystemInfo.getBlockSize()) {
                MLog.d(this.getClass().getSimpleName(), "## fle min upload ");
                try {
                    // Only the exceptions below are turned into messages; the 507, 409 and 500
                    // cases return early with fixed messages, as in the second-upload branch.
                    startMinUpload(details);
                } catch (InterruptedException e) {
                    sendExceptionMsg(e, mService.getString(R.string.ls_stop_thread));
                    MLog.d(this.getClass().getSimpleName(), "## upload is Force stop");
                } catch (MelridexServerException e) {
                    String msg = e.getMessage();
                    if (e.error == 507) {
                        msg = "您的剩余空间不足！";
                        MLog.d(this.getClass().getSimpleName(), "## 小文件上传, 超出用户配额容量 ");
                        sendExceptionMsg(e, msg);
                        return;
                    } else if (e.error == 409) {
                        msg = "您没有文件上传权限！";
                        MLog.d(this.getClass().getSimpleName(), "## 小文件上传, no permission ");
                        sendExceptionMsg(e, msg);
                        return;
                    } else if (e.error == 500) {
                        msg = "服务器发生故障！";
                        MLog.d(this.getClass().getSimpleName(), "## 小文件上传, no permission ");
                        sendExceptionMsg(e, msg);
                        return;
                    }

                    if (e.getMessage() != null) {
                        msg = e.getMessage();
                    }
                    sendExceptionMsg(e, e.getMessage());
                } catch (MelridexIOException e) {
                    String msg = e.getMessage();
                    if (e.getMessage() != null) {
                        msg = e.getMessage();
                    }
                    sendExceptionMsg(e, msg);
                } catch (Exception e) {
                    String msg = e.getMessage();
                    if (e.getMessage() != null) {
                        msg = e.getMessage();
                    }
                    sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
                    MLog.e(this.getClass().getSimpleName(),
                            "## upload is wrong error info " + (e.getMessage() == null ? "none error message" : e.getMessage()));
                }
            } else {

                try {
                    // Details are put back into the extras before the block upload, so the final
                    // success message carries them.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("detail", details);
                    setExtras(bundle);
                    // startResumeUpload handles its own upload errors, so only setup failures such
                    // as opening the file arrive in these catch blocks.
                    startResumeUpload();
                } catch (Exception e) {
                    String msg = e.getMessage();
                    if (e.getMessage() != null) {
                        msg = e.getMessage();
                    }
                    sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
                    e.printStackTrace();
                    MLog.e(this.getClass().getSimpleName(),
                            "## upload is wrong error info " + (e.getMessage() == null ? "none error message" : e.getMessage()));
                } catch (OutOfMemoryError e) {
                    String msg = e.getMessage();
                    if (e.getMessage() != null) {
                        msg = e.getMessage();
                    }
                    e.printStackTrace();
                    MLog.e(this.getClass().getSimpleName(),
                            "## upload is wrong error info " + (e.getMessage() == null ? "none error message" : e.getMessage()));
                }
            }
        }
    }

    /**
     * 秒传动作
     *
     * @return 秒传成功后返回的entry，失败时为null
     */
    private Entry secondUpload() throws MelridexException {
        // Returns null both when the call fails and when it returns nothing, because every
        // exception is caught and logged below.
        Entry entry = null;

        try {
            MLog.d(UploaderRunnable.class.getSimpleName(), "## start second upload path : " + path);
            // Sends only the remote path, hash and version, and no file bytes.
            entry = MelridexContext.mApi.putFileSec(path, hash, version);
        } catch (Exception e) {
            MLog.w(this.getClass().getSimpleName(), "## fle min upload ");
        }
        return entry;
    }

    /**
     * 上传至S3服务器
     *
     * @param details
     */
    private void startUploadS3(Details details) throws IOException, InterruptedException,
            MelridexException, IllegalStateException, URISyntaxException {
        MLog.d(UploaderRunnable.class.getSimpleName(), "## start upload to S3 offset : " + upOffset);
        Entry entry;
        if (fileSize == 0) {
            pListener.onMessage(50, null);
        } else {
            // Progress is reported as the percentage of offset over size. A zero-length file
            // reports 50, which avoids a division by zero.
            pListener.onMessage((int) (upOffset * 100 / fileSize), null);
        }

        // A missing or unreadable local file ends the S3 route with a permission message instead
        // of throwing.
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            sendNotOlayMsg(0, "打开本地文件失败，请检查是否开启文件权限！");
            return;
        }
        // The short sleep is an interruption point; an interrupt here reaches handleOperate as
        // InterruptedException and is reported as a stop.
        Thread.sleep(10);
        // The whole stream is sent from offset 0 with the full file size; upOffset only sets the
        // first progress value.
        entry = MelridexContext.mApi.paramsData(path, inputStream, hash, fileSize, 0,
                pListener);
        if (entry == null) {
            sendNotOlayMsg(0, mService.getString(R.string.ls_upload_false));
            return;
        }
        pListener.onMessage(100, null);
        // Details are stored back only for files below the block size, matching what the non-S3
        // small-file route does.
        if (fileSize < MelridexContext.mSystemInfo.getBlockSize()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("detail", details);
            setExtras(bundle);
        }
        uploadThumbnail(entry);
    }

    /**
     * 小于分块大小的文件上传
     *
     * @param details
     */
    private void startMinUpload(Details details) throws IOException, InterruptedException,
            MelridexException {
        Entry entry;
        // Each pass reopens the file and posts it with the current upOffset. The loop ends only
        // when the server reports success, or when a null entry or a missing file returns early.
        while (true) {
            MLog.d(UploaderRunnable.class.getSimpleName(), "## start min upload offset : "
                    + upOffset);
            if (fileSize == 0) {
                pListener.onMessage(50, null);
            } else {
                // Example: with upOffset 512 and fileSize 2048, the listener receives 25.
                pListener.onMessage((int) (upOffset * 100 / fileSize), null);
            }

            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(new File(filePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                sendNotOlayMsg(0, "读取本地文件失败，请检查是否开启文件权限！");
                return;
            }
            // A one-millisecond sleep gives a stop request an interruption point on each pass.
            Thread.sleep(1);
            entry = MelridexContext.mApi.postFile(path, inputStream, hash, fileSize, upOffset, true, version,
                            pListener);
            if (entry == null) {
                // A null entry ends the upload with a failure message.
                if (!isOffset) {
                    sendNotOlayMsg(0, mService.getString(R.string.ls_upload_false));
                    return;
                }
                sendNotOlayMsg(0, mService.getString(R.string.ls_upload_false));
                return;
            } else {
                if (!entry.success) {
                    // The server rejected the data and reported the offset it has. The next pass
                    // resends from there. A null entry on any pass is reported as a failure.
                    isOffset = false;
                    upOffset = entry.offset;
                } else {
                    break;
                }
            }
        }

        // Success ends at 100 percent, and the details are stored again before the thumbnail step
        // sends the success message.
        pListener.onMessage(100, null);
        Bundle bundle = new Bundle();
        bundle.putSerializable("detail", details);
        setExtras(bundle);
        uploadThumbnail(entry);
    }

    /**
     * 分块断点续传
     *
     * @throws Exception
     */
    private void startResumeUpload() throws Exception {
        try {

            // The block count is fileSize divided by the block size, rounded up. Example: 10000
            // bytes with 4096-byte blocks gives 2, the remainder 1808 adds one, and part becomes
            // 3.
            int part = 0;
            /* 计算出总的分块数 */
            Long temp = fileSize / MelridexContext.mSystemInfo.getBlockSize();
            part = temp.intValue();
            if (fileSize % MelridexContext.mSystemInfo.getBlockSize() > 0) {
                part += 1;
            }

            // The description must hold exactly one character per block. A missing or wrong-length
            // value is replaced by part zeros, so the stored block state is not reused.
            if (description == null || description.length() != part) { // 兼容旧版本
                description = "";
                for (int i = 0; i < part; i++) {
                    description += "0";
                }
            }

            // onResume reports bytes already done as uploaded blocks times the block size.
            // Example: two blocks of 4096 already done report 8192.
            bData = new BlockData(MelridexContext.mSystemInfo.getBlockSize(), description);
            pListener.onResume(
                    bData.getUploadCount() * MelridexContext.mSystemInfo.getBlockSize(),
                    description);
            // The file is opened once here and shared with read through the input field; the
            // finally block below closes it.
            input = new RandomAccessFile(filePath, "r");

            if (input == null) {
                sendNotOlayMsg(0, "分块上传随机读取文件数据失败");
                throw new Exception();
            }

            try {
                // The entry that upload returns goes straight to uploadThumbnail, which sends the
                // success message.
                uploadThumbnail(upload());
            } catch (InterruptedException e) {
                sendExceptionMsg(e, mService.getString(R.string.ls_stop_thread));
                e.printStackTrace();
                MLog.d(this.getClass().getSimpleName(), "## upload is Force stop");
            } catch (MelridexServerException e2) {
                String msg = e2.getMessage();
                if (e2.error == 507) {
                    msg = "您的剩余空间不足！";
                    MLog.d(this.getClass().getSimpleName(), "## 小文件上传, 超出用户配额容量 ");
                    sendExceptionMsg(e2, msg);
                } else if (e2.error == 409) {
                    msg = "您没有文件上传权限！";
                    MLog.d(this.getClass().getSimpleName(), "## 小文件上传, 您没有文件上传权限！ ");
                    sendExceptionMsg(e2, msg);
                } else if (e2.error == 500) {
                    msg = "服务器发生故障！";
                    MLog.d(this.getClass().getSimpleName(), "## 小文件上传, 服务器发生故障！");
                    sendExceptionMsg(e2, msg);
                } else {
                    if (e2.getMessage() != null) {
                        msg = e2.getMessage();
                    }
                    sendExceptionMsg(e2, msg);
                }

                e2.printStackTrace();
            } catch (MelridexIOException e) {
                sendExceptionMsg(e, "文件分块上传时发生网络连接异常！");
            } catch (Exception e) {
                sendExceptionMsg(e, mService.getString(R.string.ls_net_error));

                e.printStackTrace();
                MLog.e(this.getClass().getSimpleName(),
                        "## upload is wrong error info " + (e.getMessage() == null ? "none error message" : e.getMessage()));
            } catch (OutOfMemoryError e) {
                sendNotOlayMsg(0, "文件分块上传时内存溢出！");
                e.printStackTrace();
            }
        } catch (OutOfMemoryError e) {
            sendNotOlayMsg(0, "文件分块上传失败，内存溢出！");
            MLog.e(this.getClass().getSimpleName(),
                    "## upload is wrong error info " + (e.getMessage() == null ? "none error message" : e.getMessage()));
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 当前块剩余待读取的大小
     */
    long size;

    /**
     * 当前读取的偏移位置
     */
    long offset;

    /**
     * 输入流
     */
    private RandomAccessFile input;

    /**
     * @param buf
     * @return 已读取的大小，为-1时表示全部读取完
     * @throws IOException
     */
    public int read(byte buf[]) throws IOException {
        // Returns -1 once the block's remaining size is used up or the file ends. Each read seeks
        // to the offset field first, so reads follow that field and not the file pointer.
        if (size <= 0) {
            return -1;
        }
        input.seek(offset);
        int len = input.read(buf);
        if (len == -1) {
            return -1;
        }
        offset += len;
        size -= len;

        return len;
    }

    /**
     * @return 返回entry
     * @throws IOException
     * @throws InterruptedException
     * @throws MelridexException
     */
    private Entry upload() throws IOException, InterruptedException, MelridexException {
        // Sends blocks one at a time until BlockData reports that all are done, the try limit is
        // reached, or the system is no longer initialized. It returns the last server entry.
        Entry entry = null;
        BlockInfo bInfo = null;

        ByteArrayOutputStream outStream = null;

        InputStream in = null;
        try {
            int blockSize = (int) MelridexContext.mSystemInfo.getBlockSize();
            new StringBuilder().append(blockSize).append("大小");

            // The read buffer is 8 KiB, or the whole block when blocks are smaller.
            int buffSize = Math.min(8 * 1024, blockSize);

            // The limit counts every pass, including the one-second pauses below. Example: 5
            // blocks allow 10 passes in all.
            int maxTry = bData.getBlockCount() * 2;
            int count = 0;
            long uploadSize = 0;
            while (!bData.isSuccess() && count < maxTry
                    && MelridexContext.SystemInitialized) {
                count++;

                if (MelridexContext.mSystemNotify.isNotifyThreadWait()) {
                    Thread.sleep(1000);
                    continue;
                }
                // The stop flag is cleared before throwing, so the next upload is not stopped by
                // the same request.
                if (MelridexContext.mSystemNotify.isNotifyUploadStop()) {
                    MelridexContext.mSystemNotify.setNotifyUploadStop(false);
                    throw new InterruptedException();
                }

                /* 获取待上传的块信息 */
                bInfo = bData.getNextBlock();
                if (bInfo == null) {
                    MLog.e(this.getClass().getSimpleName(), "## BlockInfo is null");
                    sendNotOlayMsg(0, "获取分块信息失败！");
                    break;
                }

                // These fields tell read where the block starts and how many bytes it holds.
                offset = bInfo.getOffset();
                size = bInfo.getCount();

                byte buf[] = new byte[buffSize];
                // The whole block is buffered in memory, sized to one block, so the upload gets an
                // exact length.
                outStream = new ByteArrayOutputStream(blockSize);
                int len;
                while ((len = this.read(buf))!= -1) {
                    //数据写入内存
                    outStream.write(buf, 0, len);
                    outStream.flush();
                }

                uploadSize = outStream.size();
                MLog.d(this.getClass().getSimpleName(), "## upload size: " + uploadSize);

                try {
                    // ByteArrayOutputStream转成ByteArrayInputStream
                    in = new ByteArrayInputStream(outStream.toByteArray());
                } catch (Exception e1) {
                    e1.printStackTrace();
                    bData.updateBlockSuccess(bInfo.getOffset(), false);
                    continue;
                } catch (OutOfMemoryError err) {
                    MLog.e(
                            this.getClass().getSimpleName(),
                            "## upload is wrong error info " + (err.getMessage() == null ? "none error message" : err.getMessage()));
                    in = null;
                }

                // Each block is posted with its own offset and length plus the total file size and
                // hash, so the server can place it.
                entry = MelridexContext.mApi.postMultipartFile(path, in, uploadSize,
                        hash, fileSize, bInfo.getOffset(), true, version,
                        pListener);
                in.close();
                outStream.close();
                in = null;

                /*
                 * 目前文件未完成之前，返回值为空，完成情况下
                 * upload_id及path不
                 * 能为空，若thumbExists为true的情况下，才能获取缩略图
                 */
                if (!entry.success) {
                    int a = (int) (entry.offset / MelridexContext.mSystemInfo
                            .getBlockSize());
                    bData.updateBlockSuccess(
                            a * MelridexContext.mSystemInfo.getBlockSize(), false);
                    bData.updateBlockSuccess(bInfo.getOffset(), false);
                } else {
                    // A success that carries a path means the server has the whole file, so the
                    // loop ends with this entry.
                    if (entry.path != null) {
                        outStream = null;
                        break;
                    }
                    bData.updateBlockSuccess(bInfo.getOffset(), true);
                }

                // 更新成功标记信息
                bData.updateBlockSuccess(bInfo.getOffset(),
                        entry.success || entry.offset >= bInfo.getOffset() + bInfo.getCount());
                MLog.d(this.getClass().getSimpleName(),
                        "## upload server block: " + bData.getDescription());
                // The listener gets the updated byte count and block map after every block, so a
                // later run can resume from the description.
                pListener.onResume(
                        bData.getUploadCount()
                                * MelridexContext.mSystemInfo.getBlockSize(),
                        bData.getDescription());
                // A ten-millisecond pause between blocks is also an interruption point for a stop
                // request.
                Thread.sleep(10);

                outStream = null;
            }
            // A loop that ended without a final path and with blocks still undone becomes an
            // IOException, which startResumeUpload reports as a network failure.
            if (entry == null || (entry.path == null && !bData.isSuccess())) {
                throw new MelridexIOException("block upload incomplete");
            }
        } catch (OutOfMemoryError err) {
            MLog.e(
                    this.getClass().getSimpleName(),
                    "## upload is wrong error info " + (err.getMessage() == null ? "none error message" : err.getMessage()));
        } finally {
            if (in != null) {
                in.close();
            }

            if (outStream != null) {
                outStream.close();
            }
        }

        return entry;
    }

    /**
     * A thumbnail is sent only when the entry says one exists and should be uploaded. In every
     * case the method ends by reporting 100 percent and sending the success message with the
     * entry.
     */
    private void uploadThumbnail(Entry entry) {
        if (entry.thumbExists && entry.thumbUpload) {
            long thumb;
            InputStream inputStream;
            // The thumbnail id and any latitude and longitude come from the local record for this
            // file path and icon; without a "thumbnail" key the method reports success at once.
            HashMap<String, String> param = ActionDB.getThumbnail(mService, filePath, icon);
            String latitude = null, longitude = null;
            if (param.containsKey("thumbnail")) {
                thumb = Long.parseLong(param
                        .get("thumbnail"));
            } else {
                pListener.onMessage(100, null);
                sendSuccessMsg(null, entry);
                return;
            }
            if (param.containsKey("latitude")) {
                latitude = param.get("latitude");
            }
            if (param.containsKey("longitude")) {
                longitude = param.get("longitude");
            }

            // The bitmap is compressed to JPEG at quality 100 in memory, and its byte count is
            // sent with the stream.
            Bitmap bm = Utils.getThumbnailByID(mService, icon, thumb);

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

            inputStream = new ByteArrayInputStream(outStream.toByteArray());

            // A failed thumbnail post sends an exception message, but control still goes on to the
            // success message below.
            try {
                MelridexContext.mApi.postThumbnail(inputStream,
                        outStream.size(), hash, latitude, longitude);
            } catch (UnsupportedEncodingException | MelridexException e) {
                sendExceptionMsg(e, "上传缩略图发生异常！");
                e.printStackTrace();
            }

        }
        pListener.onMessage(100, null);
        sendSuccessMsg(null, entry);
        return;
    }
}
