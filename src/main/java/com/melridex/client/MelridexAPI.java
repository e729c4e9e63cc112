/*
 * Wraps the HTTP API of a cloud storage and contacts service in one generic class that holds a
 * Session and turns each call into a request through RESTUtility. Most public methods first check
 * that the session is linked and pick a base address through getAPIServer. They then flatten their
 * arguments into alternating name/value string arrays and wrap the returned JSON maps in nested
 * container classes such as Entry, Contact, Result and Shares. Downloads come back as stream
 * wrappers that copy into an output stream or a memory-mapped file region while reporting to a
 * ProgressListener, and closing a wrapper aborts its request. Uploads are built as POST or PUT
 * requests, optionally wrapped in MelridexHttpEntity for progress and pause/stop, and sent by
 * UploadRequest. The session, the isClusters switch and the ServiceCache singleton are the shared
 * state that every call reads when choosing its server.
 */
package com.melridex.client;

import com.melridex.client.bean.Services;
import com.melridex.client.bean.sms.SmsHistory;
import com.melridex.client.bean.sms.SmsHistoryInfo;
import com.melridex.client.common.Utils;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexLocalStorageFullException;
import com.melridex.client.exception.MelridexParseException;
import com.melridex.client.exception.MelridexPartialFileException;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.exception.MelridexUnlinkedException;
import com.melridex.client.exception.MelridexUnsupportedEncoding;
import com.melridex.client.model.Count;
import com.melridex.client.model.LContact;
import com.melridex.client.model.LContactCount;
import com.melridex.client.model.LContactHistory;
import com.melridex.client.session.Session;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.SyncFailedException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;
import org.json.simple.parser.JSONParser;

/**
 * High-level accessor class to the Melridex API.
 */
@SuppressWarnings("hiding")
public class MelridexAPI<SESS_T extends Session> {

    /**
     * Cipher transformation used by encryptDES: DES in CBC mode with PKCS5 padding, which takes an
     * 8-byte key and an 8-byte IV.
     */
    private static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";
    /**
     * 上传请求的超时时间（毫秒）
     */
    private static final int UPLOAD_SO_TIMEOUT_MS = 180 * 1000;

    /**
     * API版本
     */
    public static final int VERSION = 1;

    /**
     * 用于区分软件客户端的版本
     */
    public static final String SDK_VERSION = "1.0";

    /**
     * Fallback result limit for search, fullSearch, filter and album whenever the caller passes
     * zero or a negative limit.
     */
    private static final int SEARCH_DEFAULT_LIMIT = 10000;
    // 目录下文件数限制
    protected static final int METADATA_DEFAULT_LIMIT = 10000;
    // 历史版本数限制
    private static final int REVISION_DEFAULT_LIMIT = 1000;

    /**
     * Shared by every request: it supplies the servers, access type, locale and signing. Its link
     * state gates the calls that run assertAuthenticated.
     */
    protected final SESS_T session;

    /**
     * Public field read by getAPIServer. While it is false, every call goes to the session's fixed
     * API server and the cluster cache is never consulted.
     */
    public boolean isClusters = false;

    /**
     *
     * @return isClusters
     */
    public boolean isClusters() {
        return isClusters;
    }

    /**
     *
     * @param isClusters 集群服务器开关
     */
    public void setClusters(boolean isClusters) {
        this.isClusters = isClusters;
    }

    /**
     * Chooses the base address for a request. With cluster mode off it is the session's API
     * server. With cluster mode on, the cached cluster address is used. If none is cached and the
     * cache still marks clusters as reachable, the cluster list is fetched once from the entry
     * server, stored, and read again.
     */
    public String getAPIServer() {
        if (!isClusters) {
            return session.getAPIServer();
        }
        //集群服务器
        String server = ServiceCache.getInstance().getApiService();
        // This flag gates refetching: once it is cleared, a missing cached address falls straight
        // back to the session server without any network call.
        boolean hasSuccessCluster = ServiceCache.getInstance().isHasSuccessCluster();
        // Set only when a fetch is really attempted, so the failure counter in the finally block
        // counts attempts rather than plain cache misses.
        boolean isTryGetCluster = false;
        try {
            if (server == null && hasSuccessCluster) {
                isTryGetCluster = true;
                // serviceCluster asks the entry server directly instead of calling this method,
                // which keeps the lookup from recursing.
                Services services = serviceCluster();
                // An empty or missing list leaves the cache untouched and server still null, which
                // the finally block then counts as a failed attempt.
                if (services != null && services.services != null
                        && services.services.size() > 0) {
                    ServiceCache.getInstance().setServiceList(services.services);
                    server = ServiceCache.getInstance().getApiService();
                }
            }
        } catch (MelridexException e) {
            // 获取失败时使用入口服务器
        } finally {
            //去服务器获取cluster服务未得到地址时，判断提供容错次数
            if (server == null && isTryGetCluster) {
                // Counts failed fetches. The count is bumped on every failed attempt, and the flag
                // is cleared once the value read here is already above 3. If the counter starts at
                // 0, the fifth failed attempt (reading 4) disables further fetches.
                Integer errorRequestCount = ServiceCache.getInstance().getErrorRequestCount();
                if (errorRequestCount > 3) {
                    ServiceCache.getInstance().setHasSuccessCluster(false);
                }
                ServiceCache.getInstance().setErrorRequestCount(errorRequestCount + 1);
            }
        }
        // Any path that produced no cluster address, including a swallowed MelridexException, ends
        // on the session's own API server.
        if (server == null) {
            server = session.getAPIServer();
        }
        return server;
    }

    /**
     * 构造函数
     *
     * 初始化SimiyunAPI对象，所有接口都需要session对象，所以需要先构造一个Session对象
     *
     * @param session
     */
    public MelridexAPI(SESS_T session) {
        // Every method dereferences session without further checks, so a null session is refused
        // here instead of failing later inside a request.
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null.");
        }
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // ACCOUNT INFO //
    /////////////////
    /**
     * 账号信息的容器类，请求{@link MelridexAPI#accountInfo()} 时返回的信息
     */
    public static class Account implements Serializable {
        private static final long serialVersionUID = 2097522622341535732L;

        /** 用户的真实姓名 */
        public final String displayName;

        /** 用户的登录名 */
        public final String userName;

        /** 用户关联的uid */
        public final String uid;

        /** 用户关联的did */
        public final String did;

        /** 用户网盘容量，比如1024 * 1024是1M */
        public final long space;

        /** 用户网盘已用容量 */
        public final long usedSpace;

        /** 网盘服务内部块大小 */
        public final long blockSize;

        /** 用户设置的显示名称 */
        public final String nick;

        /** 用户手机号 */
        public final String phone;

        /** 用户登录邮箱 */
        public final String email;

        /** object_path */
        public final String objectPath;

        /** device_id */
        public final long deviceID;

        /** 用户关联的证书信息 */
        public final String licenseInfo;

        /** 云站ID */
        public final String siteID;

        /** 用户总数 */
        public final long userCount;

        /**
         * Builds an account from the /account/info reply. Missing string keys become null and
         * missing numeric keys become 0. Numeric values sent as strings go through the hexadecimal
         * parse in getFromMapAsLong, so "400" would become 1024.
         */
        protected Account(Map<String, Object> storage) {
            displayName = getFromMapAsString(storage, "display_name");
            uid = getFromMapAsString(storage, "uid");
            did = getFromMapAsString(storage, "did");
            userName = getFromMapAsString(storage, "user_name");
            space = getFromMapAsLong(storage, "space");
            usedSpace = getFromMapAsLong(storage, "used_space");

            blockSize = getFromMapAsLong(storage, "block_size");
            // nick is read from the same display_name key as displayName, so the two fields hold
            // the same text when built from a reply.
            nick = getFromMapAsString(storage, "display_name");
            phone = getFromMapAsString(storage, "phone");
            email = getFromMapAsString(storage, "email");
            objectPath = getFromMapAsString(storage, "object_path");
            deviceID = getFromMapAsLong(storage, "device_id");
            licenseInfo = getFromMapAsString(storage, "license_info");
            // The reply key for the site ID is siteid, with no underscore, unlike the other
            // multi-word keys.
            siteID = getFromMapAsString(storage, "siteid");
            userCount = getFromMapAsLong(storage, "user_count");
        }

        /**
         * Field-by-field constructor for callers that already hold the values. Its parameters
         * start with userName and then displayName, which differs from the field declaration
         * order, and it takes nick separately.
         */
        protected Account(String userName, String displayName, String uid, String did, long space,
                          long usedSpace, long blockSize, String nick, String phone, String email, String objectPath,
                          long deviceID, String licenseInfo, String siteID, long userCount) {
            this.displayName = displayName;
            this.userName = userName;
            this.uid = uid;
            this.did = did;
            this.space = space;
            this.usedSpace = usedSpace;
            this.blockSize = blockSize;
            this.nick = nick;
            this.phone = phone;
            this.email = email;
            this.objectPath = objectPath;
            this.deviceID = deviceID;
            this.licenseInfo = licenseInfo;
            this.siteID = siteID;
            this.userCount = userCount;
        }
    }

    /**
     * 获取用户相关的基本信息
     *
     * <pre>HTTP说明：
     * <li>method: GET</li>
     * <li>path: /account/info</li>
     * </pre>
     *
     * @return {@link Account} 参考{@link Account}
     * @throws MelridexException
     */
    public Account accountInfo() throws MelridexException {
        // Fails with MelridexUnlinkedException before any network traffic when the session is not
        // linked. The reply is expected to be a JSON object; it is cast to a Map and mapped by the
        // Account constructor.
        assertAuthenticated();

        Map<String, Object> params = (Map<String, Object>) RESTUtility.request(
                RESTUtility.RequestMethod.GET, getAPIServer(), "/account/info", VERSION, new String[]{"locale",
                session.getLocale().toString()}, session);
        return new Account(params);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // FILES //
    /////////
    /**
     * 文件或目录元数据的容器类
     */
    public static class Entry {

        /** 分块大小 */
        public long blockLength;

        /** 服务器返回的描述信息 */
        public String description;

        /** 文件或目录的绝对路径，UTF-8 */
        public String path;

        /** 是否是删除的文件或目录 */
        public boolean isDeleted;

        /** 文件大小的描述 */
        public String size;

        /** 是否是目录 */
        public boolean isDir;

        /** 文件内容的校验子 */
        public String hash;

        /** 根据icon的枚举得到小图标 */
        public String icon;

        /** 文件修改时间 */
        public String modified;

        /** 文件大小，单位bytes */
        public long bytes;

        /** 根目录名称 */
        public String root;

        /** 文件的mime类型 */
        public String mimeType;

        /** 当前修改版本 */
        public long rev;

        /** 是否已经存在缩略图 */
        public boolean thumbExists;

        /** 是否需要上传缩略图 */
        public boolean thumbUpload;

        /** 备注信息 */
        public String remark;

        /** 上传操作是否成功 */
        public boolean success = true;

        /** 文件上传位置 */
        public long offset;

        /** 排序值 */
        public long sort;

        /** 内容类型，缺省时目录为1，文件为0 */
        public long type;

        /** 基于文本文件的搜索结果的内容摘要 */
        public String summary;

        /** 目录下的文件列表 */
        public List<Entry> contents;

        /**
         * Empty entry used as a result holder by the upload paths, which fill only the fields a
         * non-JSON reply carries. success keeps its default of true here.
         */
        public Entry() {

        }

        public Entry(Map<String, Object> storage) {
            // Missing keys leave defaults: strings become null, numbers 0, and flags read with the
            // F-suffixed boolean reader become false.
            bytes = getFromMapAsLong(storage, "bytes");
            hash = getFromMapAsString(storage, "hash");
            icon = getFromMapAsString(storage, "icon");
            isDir = getFromMapAsBooleanF(storage, "is_dir");
            modified = getFromMapAsString(storage, "modified");
            path = getFromMapAsString(storage, "path");
            root = getFromMapAsString(storage, "root");
            size = getFromMapAsString(storage, "size");
            mimeType = getFromMapAsString(storage, "mime_type");
            // The reply key is revision. A string value goes through the hexadecimal parse in
            // getFromMapAsLong, so "1a" gives rev 26.
            rev = getFromMapAsLong(storage, "revision");
            thumbExists = getFromMapAsBooleanF(storage, "thumb_exists");
            thumbUpload = getFromMapAsBooleanF(storage, "thumb_upload");
            isDeleted = getFromMapAsBooleanF(storage, "is_deleted");
            remark = getFromMapAsString(storage, "remark");
            // success uses the reader that defaults to true, so a reply without a success key
            // counts as successful.
            success = getFromMapAsBoolean(storage, "success");
            offset = getFromMapAsLong(storage, "offset");
            summary = getFromMapAsString(storage, "summary");
            sort = getFromMapAsLong(storage, "sort");
            // An explicit type from the server wins. Otherwise folders get 1 and files 0, derived
            // from is_dir, which is read earlier, so that assignment must stay above this block.
            if (storage.containsKey("type")){
                type = getFromMapAsLong(storage, "type");
            } else {
                if (isDir) {
                    type = 1;
                } else {
                    type = 0;
                }

            }

            // Folder replies nest child entries under contents. Each map element becomes an Entry
            // recursively and non-map elements are dropped. A missing or non-array value leaves
            // contents null rather than empty, so callers must null-check it.
            Object otherFiles = storage.get("contents");
            if (otherFiles != null && otherFiles instanceof JSONArray) {
                contents = new ArrayList<>();
                for (Object obj : (JSONArray) otherFiles) {
                    if (obj instanceof Map) {
                        contents.add(new Entry((Map<String, Object>) obj));
                    }
                }
            } else {
                contents = null;
            }
        }

        /**
         * 返回路径的文件名称
         * @return 文件名称
         */
        public String fileName() {
            // Returns everything after the last slash: "/a/b.txt" gives "b.txt" and "/a/" gives an
            // empty string. A path with no slash comes back whole, because lastIndexOf returns -1.
            int slashInd = path.lastIndexOf('/');
            return path.substring(slashInd + 1, path.length());
        }

        /**
         * 返回该文件或目录所在的目录
         * @return 父路径
         */
        public String parentPath() {
            // The root has no parent, so it maps to an empty string instead of going through the
            // slash search.
            if (path.equals("/")) {
                return "";
            }
            // Keeps the trailing slash: "/a/b.txt" gives "/a/" and "/b.txt" gives "/".
            int slashInd = path.lastIndexOf('/');
            return path.substring(0, slashInd + 1);
        }
    }

    /**
     * 下载文件(流式下载)，close时中止请求
     *
     */
    public static class MelridexInputStream extends FilterInputStream {
        /**
         * Kept so that close can abort the HTTP exchange; aborting, rather than draining the body,
         * is how a half-read download is released.
         */
        private final HttpUriRequest request;
        private final MelridexFileInfo info;

        /**
         * FilterInputStream wants its source at construction, but the entity content can only be
         * fetched after the null check. The superclass therefore gets null, and the protected in
         * field is assigned once the content is in hand.
         */
        public MelridexInputStream(HttpUriRequest request, HttpResponse response)
                throws MelridexException {
            super(null);

            // A response without a body cannot be streamed, so it is rejected as a
            // MelridexException before anything else is built.
            HttpEntity entity = response.getEntity();
            if (entity == null) {
                throw new MelridexException("Didn't get entity from HttpResponse");
            }

            InputStream temp = null;
            try {
                // An IOException while opening the body is wrapped as MelridexIOException, so
                // callers see one exception family.
                temp = entity.getContent();
            } catch (IOException e) {
                throw new MelridexIOException(e);
            }
            this.in = temp;

            this.request = request;
            // Content length and type are captured from the response up front, so getFileInfo
            // still works after the stream has been consumed or closed.
            this.info = new MelridexFileInfo(response);
        }

        /**
         * 关闭流
         */
        @Override
        public void close() throws IOException {
            // Aborting the request ends the connection and any pending body; the wrapped input
            // stream itself is not closed separately.
            request.abort();
        }

        /**
         * 获取文件的内容的元数据
         */
        public MelridexFileInfo getFileInfo() {
            return info;
        }

        /**
         * 将流内容写入输出流，结束后关闭输出流和本流
         */
        public void copyStreamToOutput(OutputStream out, ProgressListener handler)
                throws MelridexIOException, MelridexPartialFileException,
                MelridexLocalStorageFullException, InterruptedException {
            // Length from Content-Length, or negative when the server did not send one. Below, it
            // decides whether a short read counts as a partial download.
            final long NBYTES = info.getContentLength();
            BufferedOutputStream bos = null;
            long totalRead = 0;
            try {
                // Both the buffered wrapper and the caller's stream are closed in finally, so the
                // caller hands over ownership of out.
                bos = new BufferedOutputStream(out);
                final byte[] buffer = new byte[4096];
                int read;

                // start begins at 0, so the elapsed-time test passes on the first chunk and the
                // first progress report comes at once.
                long start = 0;
                long lastTotalRead = 0;
                // read(buffer) goes through this FilterInputStream to the response body and
                // returns -1 at end of stream.
                while ((read = read(buffer)) >= 0) {
                    bos.write(buffer, 0, read);
                    totalRead += read;
                    if (handler != null) {
                        final long current = System.currentTimeMillis();
                        // Reports are throttled to at most one per progressInterval milliseconds,
                        // and the first argument is the number of bytes read since the previous
                        // report. With 4096-byte chunks and a long interval, the first report is
                        // (4096, 4096, length).
                        if (current - start > handler.progressInterval()) {
                            start = current;
                            handler.onProgress(totalRead - lastTotalRead, totalRead, info.length);
                            // 暂停时等待恢复
                            while (handler.getStatus() == ProgressListener.ProType.WAIT) {
                                Thread.sleep(100);
                                handler.onProgress(totalRead, totalRead, NBYTES);
                            }
                            // STOP is only checked at report time, so a stop takes effect at the
                            // next throttled report. The InterruptedException escapes the
                            // IOException handler, and the finally block still closes both streams
                            // and aborts the request.
                            if (handler.getStatus() == ProgressListener.ProType.STOP) {
                                throw new InterruptedException("handler stop");
                            }
                            lastTotalRead = totalRead;
                        }
                    }
                }

                // Enforced only when the length is known. With Content-Length 10000 and 9000 bytes
                // copied, this throws a partial-file exception carrying 9000; with no length, any
                // amount is accepted.
                if (NBYTES >= 0 && totalRead < NBYTES) {
                    throw new MelridexPartialFileException(totalRead);
                }

                // The buffered wrapper is flushed before the raw stream, so no buffered bytes are
                // left behind.
                bos.flush();
                out.flush();
                try {
                    // For file outputs the data is also forced to the device with sync. A
                    // SyncFailedException from that step is ignored, and the copy still counts as
                    // complete.
                    if (out instanceof FileOutputStream) {
                        ((FileOutputStream) out).getFD().sync();
                    }
                } catch (SyncFailedException e) {
                    // can safely ignore
                }
            } catch (IOException ex) {
                // I/O failures are split by message: one starting with "No space" is reported as
                // full local storage, and anything else as a partial file with the byte count
                // reached so far.
                String msg = ex.getMessage();
                if (msg != null && msg.startsWith("No space")) {
                    throw new MelridexLocalStorageFullException();
                } else {
                    throw new MelridexPartialFileException(totalRead);
                }
            } finally {
                // Close errors are swallowed so they cannot replace the exception, if any, that
                // ended the copy.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) { /* */
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) { /* */
                    }
                }

                try {
                    // Calls this stream's close, which aborts the request, so the connection is
                    // released on both success and failure.
                    close();
                } catch (IOException e) { /* */
                }
            }
        }
    }

    /**
     * 下载文件(断点式下载)，close时中止请求
     *
     */
    public static class MelridexInputStreamRange extends FilterInputStream {
        /**
         * Same abort-on-close arrangement as MelridexInputStream, but the copy writes into a
         * chosen region of a local file instead of an output stream.
         */
        private final HttpUriRequest request;
        private final MelridexFileInfo info;

        /**
         * Built the same way as MelridexInputStream: a null body is rejected, the content is
         * fetched and assigned to the protected in field, and the headers are captured in a
         * MelridexFileInfo.
         */
        public MelridexInputStreamRange(HttpUriRequest request, HttpResponse response)
                throws MelridexException {
            super(null);

            HttpEntity entity = response.getEntity();
            if (entity == null) {
                throw new MelridexException("Didn't get entity from HttpResponse");
            }

            InputStream temp = null;
            try {
                temp = entity.getContent();
            } catch (IOException e) {
                throw new MelridexIOException(e);
            }
            this.in = temp;

            this.request = request;
            this.info = new MelridexFileInfo(response);
        }

        /**
         * 关闭流
         */
        @Override
        public void close() throws IOException {
            request.abort();
        }

        /**
         * 获取文件的内容的元数据
         */
        public MelridexFileInfo getFileInfo() {
            return info;
        }

        /**
         * 将流内容通过内存映射写入本地文件的指定区间
         */
        public void copyStreamToOutput(File saveFile, long start, long end, ProgressListener handler)
                throws MelridexIOException, MelridexPartialFileException,
                MelridexLocalStorageFullException, InterruptedException {
            // For a ranged reply this is the length of the returned slice, not of the whole file.
            final long NBYTES = info.getContentLength();
            // The range is inclusive at both ends: start 100 and end 199 give 100 bytes.
            final long fSize = end - start + 1;
            // The mapped region is the smaller of the requested slice and the announced body. A
            // server that returns fewer bytes than asked therefore does not leave a longer region
            // to fill.
            final long saveFileSize = Math.min(fSize, NBYTES);
            FileChannel fc = null;
            int totalRead = 0;
            try {
                // Opened in rwd mode, which asks for every content update to be written
                // synchronously. The random access file is used only through its channel, which is
                // closed in finally.
                fc = new RandomAccessFile(saveFile, "rwd").getChannel();
                // Maps exactly the target region, starting at byte start of the file, so separate
                // calls can fill different ranges of one file without touching each other.
                MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_WRITE, start, saveFileSize);
                final byte[] buffer = new byte[4096];
                int read;

                long timestamp = 0;
                int lastTotalRead = 0;
                // Reads straight from the response body in 4096-byte chunks.
                while ((read = read(buffer, 0, 4096)) >= 0) {
                    // Stops copying once the mapped region has been filled, even if the server
                    // keeps sending; bytes past the region are never written.
                    if (totalRead < saveFileSize) {
                        mbb.put(buffer, 0, read);
                    } else {
                        break;
                    }

                    totalRead += read;
                    if (handler != null) {
                        final long current = System.currentTimeMillis();
                        // Progress is throttled as in the stream copy, and timestamp starts at 0
                        // so the first chunk is always reported. The totals here count only bytes
                        // of this range.
                        if (current - timestamp > handler.progressInterval()) {
                            handler.onProgress(totalRead - lastTotalRead, totalRead, NBYTES);
                            // 暂停时等待恢复
                            while (handler.getStatus() == ProgressListener.ProType.WAIT) {
                                Thread.sleep(100);
                                handler.onProgress(totalRead, totalRead, NBYTES);
                            }

                            if (handler.getStatus() == ProgressListener.ProType.STOP) {
                                throw new InterruptedException("handler stop");
                            }

                            lastTotalRead = totalRead;
                            timestamp = current;
                        }
                    }
                }

                // With a known length, fewer bytes than the mapped region means the slice was cut
                // short; it is reported as partial with the count reached.
                if (NBYTES >= 0 && totalRead < saveFileSize) {
                    throw new MelridexPartialFileException(totalRead);
                }

            } catch (IOException ex) {
                // I/O failures are classified as in the stream copy: "No space" means full
                // storage, and anything else means partial.
                String msg = ex.getMessage();
                if (msg != null && msg.startsWith("No space")) {
                    throw new MelridexLocalStorageFullException();
                } else {
                    throw new MelridexPartialFileException(totalRead);
                }
            } finally {
                // The channel is closed whatever happened, and close then aborts the request so
                // the connection is released.
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (IOException e) { /* */
                    }
                }

                try {
                    close();
                } catch (IOException e) { /* */
                }
            }
        }
    }

    /**
     * 下载文件(流式下载)返回的文件相关的信息容器
     */
    public static final class MelridexFileInfo {
        /**
         * These defaults mean unknown: null type and charset, and length -1.
         */
        private String mimeType = null;
        private long length = -1;
        private String charset = null;

        /**
         * Private, so instances come only from the download streams. Content-Type is split on
         * semicolons: "text/plain; charset=UTF-8" gives mimeType "text/plain" and charset "UTF-8".
         * Only the second segment is examined for a charset, and a segment without '=' leaves
         * charset null.
         */
        private MelridexFileInfo(HttpResponse response) {
            // The entity's own content length, which is negative when the server sent no
            // Content-Length.
            this.length = response.getEntity().getContentLength();
            Header contentType = response.getFirstHeader("Content-Type");
            if (contentType != null) {
                String ct = contentType.getValue();
                if (ct != null) {
                    String[] ctItems = ct.split(";");
                    if (ctItems.length > 0) {
                        this.mimeType = ctItems[0].trim();
                    }
                    if (ctItems.length > 1) {
                        String[] temp = ctItems[1].split("=");
                        if (temp.length > 1) {
                            this.charset = temp[1].trim();
                        }
                    }
                }
            }
        }

        /**
         * 获取文档的MIME类型。如果服务器没有提供，回复null。
         */
        public final String getMimeType() {
            return mimeType;
        }

        /**
         * 获取Content-Length，如果不可用，则为-1。
         */
        public final long getContentLength() {
            return length;
        }

        /**
         * 如果提供的话，HTTP实体编码内容。如果没有，则回复null。
         */
        public final String getCharset() {
            return charset;
        }
    }

    /**
     * API请求服务器返回的HttpUriRequest和HttpResponse的容器
     */
    public static final class RequestAndResponse {
        /**
         * The request is kept next to its response so the stream wrapper built from them can abort
         * the exchange on close.
         */
        public final HttpUriRequest request;
        public final HttpResponse response;

        protected RequestAndResponse(HttpUriRequest request, HttpResponse response) {
            this.request = request;
            this.response = response;
        }
    }

    /**
     * 文件分享的url地址容器
     */
    public static class MelridexLink {

        /**
         * Share or media address, already rewritten to plain http when the caller asked for no
         * TLS.
         */
        public final String url;

        /**
         * 分享的地址过期时间
         */
        public final Date expires;

        /** 密码 */
        public final String password;

        private MelridexLink(String url, boolean isHttps) {
            if (!isHttps && url.startsWith("https://")) {
                this.url = url.replaceFirst("https://", "http://").replaceFirst(":443/", "/");
            } else {
                this.url = url;
            }
            this.expires = null;
            this.password = null;
        }

        /**
         * Map form that keeps the server's url exactly as sent.
         */
        private MelridexLink(Map<String, Object> storage) {
            this(storage, true);
        }

        private MelridexLink(Map<String, Object> storage, boolean isHttps) {
            String tempUrl = (String) storage.get("url");
            String tempExpires = (String) storage.get("expires");
            String password = (String)storage.get("password");
            // expires is parsed only when present, so a link without an expiry keeps null.
            if (tempExpires != null) {
                this.expires = RESTUtility.parseDate(tempExpires);
            } else {
                this.expires = null;
            }
            if (password != null) {
                this.password = password;
            } else {
                this.password = null;
            }
            // Same https-to-http rewrite as the string constructor, applied to the reply's url.
            if (!isHttps && tempUrl.startsWith("https://")) {
                this.url = tempUrl.replaceFirst("https://", "http://").replaceFirst(":443/", "/");
            } else {
                this.url = tempUrl;
            }
        }
    }

    /**
     * 缩略图尺寸参数
     */
    public enum ThumbSize {
        /**
         * Each constant carries the token that toAPISize returns and that the thumbnail calls send
         * as the size parameter.
         */
        ICON_32x32("small"),
        ICON_64x64("medium"),
        ICON_128x128("large"),
        ICON_256x256("large@2x"),
        ICON_640x480("l"),
        ICON_960x640("ml"),
        ICON_1024x768("xl"),
        BESTFIT_320x240("320x240_bestfit"),
        BESTFIT_480x320("480x320_bestfit"),
        BESTFIT_640x480("640x480_bestfit"),
        BESTFIT_960x640("960x640_bestfit"),
        BESTFIT_1024x768("1024x768_bestfit");

        private String size;

        private ThumbSize(String size) {
            this.size = size;
        }

        public final String toAPISize() {
            return size;
        }
    }

    /**
     * 缩略图格式参数
     */
    public enum ThumbFormat {
        /** 生成png格式缩略图 */
        PNG,

        /** 生成jpeg格式缩略图 */
        JPEG
    }

    /**
     * 获取当前用户使用的服务器地址
     *
     * <pre>
     * HTTP说明：
     * <li>method: GET</li>
     * <li>path: /services_culster</li>
     * </pre>
     *
     * @return {@link Services}
     * @throws MelridexException
     */
    public Services serviceCluster() throws MelridexException {
        // Always asks the session's entry server and never getAPIServer, because getAPIServer
        // itself calls this method to fill the cluster cache. No linked-session check is made
        // here.
        String server = session.getAPIEntryServer();
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(
                RESTUtility.RequestMethod.GET, server, "/services_culster", VERSION, null, session);
        // The reply map is wrapped in Services, whose services list getAPIServer then hands to the
        // cache.
        return new Services(storage);
    }

    /**
     * 下载云端文件的指定区间到本地文件(支持断点)
     *
     * @param path
     *            文件路径
     * @param rev
     *            版本号
     * @param start
     *            下载的起始位置
     * @param end
     *            下载的结束位置
     * @param saveFile
     *            保存到本地的文件
     * @throws MelridexException
     */
    public MelridexFileInfo getFile(String path, String rev, long start, long end, File saveFile,
                                   ProgressListener handler) throws MelridexException, InterruptedException {
        // Opens a ranged GET for bytes start through end and writes them into the matching region
        // of saveFile. The copy aborts the request whatever the outcome, so the returned info
        // comes from an already closed stream.
        MelridexInputStreamRange is = getFileStreamRange(path, rev, start, end);
        is.copyStreamToOutput(saveFile, start, end, handler);
        return is.getFileInfo();
    }

    /**
     * 下载云端文件到输出流(不支持断点)
     *
     * @param path
     *            文件路径
     * @param rev
     *            版本号
     * @param out
     *            保存到流
     * @throws MelridexException
     */
    public MelridexFileInfo getFile(String path, String rev, OutputStream out,
                                   ProgressListener handler) throws MelridexException, InterruptedException {
        // Streams the whole file into out. copyStreamToOutput closes out and aborts the request
        // when it ends, so out must not be reused afterwards.
        MelridexInputStream is = getFileStream(path, rev);
        is.copyStreamToOutput(out, handler);
        return is.getFileInfo();
    }

    /**
     * 下载云端文件实体
     *
     * <pre>
     * HTTP说明：
     * <li>method: GET</li>
     * <li>path: /files/{accessType}/{path}?locale={locale}</li>
     * </pre>
     *
     * @param path
     *            文件路径
     * @param rev
     *            文件版本号
     * @return 文件流
     * @throws MelridexException
     */
    public MelridexInputStream getFileStream(String path, String rev) throws MelridexException {
        // After the link check, the path gets a leading slash if it has none and is appended to
        // /files/ and the access type; locale and rev go in the query.
        assertAuthenticated();

        if (!path.startsWith("/")) {
            path = new StringBuilder("/").append(path).toString();
        }

        // Because a missing slash is added first, "docs/a.txt" and "/docs/a.txt" both yield
        // .../files/{accessType}/docs/a.txt.
        String apiPath = "/files/" + session.getAccessType() + path;
        String fullUrl = RESTUtility.buildURL(getAPIServer(), VERSION, apiPath, new String[]{
                "locale", session.getLocale().toString(), "rev", rev,
        }, session);

        // Built as a raw HttpGet instead of going through RESTUtility.request, because the body
        // must stay unread so the returned stream can consume it.
        HttpGet req = new HttpGet(fullUrl);
        session.sign(req);

        // The response body is left open. The returned MelridexInputStream owns it and must be
        // copied or closed to release the connection.
        HttpResponse response = RESTUtility.execute(session, req);
        return new MelridexInputStream(req, response);
    }

    public Long getFileLength(String path, String rev) throws MelridexException{
        // Sends the same GET as getFileStream, reads only the content length of the reply, and
        // aborts so the body is never downloaded.
        assertAuthenticated();

        if (!path.startsWith("/")) {
            path = new StringBuilder("/").append(path).toString();
        }

        String apiPath = "/files/" + session.getAccessType() + path;
        String fullUrl = RESTUtility.buildURL(getAPIServer(), VERSION, apiPath, new String[]{
                "locale", session.getLocale().toString(), "rev", rev,
        }, session);

        HttpGet req = new HttpGet(fullUrl);
        session.sign(req);

        HttpResponse response = RESTUtility.execute(session, req);
        HttpEntity entity = response.getEntity();

        if (entity == null) {
            throw new MelridexException("Didn't get entity from HttpResponse");
        }

        // Negative when the server omits Content-Length; the value is boxed into the Long result
        // unchanged.
        long length = entity.getContentLength();
        // The abort releases the connection without reading the body.
        req.abort();
        return length;
    }

    /**
     * 下载云端文件实体(支持断点)
     *
     * <pre>
     * HTTP说明：
     * <li>method: GET</li>
     * <li>path: /files/{accessType}/{path}?locale={locale}</li>
     * <li>请求头 Range: bytes={start}-{end}</li>
     * </pre>
     *
     * @param path
     *            文件路径
     * @param rev
     *            文件版本号
     * @param start
     *            下载文件的起始点
     * @param end
     *            下载文件的结束点
     * @return 文件流
     * @throws MelridexException
     */
    public MelridexInputStreamRange getFileStreamRange(String path, String rev, long start, long end)
            throws MelridexException {
        // Builds the same URL as getFileStream and adds an inclusive Range header.
        assertAuthenticated();

        if (!path.startsWith("/")) {
            path = new StringBuilder("/").append(path).toString();
        }

        String apiPath = "/files/" + session.getAccessType() + path;
        String fullUrl = RESTUtility.buildURL(getAPIServer(), VERSION, apiPath, new String[]{
                "locale", session.getLocale().toString(), "rev", rev,
        }, session);

        final HttpGet req = new HttpGet(fullUrl);
        // HTTP ranges are inclusive: start 0 and end 1023 produce "bytes=0-1023", a 1024-byte
        // slice, which matches end - start + 1 in MelridexInputStreamRange.
        req.addHeader("Range", "bytes=" + start + '-' + end);
        session.sign(req);

        HttpResponse response = RESTUtility.execute(session, req);
        return new MelridexInputStreamRange(req, response);
    }

    /**
     * 上传缩略图到服务器
     *
     * @param is
     *            缩略图文件流
     * @param length
     *            缩略图文件大小
     * @param path
     *            原文件的hash
     * @param latitude
     *            纬度
     * @param longitude
     *            经度
     * @return
     * @throws MelridexException
     * @throws UnsupportedEncodingException
     */
    public Entry postThumbnail(InputStream is, long length, String path, String latitude,
                               String longitude) throws MelridexException,
            UnsupportedEncodingException {
        // Builds the multipart thumbnail POST and sends it at once through UploadRequest.upload.
        // That method accepts status 200 or 449 and otherwise throws MelridexServerException.
        return postThumbnailRequest(is, length, path, latitude, longitude).upload();
    }

    /* 短信备份 */
    public Entry smsBackup(InputStream is, long length) throws MelridexException {
        // Uploads the stream as a multipart file and returns the reply as an Entry; the stream is
        // not closed here.
        return postSmsRequest(is, length).upload();
    }

    private UploadRequest postSmsRequest(InputStream is, final long length)
            throws MelridexException {

        // The backup goes to the fixed /sms_backup path, and no extra query parameters are passed
        // to buildURL.
        assertAuthenticated();
        String apiPath = "/sms_backup";
        String fullUrl = RESTUtility.buildURL(getAPIServer(), VERSION, apiPath, null, session);

        HttpPost req = new HttpPost(fullUrl);

        session.sign(req);
        // The anonymous body reports the caller's length for this part and sends the data under
        // the fixed file name sms_backup.xml.
        InputStreamBody cb = new InputStreamBody(is, "sms_backup.xml") {
            @Override
            public long getContentLength() {
                return length;
            }
        };
        MultipartEntity mpe = new MultipartEntity();

        // The form field is named file. The request is returned unsent, and smsBackup then calls
        // upload on it.
        mpe.addPart("file", cb);
        req.setEntity(mpe);

        return new UploadRequest(req, session);
    }

    /**
     * 在POST请求的基础上封装文件流的上传
     *
     * <pre>
     * HTTP说明：
     * <li>method: POST</li>
     * <li>path: /files_put/{accessType}/{path}?hash={hash}&size={size}&offset={offset}&overwrite={overwrite}&parent_rev={parent_rev}&locale={locale}</li>
     * </pre>
     *
     * @param path
     *            上传文件的服务器位置
     * @param is
     *            需要上传的文件流
     * @param hash
     *            文件的校验子
     * @param length
     *            文件大小
     * @param offset
     *            当前待上传的文件起点位置
     * @param overwrite
     *            是否覆盖
     * @param parentRev
     *            上个版本的修订号
     */
    public Entry postFile(String path, InputStream is, String hash, long length, long offset,
                          boolean overwrite, String parentRev, ProgressListener listener)
            throws MelridexException, UnsupportedEncodingException {
        // Builds the /files_put request and sends it at once; postFileRequest explains how a
        // nonzero offset is handled.
        return postFileRequest(path, is, hash, length, offset, overwrite, parentRev, listener)
                .upload();
    }

    /**
     * Here length is the size of this upload's file part and size is that of the whole file; both
     * are passed on to postMultipartRequest.
     */
    public Entry postMultipartFile(String path, InputStream is, long length, String hash, long size, long offset,
                                   boolean overwrite, String parentRev, ProgressListener listener)
            throws MelridexException {
        return postMultipartRequest(path, is, length, hash, size, offset, overwrite, parentRev, listener)
                .upload();
    }

    /**
     * 以文件的校验子上传文件（不带文件内容）
     *
     * <pre>
     * HTTP说明：
     * <li>method: POST</li>
     * <li>path: /files_sec/{accessType}/{path}?hash={hash}&overwrite=true&parent_rev={parent_rev}&locale={locale}</li>
     * </pre>
     *
     * @param path
     *            上传文件的服务器位置
     * @param hash
     *            文件的校验子
     * @param parentRev
     *            上个版本的修订号
     */
    public Entry putFileSec(String path, String hash, String parentRev) throws MelridexException {
        // Always sends overwrite=true. No file body is attached, only the hash and parent revision
        // in the query.
        return putFileSecRequest(path, hash, true, parentRev).upload();
    }

    /**
     * 上传联系人头像
     *
     * @param id
     *            联系人Id
     * @param is
     *            联系人头像字节流
     * @param length
     *            文件流的全部长度
     * @param listener
     *            进度监听{@link ProgressListener}
     * @throws MelridexException
     */
    public Contact putContactPhoto(int id, InputStream is, long length, ProgressListener listener)
            throws MelridexException {
        // putContactP builds and signs the POST carrying the raw photo bytes, which is then
        // executed directly with the upload timeout.
        HttpPost req = putContactP(id, is, length, listener);
        HttpResponse response;
        try {
            response = RESTUtility.execute(session, req, UPLOAD_SO_TIMEOUT_MS);
        } catch (MelridexIOException ex) {
            // An I/O failure on a request that has already been aborted is reported as a partial
            // upload with -1 bytes; any other I/O failure is rethrown as is.
            if (req.isAborted()) {
                throw new MelridexPartialFileException(-1);
            }
            throw ex;
        }
        // The reply is parsed as a JSON object and wrapped in a Contact.
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.parseAsJSON(response);
        return new Contact(storage);
    }

    /**
     * 断点续传接口
     * @param size 文件大小
     * @param start 传输开始位置
     * @param end 传输结束位置
     * @param blockLength 分块大小
     * @param hash 文件内容的摘要
     * @param listener 传输进度监听
     */
    private Entry putFileResume(String path, InputStream is, long size, long start, long end,
                                boolean overwrite, boolean sendNoData, long blockLength, String parentRev, String hash,
                                ProgressListener listener) throws MelridexException {
        // Rejects a null or empty path before the session is checked.
        if (path == null || path.equals("")) {
            throw new IllegalArgumentException("path is null or empty.");
        }

        assertAuthenticated();

        if (!path.startsWith("/")) {
            path = new StringBuilder("/").append(path).toString();
        }

        String apiPath = "/files_put/" + session.getAccessType() + path;
        // A null parent revision is sent as an empty string, so the query keeps the parent_rev
        // key.
        String s = parentRev;
        if (parentRev == null) {
            s = "";
        }
        String cr;
        if (sendNoData) {
            cr = "bytes */" + String.valueOf(size);
        } else {
            cr = "bytes ";
            cr = cr + String.valueOf(start) + "-" + String.valueOf(end);
            cr = cr + "/" + String.valueOf(size);
        }
        // The same values travel both as query parameters here and as real headers added after the
        // request is built.
        String[] params = new String[]{"overwrite", String.valueOf(overwrite),
                "parent_rev", s, "locale", session.getLocale().toString(),
                "X-Content-Length", String.valueOf(size),
                "X-Block-Length", String.valueOf(blockLength),
                "Content-Range", cr,
                "If-Match", hash,
                "Connection", "close"};
        String fullUrl = RESTUtility.buildURL(getAPIServer(), VERSION, apiPath, params, session);
        // The body, if any, is end - start + 1 bytes read from the stream's current position.
        HttpPost req = putFileResumeRequest(fullUrl, is, start, end,
                overwrite, sendNoData, s, hash, listener);

        req.addHeader("X-Content-Length",
                String.valueOf(size));
        req.addHeader("X-Block-Length",
                String.valueOf(blockLength));
        req.addHeader("Content-Range", cr);
        req.addHeader("If-Match", hash);
        req.addHeader("Connection", "close");
        HttpResponse response;
        try {
            // A timeout of -1 is passed here instead of the fixed upload timeout used by the other
            // upload paths.
            response = RESTUtility.execute(session, req, -1);
        } catch (MelridexIOException ex) {
            if (req.isAborted()) {
                throw new MelridexPartialFileException(-1);
            }
            throw ex;
        }

        Entry fileInfo = new Entry();

        // There are three outcomes. 200 means the upload finished, and the JSON reply becomes the
        // Entry. 308 means the server wants more, and its headers are copied into an Entry with
        // success false. Any other code aborts and throws.
        if (response.getStatusLine().getStatusCode() != 200) {
            if (response.getStatusLine().getStatusCode() == 308) {
                // Header names are compared ignoring case. X-Block-Length gives the block size,
                // ETag the hash and X-Description the description; other headers are skipped.
                for (Header header : response.getAllHeaders()) {
                    if (header.getName().equalsIgnoreCase(
                            "X-Block-Length")) {
                        // Long.valueOf parses in base 10 here, unlike the hexadecimal parse used
                        // for JSON string values.
                        fileInfo.blockLength = Long.valueOf(header
                                .getValue());
                    } else if (header.getName()
                            .equalsIgnoreCase("ETag")) {
                        fileInfo.hash = header.getValue();
                    } else if (header.getName().equalsIgnoreCase(
                            "X-Description")) {
                        fileInfo.description = header.getValue();
                    }
                }
                // success is the flag a caller checks to tell an unfinished transfer from a
                // completed one.
                fileInfo.success = false;

                // No body is read for a 308, so the request is aborted to free the connection.
                if (!req.isAborted()) {
                    req.abort();
                }

            } else {
                if (!req.isAborted()) {
                    req.abort();
                }

                throw new MelridexServerException(response);
            }
        } else {
            Map<String, Object> storage = (Map<String, Object>) RESTUtility
                    .parseAsJSON(response);
            fileInfo = new Entry(storage);
        }

        return fileInfo;
    }

    /**
     * 上传图片缩略图
     * <pre>
     * HTTP说明：
     * <li>method: POST</li>
     * <li>path: /thumbnailup</li>
     * <li>以multipart/form-data 编码上传文件，参数如下</li>
     * <li>1.file:缩略图文件</li>
     * <li>2.hash:原文件的hash</li>
     * <li>3.latitude、longitude:纬度、经度（可选）</li>
     * </pre>
     *
     * @param length
     *            图像全长
     * @return
     * @throws MelridexException
     */
    private UploadRequest postThumbnailRequest(InputStream is, final long length,
                                               final String fullPath, String latitude, String longitude)
            throws MelridexException {
        // The hash argument is named fullPath here. It serves both as the file part's name and as
        // the hash form field.
        if (fullPath == null || fullPath.equals("")) {
            throw new IllegalArgumentException("hash is null or empty.");
        }

        assertAuthenticated();
        String apiPath = "/thumbnailup";
        String fullUrl = RESTUtility.buildURL(getAPIServer(), VERSION, apiPath, null, session);

        HttpPost req = new HttpPost(fullUrl);

        session.sign(req);
        // The part reports the caller's length so the multipart body can state its size.
        InputStreamBody cb = new InputStreamBody(is, fullPath) {
            @Override
            public long getContentLength() {
                return length;
            }
        };

        MultipartEntity mpe = new MultipartEntity();

        mpe.addPart("file", cb);
        // StringBody can throw UnsupportedEncodingException, which is rewrapped as
        // MelridexUnsupportedEncoding.
        try {
            mpe.addPart("hash", new StringBody(fullPath));
            // The coordinates are optional parts, added only when given.
            if (latitude != null) {
                mpe.addPart("latitude", new StringBody(latitude));
            }
            if (longitude != null) {
                mpe.addPart("longitude", new StringBody(longitude));
            }

        } catch (UnsupportedEncodingException ex) {
            throw new MelridexUnsupportedEncoding(ex);
        }
        req.setEntity(mpe);

        return new UploadRequest(req, session);
    }

    /**
     * {@link #postFile} 接口文件上传API
     *
     * @param path
     *            上传文件的服务器位置
     * @param is
     *            需要上传的文件(文件流的表现)
     * @param hash
     *            文件的校验子
     * @param length
     *            文件大小
     * @param offset
     *            当前待上传的文件起点位置
     * @param overwrite
     *            是否覆盖
     * @param parentRev
     *            上个版本的修订号
     * @param listener
     *            进度监听{@link ProgressListener}
     */
    private UploadRequest postFileRequest(String path, InputStream is, String hash, final long length,
                                          long offset, boolean overwrite, String parentRev, ProgressListener listener)
            throws MelridexException {
        // The target is /files_put/{accessType}{path}, with hash, size, offset, overwrite,
        // parent_rev and locale in the query.
        if (path == null || path.equals("")) {
            throw new IllegalArgumentException("path is null or empty.");
        }

        assertAuthenticated();

        if (!path.startsWith("/")) {
            path = new StringBuilder("/").append(path).toString();
        }

        String apiPath = "/files_put/" + session.getAccessType() + path;
        String s = parentRev;
        if (parentRev == null) {
            s = "";
        }
        // size carries the full file length, and offset tells the server where this body starts.
        String[] params = new String[]{"hash", hash, "size", String.valueOf(length), "offset", String.valueOf(offset),
                "overwrite", String.valueOf(overwrite),
                "parent_rev", s, "locale", session.getLocale().toString()};
        String fullUrl = RESTUtility.buildURL(getAPIServer(), VERSION, apiPath, params, session);

        HttpPost req = new HttpPost(fullUrl);

        session.sign(req);
        HttpEntity ent;
        // When offset is above 0, the stream is advanced past the part already sent and the rest
        // is copied into memory, so the body is what remains: length 10000 and offset 4000 give a
        // 6000-byte body. When offset is 0, the stream itself is the body.
        if (offset > 0) {
            // 跳过已上传部分，将剩余内容读入内存后上传
            final byte[] buff = new byte[8192];
            // The buffer's initial size comes from length cast to int, so this path keeps the
            // whole remainder in memory.
            ByteArrayOutputStream os = new ByteArrayOutputStream((int) length);
            try {
                is.skip(offset);
                int len = 0;
                while ((len = is.read(buff, 0, 8192)) != -1) {
                    os.write(buff, 0, len);
                    os.flush();
                }
                // The body length is taken from the bytes actually read, not computed as length -
                // offset.
                ent = new InputStreamEntity(new ByteArrayInputStream(os.toByteArray()), os.size());
            } catch (IOException ex) {
                throw new MelridexIOException(ex);
            } finally {
                try {
                    os.close();
                } catch (IOException e) {
                    throw new MelridexIOException(e);
                }
            }
        } else {
            ent = new InputStreamEntity(is, length);
        }

        // Both branches build an InputStreamEntity, so this cast holds. The body is sent with a
        // fixed length and the octet-stream content type.
        InputStreamEntity tmp = (InputStreamEntity) ent;
        tmp.setContentType("application/octet-stream");
        tmp.setChunked(false);

        // A listener wraps the body in MelridexHttpEntity, whose counter starts at offset, so the
        // progress totals include bytes sent in earlier attempts.
        if (listener != null) {
            req.setEntity(new MelridexHttpEntity(ent, offset, listener));
        } else {
            req.setEntity(ent);
        }

        // Returned unsent; postFile calls upload on it.
        return new UploadRequest(req, session);
    }

    private UploadRequest postMultipartRequest(String path, InputStream is, final long length, String hash, long size,
                                               long offset, boolean overwrite, String parentRev, ProgressListener listener)
            throws MelridexException {
        // Path handling matches postFileRequest, but hash, size and offset go into the multipart
        // body instead of the query.
        if (path == null || path.equals("")) {
            throw new IllegalArgumentException("path is null or empty.");
        }

        assertAuthenticated();

        if (!path.startsWith("/")) {
            path = new StringBuilder("/").append(path).toString();
        }

        String apiPath = "/files_put/" + session.getAccessType() + path;
        String s = parentRev;
        if (parentRev == null) {
            s = "";
        }
        String[] params = new String[]{"overwrite", String.valueOf(overwrite),
                "parent_rev", s, "locale", session.getLocale().toString()};
        String fullUrl = RESTUtility.buildURL(getAPIServer(), VERSION, apiPath, params, session);
        HttpPost req = new HttpPost(fullUrl);

        session.sign(req);
        // The file part is named after the hash and reports length as its size.
        InputStreamBody cb = new InputStreamBody(is, hash) {
            @Override
            public long getContentLength() {
                return length;
            }
        };

        MultipartEntity mpe = new MultipartEntity();

        mpe.addPart("file", cb);
        try {
            mpe.addPart("hash", new StringBody(hash));
            mpe.addPart("size", new StringBody(String.valueOf(size)));
            mpe.addPart("offset", new StringBody(String.valueOf(offset)));

        } catch (UnsupportedEncodingException ex) {
            throw new MelridexUnsupportedEncoding(ex);
        }

        // Progress starts counting at offset, as in postFileRequest. Here, though, the stream is
        // not advanced, so the caller must pass a stream that already holds only the remaining
        // bytes.
        if (listener != null) {
            req.setEntity(new MelridexHttpEntity(mpe, offset, listener));
        } else {
            req.setEntity(mpe);
        }

        return new UploadRequest(req, session);
    }

    private UploadRequest putFileSecRequest(String path, String hash, boolean overwrite,
                                            String parentRev) throws MelridexException {
        // Path rules match postFileRequest. The request targets /files_sec and carries no entity,
        // so only the hash, overwrite flag, parent revision and locale reach the server.
        if (path == null || path.equals("")) {
            throw new IllegalArgumentException("path is null or empty.");
        }

        assertAuthenticated();

        if (!path.startsWith("/")) {
            path = new StringBuilder("/").append(path).toString();
        }

        String apiPath = "/files_sec/" + session.getAccessType() + path;
        String s = parentRev;
        if (parentRev == null) {
            s = "";
        }
        String[] params = new String[]{"hash", hash,
                "overwrite", String.valueOf(overwrite),
                "parent_rev", s, "locale", session.getLocale().toString()};
        String fullUrl = RESTUtility.buildURL(getAPIServer(), VERSION, apiPath, params, session);

        HttpPost req = new HttpPost(fullUrl);

        session.sign(req);
        return new UploadRequest(req, session);
    }

    /**
     * 断点续传请求，sendNoData为true时不带实体
     *
     * @param start 传输开始位置
     * @param end 传输结束位置
     * @param hash 文件内容的摘要
     * @param listener 传输进度监听
     */
    private HttpPost putFileResumeRequest(String fullUrl, InputStream is,
                                          long start, long end, boolean overwrite, boolean sendNoData, String parentRev,
                                          String hash, ProgressListener listener) throws MelridexException {
        // Signs the request before a body is attached. With sendNoData it is returned without a
        // body, as the status query described in putFileResume.
        HttpPost req = new HttpPost(fullUrl);

        session.sign(req);
        if (sendNoData) {
            return req;
        }

        // Fixed-length body of end - start + 1 bytes: start 0 and end 1023 send 1024 bytes.
        HttpEntity ent = new InputStreamEntity(is, end - start + 1);
        InputStreamEntity tmp = (InputStreamEntity) ent;
        tmp.setContentEncoding("application/octet-stream");
        tmp.setChunked(false);

        // Progress counting starts at start, so totals are measured against the whole file.
        if (listener != null) {
            req.setEntity(new MelridexHttpEntity(ent, start, listener));
        } else {
            req.setEntity(ent);
        }

        return req;
    }

    /**
     * 获取缩略图并写入输出流，缩略图大于1M时抛出异常
     *
     * @param path
     *            文件路径
     * @param out
     *            输出流
     * @param size
     *            缩略图尺寸
     * @param format
     *            缩略图格式
     * @return
     * @throws MelridexException
     * @throws InterruptedException
     */
    public MelridexFileInfo getThumbnail(String path, OutputStream out, ThumbSize size,
                                        ThumbFormat format, ProgressListener listener) throws MelridexException, InterruptedException {
        // Opens the thumbnail stream first and checks its announced length before copying
        // anything.
        MelridexInputStream is = getThumbnailStream(path, size, format);
        // The cut-off is 1024 * 1024 = 1048576 bytes. An unknown length of -1 passes the check,
        // and that thumbnail is copied.
        if (is.info.length > 1024 * 1024) {
            try {
                // Closing aborts the request, so the oversized body is not downloaded.
                is.close();
            } catch (IOException e) { /* */
            }
            throw new MelridexIOException("thumbnail too big to save");
        }
        is.copyStreamToOutput(out, listener);
        return is.getFileInfo();
    }

    /**
     * 生成缩略图的地址
     *
     * @param path
     *            文件路径
     * @param rev
     *            文件版本
     * @param size
     *            缩略图尺寸
     * @param format
     *            缩略图格式
     * @return
     */
    public String thumbLink(String path, String rev, ThumbSize size, ThumbFormat format) throws MelridexException {

        // Builds the address only; no request is sent.
        assertAuthenticated();
        // The query carries v for the revision, the size token, the enum name PNG or JPEG as
        // format, and the locale.
        String[] params = new String[]{
                "v", rev,
                "size", size.toAPISize(),
                "format", format.toString(),
                "locale", session.getLocale().toString(),
        };
        String apiPath = "/thumbnails/" + session.getAccessType() + "" + path + "";
        // Uses the session's API server directly, so cluster mode does not affect this address.
        // The path is appended as given, with no leading slash added.
        return RESTUtility.buildURL(session.getAPIServer(), VERSION, apiPath, params, session);
    }

    /**
     * 下载短信备份
     * <pre>
     * GET /sms_download
     * </pre>
     *
     * @return 下载的短信备份文件的元数据
     */
    public MelridexFileInfo getSms(OutputStream out, ProgressListener handler)
            throws MelridexException, InterruptedException {
        // The copy closes out and aborts the request at the end, as in the other stream downloads.
        MelridexInputStream is = getSmsStream();
        is.copyStreamToOutput(out, handler);
        return is.getFileInfo();
    }

    /**
     * 获取短信实体 返回的流包含了流本身和文件信息
     *
     * @return
     * @throws MelridexException
     */
    public MelridexInputStream getSmsStream() throws MelridexException {

        // streamRequest hands back the request with its unread response, so the wrapper can stream
        // the body and abort on close.
        assertAuthenticated();
        String[] params = new String[]{"locale", session.getLocale()
                .toString(),};
        RequestAndResponse requestAndResponse = RESTUtility.streamRequest(
                RESTUtility.RequestMethod.GET, getAPIServer(), "/sms_download", VERSION, params,
                session);
        return new MelridexInputStream(requestAndResponse.request,
                requestAndResponse.response);
    }

    /**
     * 获取缩略图实体
     *
     * @param path
     *            文件路径
     * @param size
     *            缩略图大小，参见{@link ThumbSize}
     * @param format
     *            缩略图格式
     * @return
     * @throws MelridexException
     */
    public MelridexInputStream getThumbnailStream(String path, ThumbSize size, ThumbFormat format)
            throws MelridexException {

        // The path is appended right after the access type with no slash added, so it should begin
        // with a slash.
        assertAuthenticated();

        String apiPath = "/thumbnails/" + session.getAccessType() + path;
        String[] params = new String[]{"size", size.toAPISize(), "format", format.toString(),
                "locale", session.getLocale().toString(),};
        RequestAndResponse requestAndResponse = RESTUtility.streamRequest(RESTUtility.RequestMethod.GET,
                getAPIServer(), apiPath, VERSION, params, session);

        return new MelridexInputStream(requestAndResponse.request, requestAndResponse.response);
    }

    /**
     * 获取文件或目录的元数据
     *
     * <pre>
     * HTTP说明：
     * <li>method: GET</li>
     * <li>path: /metadata/{accessType}/{path}?file_limit={}&hash={}&list={}&rev={}&locale={locale}</li>
     * </pre>
     *
     * @param path
     *            文件或目录路径
     * @param fileLimit
     *            该目录下文件数限制
     * @param hash
     *            当前目录的hash值
     * @param list
     *            是否列出子项
     * @param rev
     *            文件的版本修订号
     * @return
     * @throws MelridexException
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws MelridexException {
        assertAuthenticated();
        // A zero or negative limit falls back to 10000 entries.
        int limit = fileLimit <= 0 ? METADATA_DEFAULT_LIMIT : fileLimit;
        String[] params = new String[]{
                "file_limit", String.valueOf(limit),
                "hash", hash,
                "list", String.valueOf(list),
                "rev", rev,
                "locale", session.getLocale().toString(),};
        String apiPath = "/metadata/" + session.getAccessType() + path;
        // The reply is a single JSON object; child items, when the server lists them, arrive in
        // Entry.contents.
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.GET,
                getAPIServer(), apiPath, VERSION, params, session);
        return new Entry(storage);
    }

    /**
     * 获取某云端文件的修改历史
     *
     * <pre>
     * HTTP说明：
     * <li>method: GET</li>
     * <li>path: /revisions/{accessType}/{path}?rev_limit={}&locale={locale}</li>
     * </pre>
     *
     * @param path
     *            文件或目录路径
     * @param revLimit
     *            返回的历史记录的数量
     * @return {@link List}&lt;{@link Entry}&gt;
     * @throws MelridexException
     */
    public List<Entry> revisions(String path, int revLimit) throws MelridexException {
        assertAuthenticated();
        // A revLimit of 0 or below becomes 1000.
        int limit = revLimit <= 0 ? REVISION_DEFAULT_LIMIT : revLimit;
        String[] params = new String[]{"rev_limit", String.valueOf(limit),
                "locale", session.getLocale().toString(),};
        String apiPath = "/revisions/" + session.getAccessType() + path;
        // The reply is read as a JSON array, and each element becomes one Entry in reply order.
        JSONArray files = (JSONArray) RESTUtility.request(RESTUtility.RequestMethod.GET, getAPIServer(),
                apiPath, VERSION, params, session);
        List<Entry> entries = new LinkedList<Entry>();
        for (Object file : files) {
            Entry e = new Entry((Map<String, Object>) file);
            entries.add(e);
        }
        return entries;
    }

    /**
     * 根据文件名搜索选中目录下面的文件或目录
     *
     * <pre>
     * HTTP说明：
     * <li>method: GET</li>
     * <li>path: /search/{accessType}/{path}?query={query}&file_limit={fileLimit}&include_deleted={}&locale={locale}</li>
     * </pre>
     *
     * @param path
     *            文件或目录的路径
     * @param query
     *            搜索的字符串
     * @param fileLimit
     *            要返回的搜索结果数量
     * @return
     *             The matching file metadata list
     * @throws MelridexException
     */
    public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted)
            throws MelridexException {

        assertAuthenticated();
        // A limit of 0 or below becomes 10000.
        int limit = fileLimit <= 0 ? SEARCH_DEFAULT_LIMIT : fileLimit;
        String apiPath = "/search/" + session.getAccessType() + path;
        String[] params = new String[]{
                "query", query,
                "file_limit", String.valueOf(limit),
                "include_deleted", String.valueOf(includeDeleted),
                "locale", session.getLocale().toString(),};

        Object object = RESTUtility.request(RESTUtility.RequestMethod.GET, getAPIServer(), apiPath, VERSION, params,
                session);
        ArrayList<Entry> contents = new ArrayList<>();
        // A reply that is not an array yields an empty list, and array elements that are not maps
        // are skipped.
        if (object instanceof JSONArray) {
            for (Object obj : (JSONArray)object) {
                if (obj instanceof Map) {
                    contents.add(new Entry((Map<String, Object>)obj));
                }
            }
        }
        return contents;
    }

    /**
     *  全文检索云端文件
     * <pre>
     *
     * HTTP说明：
     * <li>method: GET</li>
     * <li>path: /full_search/{accessType}/{path}?query={query}&file_limit={}&include_deleted={}&summary_length={}&locale={locale}</li>
     * </pre>
     *
     * @param path
     *            文件或目录路径
     * @param query
     *            搜索的字符串
     * @param fileLimit
     *            要返回的搜索结果数量
     * @param summaryLength
     *            搜索结果的内容摘要长度，为0时不返回摘要
     * @param includeDeleted
     *            是否搜索被删除的文件
     * @return
     *          搜索到的文件的List
     * @throws MelridexException
     */
    public List<Entry> fullSearch(String path, String query, int fileLimit, int summaryLength, boolean includeDeleted)
            throws MelridexException {

        assertAuthenticated();
        int limit = fileLimit <= 0 ? SEARCH_DEFAULT_LIMIT : fileLimit;
        // Negative summary lengths are sent as 0. Summaries, when returned, fill Entry.summary.
        int sl = summaryLength <= 0 ? 0 : summaryLength;
        String apiPath = "/full_search/" + session.getAccessType() + path;
        String[] params = new String[]{
                "query", query,
                "file_limit", String.valueOf(limit),
                "include_deleted", String.valueOf(includeDeleted),
                "summary_length", String.valueOf(sl),
                "locale", session.getLocale().toString(),};

        Object object = RESTUtility.request(RESTUtility.RequestMethod.GET, getAPIServer(), apiPath, VERSION, params,
                session);
        ArrayList<Entry> contents = new ArrayList<>();
        if (object instanceof JSONArray) {
            for (Object obj : (JSONArray)object) {
                if (obj instanceof Map) {
                    contents.add(new Entry((Map<String, Object>)obj));
                }
            }
        }
        return contents;
    }


    /**
     * 按照文件类型筛选文件
     * <pre>
     * HTTP说明：
     * <li>method: GET</li>
     * <li>path: /filter?type={文件类型}&offset={偏移位置}&limit={限制}&order={排序}&mode={模式}&include_deleted={}</li>
     * </pre>
     *
     * @param type
     *            文件类型
     * @param offset
     *            数据偏移位置
     * @param limit
     *            大小限制
     * @param order 排序方式
     * @param mode 筛选模式
     * @param includeDeleted
     *            是否搜索被删除的文件
     * @return
     *          搜索到的文件的List
     * @throws MelridexException
     */
    public List<Entry> filter(int type, int offset, int limit, int order, int mode, boolean includeDeleted)
            throws MelridexException {
        assertAuthenticated();
        // A limit of 0 or below becomes 10000; type, order and mode are passed through unchanged
        // as decimal text.
        int l = limit <= 0 ? SEARCH_DEFAULT_LIMIT : limit;
        // Unlike search, this address includes no access type or path.
        String apiPath = "/filter";
        String[] params = new String[]{
                "type", String.valueOf(type),
                "offset", String.valueOf(offset),
                "limit", String.valueOf(l),
                "order", String.valueOf(order),
                "mode", String.valueOf(mode),
                "include_deleted", String.valueOf(includeDeleted),
                "locale", session.getLocale().toString(),};
        Object object = RESTUtility.request(RESTUtility.RequestMethod.GET, getAPIServer(), apiPath, VERSION, params,
                session);
        ArrayList<Entry> contents = new ArrayList<>();
        if (object instanceof JSONArray) {
            for (Object obj : (JSONArray)object) {
                if (obj instanceof Map) {
                    contents.add(new Entry((Map<String, Object>)obj));
                }
            }
        }
        return contents;
    }

    /**
     * 移动文件或目录
     */
    public Entry move(String fromPath, String toPath) throws MelridexException {
        assertAuthenticated();
        // root is the session's access type, and the source and target paths travel as parameters
        // rather than in the URL path.
        String[] params = new String[]{"root", session.getAccessType().toString(),
                "from_path", fromPath, "to_path", toPath,
                "locale", session.getLocale().toString()};
        // Returns the entry at its new location as the server reports it.
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), "/fileops/move", VERSION, params, session);
        return new Entry(storage);
    }

    /**
     * 复制文件或目录
     */
    public Entry copy(String fromPath, String toPath) throws MelridexException {
        assertAuthenticated();
        String[] params = new String[]{"root", session.getAccessType().toString(),
                "from_path", fromPath, "to_path", toPath,
                "locale", session.getLocale().toString()};
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), "/fileops/copy", VERSION, params, session);
        return new Entry(storage);
    }

    /**
     * 创建目录
     */
    public Entry createFolder(String path) throws MelridexException {
        assertAuthenticated();
        String[] params = new String[]{"root", session.getAccessType().toString(), "path", path,
                "locale", session.getLocale().toString()};
        // The created folder comes back as an Entry.
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), "/fileops/create_folder", VERSION, params, session);
        return new Entry(storage);
    }

    /**
     * 删除文件或目录
     */
    public void delete(String path) throws MelridexException {
        assertAuthenticated();
        String[] params = new String[]{"root", session.getAccessType().toString(), "path", path,
                "locale", session.getLocale().toString()};
        // The reply is discarded; failures surface only as exceptions from RESTUtility.request.
        RESTUtility.request(RESTUtility.RequestMethod.POST, getAPIServer(), "/fileops/delete", VERSION, params,
                session);
    }

    /**
     * 将文件恢复到指定版本
     */
    public Entry restore(String path, String rev) throws MelridexException {
        assertAuthenticated();
        // Unlike the fileops calls, this one uses GET, with the path in the URL and the revision
        // as rev.
        String[] params = new String[]{"rev", rev, "locale", session.getLocale().toString()};
        String apiPath = "/restore/" + session.getAccessType() + path;
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.GET,
                getAPIServer(), apiPath, VERSION, params, session);
        return new Entry(storage);
    }

    /**
     * 获取文件的媒体地址
     *
     * @param ssl
     *            为false时将https地址转为http地址
     */
    public MelridexLink media(String path, boolean ssl) throws MelridexException {
        // Asks /medias for an address of the file. When ssl is false, the MelridexLink constructor
        // rewrites the returned https url to http.
        assertAuthenticated();
        String apiPath = "/medias/" + session.getAccessType() + path;
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.GET,
                getAPIServer(), apiPath, VERSION, new String[]{"locale", session.getLocale().toString()}, session);
        return new MelridexLink(storage, ssl);
    }

    /**
     * 创建文件分享链接
     *
     * @param names
     *            分享对象名称
     */
    public MelridexLink link(String path, String[] names) throws MelridexException {
        assertAuthenticated();
        // At least one name is required.
        if (names == null || names.length == 0) {
            throw new IllegalArgumentException("Params must have an number of elements.");
        }
        String apiPath = "/links/" + session.getAccessType() + path;
        // Names and locale are flattened in pairs: two names give six slots, "name[]", a,
        // "name[]", b, "locale", locale.
        String[] params = new String[(names.length + 1) * 2];
        for (int i = 0; i < names.length; i++) {
            params[i * 2] = "name[]";
            params[i * 2 + 1] = names[i];
        }
        params[params.length - 2] = "locale";
        params[params.length - 1] = session.getLocale().toString();
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.GET,
                getAPIServer(), apiPath, VERSION, params, session);
        // Both a url and a parsable expiry must be present; otherwise the reply counts as
        // unparsable.
        String url = (String) storage.get("url");
        Date expires = RESTUtility.parseDate((String) storage.get("expires"));
        if (url == null || expires == null) {
            throw new MelridexParseException("Could not parse share response.");
        }
        // Built through the constructor that keeps https addresses as sent.
        return new MelridexLink(storage);
    }

    /**
     * 获取上传参数，服务器已有该文件时直接返回，否则上传到返回的资源地址后创建文件
     */
    public Entry paramsData(String path, InputStream is, String hash, long length, long offset,
                            ProgressListener listener)
            throws MelridexException, URISyntaxException, IllegalStateException, IOException {
        // First step of a two-step upload. The server either recognises the file by hash and size
        // and returns its entry, or returns a description of where to PUT the bytes.
        assertAuthenticated();
        // offset, overwrite and parent_rev are fixed at "0", "true" and "0" here whatever the
        // offset argument, which only shapes the PUT body. The same array is reused for
        // create_file.
        String[] params = new String[]{"path", path, "hash", hash, "size", String.valueOf(length),
                "offset", "0", "overwrite", "true", "parent_rev", "0",
                "locale", session.getLocale().toString()};
        String apiPath = "/paramsdata/" + session.getAccessType() + path;
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), apiPath, VERSION, params, session);
        Entry entry = new Entry(storage);
        // A path in the reply means the server already has the file, so nothing is uploaded.
        if (entry.path != null) {
            return entry;
        }
        // Otherwise the reply map itself is read as a Source describing the upload target. A
        // failed upload check stops before create_file is called.
        if (!putFileS3(storage, is, offset, length, listener)) {
            throw new MelridexException("upload s3 error");
        }
        // After the bytes are stored, create_file registers the file using the same parameters.
        return createFile(path, params);
    }

    private Entry createFile(String path, String[] params) throws MelridexException {
        // No linked-session check is made here; it is called only from paramsData, which has
        // already made one.
        String apiPath = "/create_file/" + session.getAccessType() + path;
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), apiPath, VERSION, params, session);
        return new Entry(storage);
    }

    /**
     * 按服务器返回的资源描述{@link Source}以PUT上传文件
     */
    private boolean putFileS3(Map<String, Object> storage, InputStream is, long offset, long length,
                              ProgressListener listener)
            throws URISyntaxException, MelridexException, IllegalStateException, IOException {
        // Reads uri, request, header, isBreakpoint and the result rules from the paramsData reply.
        Source source = new Source();
        source.setData(storage);
        String uri = source.uri;
        if (uri == null || uri.equals("")) {
            throw new MelridexException("Not Found Source URI");
        }
        // The extra request values become URL query pairs through buildS3Url. A two-key map gives
        // key1, value1, key2, value2, in map iteration order.
        if (source.request != null) {
            String[] params = new String[source.request.size() * 2];
            int i = 0;
            for (String key : source.request.keySet()) {
                params[i++] = key;
                params[i++] = (String) source.request.get(key);
            }
            uri = RESTUtility.buildS3Url(uri, params);
        }
        HttpPut req = new HttpPut(uri);
        // The source's header map goes to signSource instead of the session's normal signing.
        session.signSource(req, source.header);
        HttpEntity ent;
        // Resuming is used only when the target allows it (isBreakpoint 1) and some bytes were
        // already sent; then the stream is advanced past offset and the rest is buffered in
        // memory. Otherwise the whole stream is sent and offset is reset, so progress starts from
        // 0.
        if (source.isBreakpoint == 1 && offset > 0) {
            // 跳过已上传部分，将剩余内容读入内存后上传
            final byte[] buff = new byte[8192];
            ByteArrayOutputStream os = new ByteArrayOutputStream((int) length);
            try {
                is.skip(offset);
                int len = 0;
                while ((len = is.read(buff, 0, 8192)) != -1) {
                    os.write(buff, 0, len);
                    os.flush();
                }
                ent = new InputStreamEntity(new ByteArrayInputStream(os.toByteArray()), os.size());
            } catch (IOException ex) {
                throw new MelridexIOException(ex);
            } finally {
                try {
                    os.close();
                } catch (IOException e) {
                    throw new MelridexIOException(e);
                }
            }
        } else {
            ent = new InputStreamEntity(is, length);
            offset = 0;
        }

        if (listener != null) {
            req.setEntity(new MelridexHttpEntity(ent, offset, listener));
        } else {
            req.setEntity(ent);
        }
        // Success is judged by the source's style and successCode, as described in
        // UploadRequest.upload(String, String).
        return new UploadRequest(req, session).upload(source.style, source.successCode);
    }

    protected static String getFromMapAsString(Map<String, Object> storage, String key) {
        // Any non-null value is turned into text with toString, so numbers come back as their
        // decimal text; a missing key gives null.
        Object obj = storage.get(key);
        return obj != null ? obj.toString() : null;
    }

    protected static long getFromMapAsLong(Map<String, Object> storage, String key) {
        // Numbers are truncated to long. Strings are parsed in base 16, so "ff" gives 255 and "10"
        // gives 16, and a string that is not hexadecimal throws NumberFormatException. A missing
        // key or any other type gives 0.
        Object obj = storage.get(key);
        if (obj != null) {
            if (obj instanceof Number) {
                return ((Number) obj).longValue();
            } else if (obj instanceof String) {
                return Long.parseLong((String) obj, 16);
            }
        }
        return 0;
    }

    protected static boolean getFromMapAsBoolean(Map<String, Object> storage, String key) {
        // Accepts the string "1", the number 1 or a Boolean; "0" or 2 give false, and a
        // non-numeric string throws NumberFormatException. A missing key or any other type gives
        // true.
        Object obj = storage.get(key);
        if (obj != null) {
            if (obj instanceof String) {
                Integer isDir = Integer.valueOf((String) obj);
                return isDir == 1;
            } else if (obj instanceof Boolean) {
                return (Boolean) obj;
            } else if (obj instanceof Number) {
                return ((Number) obj).intValue() == 1;

            }
        }

        return true;
    }

    protected static boolean getFromMapAsBooleanF(Map<String, Object> storage, String key) {
        // Same parsing as getFromMapAsBoolean, but a missing key or any other type gives false.
        // Entry uses it for flags such as is_dir that default to off.
        Object obj = storage.get(key);
        if (obj != null) {
            if (obj instanceof String) {
                Integer isDir = Integer.valueOf((String) obj);
                return isDir == 1;
            } else if (obj instanceof Boolean) {
                return (Boolean) obj;
            } else if (obj instanceof Number) {
                return ((Number) obj).intValue() == 1;

            }
        }

        return false;
    }

    /**
     * @throws MelridexUnlinkedException
     *             if we aren't authenticated.
     */
    protected void assertAuthenticated() throws MelridexUnlinkedException {
        // Every call that runs this check fails fast on an unlinked session, with
        // MelridexUnlinkedException, before any request is built.
        if (!session.isLinked()) {
            throw new MelridexUnlinkedException();
        }
    }

    /**
     * 用key的前8位作为DES密钥和向量加密密码，返回Base64结果的十六进制表示
     */
    public String toDESPassWord(String password, String key) throws Exception {
        // If either argument is null, the result is null.
        if (password != null && key != null) {
            // The first 8 characters of key serve as both the DES key and the IV. A key shorter
            // than 8 characters makes substring throw StringIndexOutOfBoundsException.
            String desKey = key.substring(0, 8);
            String encrypted = encryptDES(password, desKey, desKey.getBytes());
            if (encrypted == null) {
                return null;
            }
            // The result is the hex form of the Base64 text, not of the raw ciphertext. Each
            // Base64 character becomes two uppercase hex digits, so 12 Base64 characters give 24
            // hex digits.
            return bytesToHexString(encrypted.getBytes());
        }
        return null;
    }

    private String encryptDES(String data, String key, byte[] iv) throws Exception {
        // Key and plaintext bytes use the platform default charset, because getBytes is called
        // without one.
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // PKCS5 padding rounds the ciphertext up to the next multiple of 8 bytes before Base64: a
        // 5-byte password gives 8 bytes, and an 8-byte one gives 16.
        return Base64.encode(cipher.doFinal(data.getBytes()));
    }

    /**
     * @param bytes
     *            字节数组
     * @return
     */
    private String bytesToHexString(byte[] bytes) {
        // The initial capacity is only a hint; the buffer grows to two characters per byte.
        StringBuffer sb = new StringBuffer(bytes.length);
        String temp;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte into its unsigned value, so -1 becomes 255
            // and prints as "FF".
            temp = Integer.toHexString(0xFF & bytes[i]);
            // Single-digit values get a leading zero: 10 gives "a", which is padded and uppercased
            // to "0A".
            if (temp.length() < 2) {
                sb.append(0);
            }
            sb.append(temp.toUpperCase());
        }
        return sb.toString();
    }

    public UpGrade checkUpGrade(String app_type, String ver) throws MelridexException {
        // Sends the app type and version without a linked-session check and reads the upgrade
        // offer from the reply.
        String[] params = new String[]{"app_type", app_type, "version", ver};
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.GET,
                getAPIServer(), "/CheckVersion", VERSION, params, session);
        return new UpGrade(storage);
    }

    private HttpPost putContactP(int id, InputStream is, long length, ProgressListener listener)
            throws MelridexException {
        // Builds, signs and returns the photo upload without sending it; putContactPhoto executes
        // it.
        assertAuthenticated();
        // The contact id goes in the query, and the body is the raw photo stream, declared as
        // exactly length bytes.
        String[] params = new String[]{"locale", session.getLocale().toString(), "id", String.valueOf(id)};
        String fullUrl = RESTUtility.buildURL(getAPIServer(), VERSION, "/contacts/api/upload_photo/", params,
                session);
        HttpPost req = new HttpPost(fullUrl);
        session.sign(req);
        HttpEntity ent = new InputStreamEntity(is, length);
        InputStreamEntity tmp = (InputStreamEntity) ent;
        tmp.setContentEncoding("application/octet-stream");
        tmp.setChunked(false);

        if (listener != null) {
            // Progress starts at 0 because the photo is always sent whole.
            req.setEntity(new MelridexHttpEntity(ent, 0, listener));
        } else {
            req.setEntity(ent);
        }
        return req;
    }

    public Contact contactsList(int limit, int offset, long time, int show) throws MelridexException {
        assertAuthenticated();
        // All four numbers are passed through as decimal text; paging is done by limit and offset.
        String[] params = new String[]{"limit", String.valueOf(limit), "offset", String.valueOf(offset),
                "time", String.valueOf(time), "show", String.valueOf(show)};
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), "/contacts/api/list", VERSION, params, session);
        return new Contact(storage);
    }

    /**
     * @return 依次为联系人数、修改数、头像数
     */
    public long[] contactsCount(long time) throws MelridexException {
        assertAuthenticated();
        // show is fixed at 0 for this call.
        String[] params = new String[]{"time", String.valueOf(time), "show", "0"};
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), "/contacts/api/count", VERSION, params, session);
        // The order is count, modify, photo_count; a missing count comes back as 0 because
        // getFromMapAsLong defaults to 0.
        return new long[]{getFromMapAsLong(storage, "count"), getFromMapAsLong(storage, "modify"),
                getFromMapAsLong(storage, "photo_count")};
    }

    public Contact contactsUpload(Contact contact) throws MelridexException {
        assertAuthenticated();
        // Only contact.contacts is serialised; the outer Contact is just the container for that
        // list.
        String[] params = new String[]{"contacts", ContactTOJSON(contact).toString()};
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), "/contacts/api/update", VERSION, params, session);
        return new Contact(storage);
    }

    public Contact contactsDelete(String ids) throws MelridexException {
        assertAuthenticated();
        // ids is passed as a single string, in whatever form the caller has joined it.
        String[] params = new String[]{"ids", ids};
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), "/contacts/api/delete", VERSION, params, session);
        return new Contact(storage);
    }

    public MelridexInputStream getContactPhotoStream(String path) throws MelridexException, IllegalStateException,
            IOException {
        assertAuthenticated();
        // The photo path gets a leading slash if it has none and travels as the path query value,
        // not in the URL path.
        if (!path.startsWith("/")) {
            path = new StringBuilder("/").append(path).toString();
        }
        String[] params = new String[]{"locale", session.getLocale().toString(), "path", path};
        RequestAndResponse requestAndResponse = RESTUtility.streamRequest(RESTUtility.RequestMethod.GET,
                getAPIServer(), "/contacts/api/photo", VERSION, params, session);
        return new MelridexInputStream(requestAndResponse.request, requestAndResponse.response);
    }

    /**
     * 将联系人列表转为上传用的JSON数组，同类中重复的other项依次命名为other、other0、other1...
     */
    private JSONArray ContactTOJSON(Contact contact) {
        // A contact without a list produces null.
        if (contact.contacts == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (Contact item : contact.contacts) {
            JSONObject json = new JSONObject();
            // Scalar fields are copied as they are, including nulls, under the server's snake_case
            // keys.
            json.put("id", item.id);
            json.put("first_name", item.firstName);
            json.put("last_name", item.lastName);
            json.put("company", item.company);
            json.put("notes", item.notes);
            json.put("is_delete", item.isDeleted);
            // Only the first client UID is sent, as a one-key object mapping its key to its value.
            if (item.clientUid != null && !item.clientUid.isEmpty()) {
                Contact.ClientUID uid = item.clientUid.get(0);
                JSONObject uidJson = new JSONObject();
                uidJson.put(uid.key, uid.value);
                json.put("client_uid", uidJson);
            }
            if (item.phones != null) {
                JSONObject phones = new JSONObject();
                if (item.phones.home != null) {
                    phones.put("home", item.phones.home);
                }
                if (item.phones.work != null) {
                    phones.put("work", item.phones.work);
                }
                if (item.phones.mobile != null) {
                    phones.put("mobile", item.phones.mobile);
                }
                if (item.phones.home_fax != null) {
                    phones.put("home_fax", item.phones.home_fax);
                }
                if (item.phones.work_fax != null) {
                    phones.put("work_fax", item.phones.work_fax);
                }
                // Extra values get distinct keys: the first is other, the next other0, then
                // other1, because the loop tries other, then other0, other1 and so on until it
                // finds a free key. Emails, urls and weibo use the same scheme.
                if (item.phones.other != null) {
                    for (String value : item.phones.other) {
                        String key = "other";
                        int i = 0;
                        while (phones.containsKey(key)) {
                            key = "other" + String.valueOf(i);
                            i++;
                        }
                        phones.put(key, value);
                    }
                }
                json.put("phones", phones);
            }
            if (item.emails != null) {
                JSONObject emails = new JSONObject();
                if (item.emails.home != null) {
                    emails.put("home", item.emails.home);
                }
                if (item.emails.work != null) {
                    emails.put("work", item.emails.work);
                }
                if (item.emails.other != null) {
                    for (String value : item.emails.other) {
                        String key = "other";
                        int i = 0;
                        while (emails.containsKey(key)) {
                            key = "other" + String.valueOf(i);
                            i++;
                        }
                        emails.put(key, value);
                    }
                }
                json.put("emails", emails);
            }
            if (item.urls != null) {
                JSONObject urls = new JSONObject();
                if (item.urls.home != null) {
                    urls.put("home", item.urls.home);
                }
                if (item.urls.work != null) {
                    urls.put("work", item.urls.work);
                }
                if (item.urls.other != null) {
                    for (String value : item.urls.other) {
                        String key = "other";
                        int i = 0;
                        while (urls.containsKey(key)) {
                            key = "other" + String.valueOf(i);
                            i++;
                        }
                        urls.put(key, value);
                    }
                }
                json.put("urls", urls);
            }
            if (item.weibo != null) {
                JSONObject weibo = new JSONObject();
                if (item.weibo.qq != null) {
                    weibo.put("qq", item.weibo.qq);
                }
                if (item.weibo.sina != null) {
                    weibo.put("sina", item.weibo.sina);
                }
                if (item.weibo.renren != null) {
                    weibo.put("renren", item.weibo.renren);
                }
                if (item.weibo.other != null) {
                    for (String value : item.weibo.other) {
                        String key = "other";
                        int i = 0;
                        while (weibo.containsKey(key)) {
                            key = "other" + String.valueOf(i);
                            i++;
                        }
                        weibo.put(key, value);
                    }
                }
                json.put("weibo", weibo);
            }
            // Addresses are keyed by their type, so a second address of the same type replaces the
            // first. The address object is sent even when the contact has no addresses, as an
            // empty object.
            JSONObject addresses = new JSONObject();
            if (item.address != null) {
                for (Contact.Address address : item.address) {
                    JSONObject addressJson = new JSONObject();
                    if (address.city != null) {
                        addressJson.put("city", address.city);
                    }
                    if (address.country != null) {
                        addressJson.put("country", address.country);
                    }
                    if (address.street != null) {
                        addressJson.put("street", address.street);
                    }
                    if (address.state != null) {
                        addressJson.put("state", address.state);
                    }
                    if (address.ZIP != null) {
                        addressJson.put("ZIP", address.ZIP);
                    }
                    addresses.put(address.type, addressJson);
                }
            }
            json.put("address", addresses);
            array.add(json);
        }
        return array;
    }

    public Result uploadRemarks(String path, String remark) throws MelridexException {
        assertAuthenticated();
        // Sets the remark text for one path; the reply is wrapped as a Result.
        String[] params = new String[]{"path", path, "remark", remark};
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), "/remark", VERSION, params, session);
        return new Result(storage);
    }

    public Entry uploadAppdata(int flag, String localPath, long length, long offset, ProgressListener listener)
            throws MelridexException, UnsupportedEncodingException, IOException {
        // Utils.flag2Type turns the numeric flag into a folder name; an empty result means the
        // flag is not accepted.
        String type = Utils.flag2Type(flag);
        if ("".equalsIgnoreCase(type)) {
            throw new IllegalArgumentException("Parameters flag must be one of the values \u200b\u200b1,2,3,4");
        }
        File file = new File(localPath);
        // The remote path is a fixed top-level folder, then the type, then the local file name, so
        // type t and local file /x/y.jpg end in /t/y.jpg.
        String path = "/\u5e94\u7528\u6570\u636e/" + type + "/" + file.getName();
        // Utils.getSignature of the local file becomes the hash sent with the upload.
        String signature = Utils.getSignature(localPath);
        // The stream is opened here and closed in finally, whether postFile returns or throws.
        FileInputStream fis = new FileInputStream(file);
        try {
            // overwrite is always true, and no parent revision is sent.
            return postFile(path, fis, signature, length, offset, true, null, listener);
        } finally {
            fis.close();
        }
    }

    /**
     * Takes the folder name directly instead of a flag; only an empty type is refused.
     */
    public Entry uploadAppdata(String type, String localPath, long length, long offset, ProgressListener listener)
            throws MelridexException, UnsupportedEncodingException, IOException {
        if ("".equalsIgnoreCase(type)) {
            throw new IllegalArgumentException("Parameters flag must be one of the values \u200b\u200b1,2,3,4");
        }
        File file = new File(localPath);
        String path = "/\u5e94\u7528\u6570\u636e/" + type + "/" + file.getName();
        String signature = Utils.getSignature(localPath);
        FileInputStream fis = new FileInputStream(file);
        try {
            return postFile(path, fis, signature, length, offset, true, null, listener);
        } finally {
            fis.close();
        }
    }

    /**
     * Uploads the whole file from offset 0, taking its size from File.length, which is 0 for a
     * missing file.
     */
    public Entry uploadAppdata(String type, String localPath, ProgressListener listener)
            throws MelridexException, UnsupportedEncodingException, IOException {
        if ("".equalsIgnoreCase(type)) {
            throw new IllegalArgumentException("Parameters flag must be one of the values \u200b\u200b1,2,3,4");
        }
        return uploadAppdata(type, localPath, new File(localPath).length(), 0L, listener);
    }

    public Entry sendEmail(String[] emails, String content) throws MelridexException {
        assertAuthenticated();
        // Needs at least one address and non-empty content.
        if (emails == null || emails.length == 0 || content == null || "".equals(content)) {
            throw new IllegalArgumentException("Params must have an number of elements.");
        }
        // Two more pairs follow the addresses: one address gives six slots, "email[]", address,
        // "content", content, "locale", locale.
        String[] params = new String[(emails.length + 2) * 2];
        for (int i = 0; i < emails.length; i++) {
            params[i * 2] = "email[]";
            params[i * 2 + 1] = emails[i];
        }
        params[params.length - 4] = "content";
        params[params.length - 3] = content;
        params[params.length - 2] = "locale";
        params[params.length - 1] = session.getLocale().toString();
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.GET,
                getAPIServer(), "/sendemail", VERSION, params, session);
        // The reply is wrapped as an Entry, so its success flag is true when the key is absent.
        return new Entry(storage);
    }

    public SmsHistory smshistory() throws MelridexException {
        assertAuthenticated();
        String[] params = new String[]{"locale", session.getLocale().toString()};
        // Lists the stored message backups; the reply map is wrapped in SmsHistory.
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), "/sms_history", VERSION, params, session);
        return new SmsHistory(storage);
    }

    public void smsdelete(String signature) throws MelridexException {
        assertAuthenticated();
        // Identifies the backup to remove by its signature; the reply is discarded.
        String[] params = new String[]{"signature", signature, "locale", session.getLocale().toString()};
        RESTUtility.request(RESTUtility.RequestMethod.POST, getAPIServer(), "/sms_delete", VERSION, params, session);
    }

    public String smshistoryInfo() throws MelridexException {
        assertAuthenticated();
        String[] params = new String[]{"locale", session.getLocale().toString()};
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), "/sms_history_info", VERSION, params, session);
        // A null reply map gives null; otherwise only the updatetime value is returned.
        if (storage == null) {
            return null;
        }
        return new SmsHistoryInfo(storage).updatetime;
    }

    public Shares shares() throws MelridexException {
        assertAuthenticated();
        String[] params = new String[]{"locale", session.getLocale().toString()};
        // Lists shares; nested shares arrive in Shares.contents.
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), "/shares/list", VERSION, params, session);
        return new Shares(storage);
    }

    public Shares sharesMetadata(String path) throws MelridexException {
        assertAuthenticated();
        // The path is appended right after the access type, as in the file calls.
        String apiPath = "/shares/metadata/" + session.getAccessType() + path;
        String[] params = new String[]{"locale", session.getLocale().toString()};
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), apiPath, VERSION, params, session);
        return new Shares(storage);
    }

    public Result sharesCreate(String path, String[] names) throws MelridexException {
        assertAuthenticated();
        String apiPath = "/shares/create/" + session.getAccessType() + path;
        // Names and locale are flattened in pairs as in link, but under names[] and with no check
        // for an empty list; with no names, only the locale pair is sent.
        String[] params = new String[(names.length + 1) * 2];
        for (int i = 0; i < names.length; i++) {
            params[i * 2] = "names[]";
            params[i * 2 + 1] = names[i];
        }
        params[params.length - 2] = "locale";
        params[params.length - 1] = session.getLocale().toString();
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), apiPath, VERSION, params, session);
        return new Result(storage);
    }

    public Result sharesDisband(String path) throws MelridexException {
        assertAuthenticated();
        String apiPath = "/shares/disband/" + session.getAccessType() + path;
        String[] params = new String[]{"locale", session.getLocale().toString()};
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), apiPath, VERSION, params, session);
        return new Result(storage);
    }

    public Result sharesExclude(String path, String[] names) throws MelridexException {
        assertAuthenticated();
        String apiPath = "/shares/exclude/" + session.getAccessType() + path;
        // Same layout as sharesCreate: one names[] pair per name, then the locale pair.
        String[] params = new String[(names.length + 1) * 2];
        for (int i = 0; i < names.length; i++) {
            params[i * 2] = "names[]";
            params[i * 2 + 1] = names[i];
        }
        params[params.length - 2] = "locale";
        params[params.length - 1] = session.getLocale().toString();
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), apiPath, VERSION, params, session);
        return new Result(storage);
    }

    public Count count(boolean isAll, String[] keys) throws MelridexException {
        assertAuthenticated();
        // The keys come first, then is_all and locale, so two keys give eight slots.
        String[] params = new String[(keys.length + 2) * 2];
        for (int i = 0; i < keys.length; i++) {
            params[i * 2] = "keys[]";
            params[i * 2 + 1] = keys[i];
        }
        params[params.length - 4] = "is_all";
        params[params.length - 3] = String.valueOf(isAll);
        params[params.length - 2] = "locale";
        params[params.length - 1] = session.getLocale().toString();
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), "/count", VERSION, params, session);
        return new Count(storage);
    }

    public Map<String, Object> feedback(String description) throws MelridexException {
        assertAuthenticated();
        String[] params = new String[]{"description", description, "locale", session.getLocale().toString()};
        // The reply map is returned as is, without a container class.
        return (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST, getAPIServer(),
                "/feedback", VERSION, params, session);
    }

    public Result modifyPassword(String oldPassword, String newPassword) throws MelridexException {
        assertAuthenticated();
        // The old and new passwords are sent as parameters, and the outcome is read from the reply
        // as a Result.
        String[] params = new String[]{"old_password", oldPassword, "new_password", newPassword,
                "locale", session.getLocale().toString()};
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), "/modify_password", VERSION, params, session);
        return new Result(storage);
    }

    public Entry album(String path, int offset, int limit, int order, int mode, boolean includeDeleted)
            throws MelridexException {
        assertAuthenticated();
        // A limit of 0 or below becomes 10000. The listing comes back as one Entry, whose contents
        // hold the items.
        int l = limit <= 0 ? SEARCH_DEFAULT_LIMIT : limit;
        String apiPath = "/albumlist/" + session.getAccessType() + path;
        String[] params = new String[]{
                "offset", String.valueOf(offset),
                "limit", String.valueOf(l),
                "order", String.valueOf(order),
                "mode", String.valueOf(mode),
                "include_deleted", String.valueOf(includeDeleted),
                "locale", session.getLocale().toString()};
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.GET,
                getAPIServer(), apiPath, VERSION, params, session);
        return new Entry(storage);
    }

    public LContactCount getRemotecontactNum() throws MelridexException {
        // The api2 contact calls here, except contacts2Upload, do not call assertAuthenticated.
        String[] params = new String[]{"locale", session.getLocale().toString()};
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), "/contacts/api2/count", VERSION, params, session);
        return new LContactCount(storage);
    }

    public LContact contacts2Download(int rev, int revert) throws MelridexException {
        // rev and revert are passed as decimal text.
        String[] params = new String[]{"locale", session.getLocale().toString(), "rev", String.valueOf(rev),
                "revert", String.valueOf(revert)};
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), "/contacts/api2/download", VERSION, params, session);
        return new LContact(storage);
    }

    public LContactCount contacts2Upload(String content) throws MelridexException, IllegalStateException,
            IOException {
        assertAuthenticated();
        String[] params = new String[]{"locale", session.getLocale().toString()};
        String fullUrl = RESTUtility.buildURL(getAPIServer(), VERSION, "/contacts/api2/upload", params, session);
        HttpPost req = new HttpPost(fullUrl);
        session.sign(req);
        // The content string is sent as a multipart form field named content.
        StringBody body = new StringBody(content);
        MultipartEntity mpe = new MultipartEntity();
        mpe.addPart("content", body);
        req.setEntity(mpe);
        // upload(true) returns the parsed JSON whatever the status code, and it is cast to a map
        // for LContactCount.
        Map<String, Object> storage = (Map<String, Object>) new UploadRequest(req, session).upload(true);
        return new LContactCount(storage);
    }

    public LContactHistory contacts2History() throws MelridexException {
        String[] params = new String[]{"locale", session.getLocale().toString()};
        Map<String, Object> storage = (Map<String, Object>) RESTUtility.request(RESTUtility.RequestMethod.POST,
                getAPIServer(), "/contacts/api2/history", VERSION, params, session);
        return new LContactHistory(storage);
    }

    /**
     * 联系人信息的容器类
     */
    public static class Contact {
        /**
         * Defaults to true; the map constructor overwrites it from the success key, which also
         * yields true when missing.
         */
        public boolean success = true;
        public long id;
        public String firstName;
        public String lastName;
        public String company;
        public String notes;
        public boolean isDeleted;
        public long createdAt;
        public long updatedAt;
        public long lastTime;
        public Photo photo;
        public Phone phones;
        public Email emails;
        public Url urls;
        public Weibo weibo;
        public List<ClientUID> clientUid;
        public List<Address> address;
        public List<Contact> contacts;

        public Contact() {
        }

        /**
         * Builds a contact, or a list wrapper, from a reply map: top-level scalars first, then
         * nested groups filled by reflection through MContact, then any child contacts.
         */
        public Contact(Map<String, Object> storage) {
            id = getFromMapAsLong(storage, "id");
            firstName = getFromMapAsString(storage, "first_name");
            lastName = getFromMapAsString(storage, "last_name");
            company = getFromMapAsString(storage, "company");
            notes = getFromMapAsString(storage, "notes");
            isDeleted = getFromMapAsBoolean(storage, "is_delete");
            createdAt = getFromMapAsLong(storage, "created_at");
            updatedAt = getFromMapAsLong(storage, "updated_at");
            // lastTime and updatedAt are both read from updated_at.
            lastTime = getFromMapAsLong(storage, "updated_at");
            success = getFromMapAsBoolean(storage, "success");
            // Each group constructor accepts a missing or non-map value and then leaves its fields
            // unset, so these group objects are never null.
            photo = new Photo(storage.get("photo"));
            phones = new Phone(storage.get("phones"));
            emails = new Email(storage.get("emails"));
            // The URL group is read from the key url, not urls.
            urls = new Url(storage.get("url"));
            weibo = new Weibo(storage.get("weibo"));
            // A throwaway instance is created only to call getList.
            clientUid = new ClientUID().getList(storage.get("client_uid"));
            address = new Address().getList(storage.get("address"));

            // Child contacts are built recursively; without a contacts array, the field stays
            // null.
            Object others = storage.get("contacts");
            if (others != null && others instanceof JSONArray) {
                contacts = new ArrayList<>();
                for (Object obj : (JSONArray) others) {
                    if (obj instanceof Map) {
                        contacts.add(new Contact((Map<String, Object>) obj));
                    }
                }
            } else {
                contacts = null;
            }
        }

        public static class Address extends MAddress implements Serializable {
            private static final long serialVersionUID = 2003576065544937611L;
            /**
             * The slot the address came from: home, work or other.
             */
            protected String type;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public Address() {
            }

            /**
             * The map's entries are applied to the inherited address fields through the setters
             * that MContact finds by reflection.
             */
            public Address(String type, Object obj) {
                super(obj);
                this.type = type;
            }

            /**
             * Looks only for home, work and other, in that order, so the list holds at most three
             * addresses; any other key is ignored.
             */
            public List<Address> getList(Object obj) {
                ArrayList<Address> list = new ArrayList<>();
                if (obj != null && obj instanceof Map) {
                    Map storage = (Map) obj;
                    Object home = storage.get("home");
                    if (home != null) {
                        list.add(new Address("home", home));
                    }
                    Object work = storage.get("work");
                    if (work != null) {
                        list.add(new Address("work", work));
                    }
                    Object other = storage.get("other");
                    if (other != null) {
                        list.add(new Address("other", other));
                    }
                }
                return list;
            }
        }

        public static class ClientUID extends MContact implements Serializable {
            private static final long serialVersionUID = -1784634750521963026L;
            private String key;
            private int value;

            public ClientUID() {
            }

            public ClientUID(String key, int value) {
                this.key = key;
                this.value = value;
            }

            /**
             * Turns each non-null key of the map into one ClientUID whose value is read as a
             * number narrowed to int, with a null value becoming 0. The instance used for the call
             * has its own key and value overwritten with the last pair.
             */
            public List<ClientUID> getList(Object obj) {
                ArrayList<ClientUID> list = new ArrayList<>();
                if (obj != null && obj instanceof Map) {
                    Map storage = (Map) obj;
                    for (Map.Entry item : (Set<Map.Entry>) storage.entrySet()) {
                        Object itemKey = item.getKey();
                        if (itemKey != null) {
                            this.key = String.valueOf(itemKey);
                            Object itemValue = storage.get(this.key);
                            value = itemValue == null ? 0 : ((Number) itemValue).intValue();
                            list.add(new ClientUID(this.key, value));
                        }
                    }
                }
                return list;
            }

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        /**
         * Email, Url and Weibo reuse MPhone's home, work and other fields and setters.
         */
        public static class Email extends MPhone implements Serializable {
            private static final long serialVersionUID = 3174765522631393163L;

            public Email() {
            }

            public Email(Object obj) {
                super(obj);
            }
        }

        /**
         * Holds the address fields that MContact's reflection fills: a map key such as city
         * reaches setCity, and ZIP reaches setZIP, because a name without an underscore only has
         * its first letter uppercased.
         */
        public abstract static class MAddress extends MContact {
            protected String ZIP;
            protected String city;
            protected String country;
            protected String state;
            protected String street;

            public MAddress() {
            }

            public MAddress(Object obj) {
                super(obj);
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public String getStreet() {
                return street;
            }

            public void setStreet(String street) {
                this.street = street;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }

            public String getZIP() {
                return ZIP;
            }

            public void setZIP(String zip) {
                ZIP = zip;
            }

            public String getCountry() {
                return country;
            }

            public void setCountry(String country) {
                this.country = country;
            }
        }

        /**
         * 通过反射把Map中的项写入同名字段的setter
         */
        public abstract static class MContact {
            /**
             * The raw map last applied, kept after the mapping.
             */
            protected Map<String, Object> map;

            public MContact() {
            }

            public MContact(Object obj) {
                setMap(obj);
            }

            /**
             * Non-map input leaves all fields unset instead of failing.
             */
            private void setMap(Object obj) {
                if (obj != null && obj instanceof Map) {
                    map = (Map) obj;
                    mapToObject();
                }
            }

            private void mapToObject() {
                for (Map.Entry<String, Object> item : map.entrySet()) {
                    // Keys are first translated by getKey, so translated and English keys land on
                    // the same setters.
                    String key = getKey(item.getKey());
                    try {
                        if (key.startsWith("other")) {
                            key = "other";
                        }
                        // The field is looked up on the direct superclass first, which is MPhone
                        // for Phone, Email, Url and Weibo and MAddress for Address. Only its name
                        // is used, to build the setter name.
                        invokeMethod(this, getClass().getSuperclass().getDeclaredField(key).getName(),
                                item.getValue());
                    } catch (Exception e) {
                        // If the superclass has no such field, or the setter call fails, the
                        // class's own fields are tried; this is how Phone's mobile or Weibo's qq
                        // get set.
                        try {
                            // Any failure in this second attempt drops the entry silently, so
                            // unknown keys and non-string values leave no trace.
                            invokeMethod(this, getClass().getDeclaredField(key).getName(), item.getValue());
                        } catch (Exception e1) {
                            // 没有对应字段时忽略该项
                        }
                    }
                }
            }

            /**
             * 把中文的项名转为字段名，other开头的都归为other
             */
            private String getKey(String name) {
                // names and keys are parallel arrays: a key equal to names[i] is replaced by
                // keys[i], and a name not in the table passes through unchanged.
                String[] names = new String[]{
                        "\u79fb\u52a8",
                        "\u5de5\u4f5c",
                        "\u4f4f\u5b85",
                        "\u4e3b\u8981",
                        "\u4f4f\u5b85\u4f20\u771f",
                        "\u5de5\u4f5c\u4f20\u771f",
                        "\u4f20\u547c ",
                        "\u5176\u4ed6",
                        "\u9996\u9875",
                        "\u5468\u5e74",
                        "\u65b0\u6d6a\u5fae\u535a",
                        "\u817e\u8baf\u5fae\u535a"};
                String[] keys = new String[]{"mobile", "work", "home", "main", "home_fax", "work_fax", "other",
                        "other", "home", "years", "sina", "qq"};
                String key = name;
                for (int i = 0; i < names.length; i++) {
                    if (key.equals(names[i])) {
                        key = keys[i];
                    }
                }
                // Anything starting with other, such as other2, collapses to other, so repeated
                // extra values all reach setOther.
                return key.startsWith("other") ? "other" : key;
            }

            /**
             * 调用字段对应的setter，如home_fax对应setHomeFax
             */
            private void invokeMethod(Object target, String fieldName, Object value) throws Exception {
                Class<?> clazz = target.getClass();
                // Only the first underscore is handled: home_fax becomes HomeFax, giving
                // setHomeFax, while city becomes City.
                int index = fieldName.indexOf('_');
                String name;
                if (index > 0) {
                    name = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1, index)
                            + fieldName.substring(index + 1, index + 2).toUpperCase()
                            + fieldName.substring(index + 2);
                } else {
                    name = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
                }
                Method method = null;
                try {
                    // Setters are looked up with a single String parameter only.
                    method = clazz.getMethod("set" + name, String.class);
                } catch (SecurityException | NoSuchMethodException e) {
                    // 没有setter时下面的调用抛出异常，由调用方处理
                }
                method.invoke(target, value);
            }
        }

        public abstract static class MPhone extends MContact {
            protected String home;
            /**
             * Collects every extra value; setOther appends rather than replaces, so several other
             * keys in one map all end up here.
             */
            protected Vector<String> other;
            protected String work;

            public MPhone() {
            }

            public MPhone(Object obj) {
                super(obj);
            }

            public String getHome() {
                return home;
            }

            public void setHome(String home) {
                this.home = home;
            }

            public String getWork() {
                return work;
            }

            public void setWork(String work) {
                this.work = work;
            }

            public Vector<String> getOther() {
                return other;
            }

            /**
             * Called once per other key during the mapping; the vector is created on first use.
             */
            public void setOther(String value) {
                if (other == null) {
                    other = new Vector<>();
                }
                other.add(value);
            }

            /**
             * Replaces the whole list, unlike setOther.
             */
            public void cloneOther(Vector<String> other) {
                this.other = other;
            }
        }

        public static class Phone extends MPhone implements Serializable {
            private static final long serialVersionUID = 4279729421865865146L;
            /**
             * Own fields, reached by MContact's fallback lookup; home_fax and work_fax are set
             * through setHomeFax and setWorkFax.
             */
            private String home_fax;
            private String main;
            private String mobile;
            private String work_fax;

            public Phone() {
            }

            public Phone(Object obj) {
                super(obj);
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getMain() {
                return main;
            }

            public void setMain(String main) {
                this.main = main;
            }

            public String getHomeFax() {
                return home_fax;
            }

            public void setHomeFax(String home_fax) {
                this.home_fax = home_fax;
            }

            public String getWorkFax() {
                return work_fax;
            }

            public void setWorkFax(String work_fax) {
                this.work_fax = work_fax;
            }
        }

        public static class Photo implements Serializable {
            private static final long serialVersionUID = 1L;
            protected String path;
            protected String hash;

            public Photo() {
            }

            /**
             * Read directly rather than by reflection; path and hash must be strings when present.
             */
            public Photo(Object obj) {
                if (obj != null && obj instanceof Map) {
                    Map storage = (Map) obj;
                    path = (String) storage.get("path");
                    hash = (String) storage.get("hash");
                }
            }

            public String getHash() {
                return hash;
            }

            public void setHash(String hash) {
                this.hash = hash;
            }

            /**
             * The accessor pair for path is named setPhoto and getPhoto.
             */
            public void setPhoto(String path) {
                this.path = path;
            }

            public String getPhoto() {
                return path;
            }
        }

        public static class Url extends MPhone implements Serializable {
            private static final long serialVersionUID = 269116659324734993L;

            public Url() {
            }

            public Url(Object obj) {
                super(obj);
            }
        }

        public static class Weibo extends MPhone implements Serializable {
            private static final long serialVersionUID = 7132653376591993647L;
            /**
             * Filled by the fallback lookup in MContact: qq maps to setQq, sina to setSina and
             * renren to setRenren.
             */
            public String qq;
            public String renren;
            public String sina;

            public Weibo() {
            }

            public Weibo(Object obj) {
                super(obj);
            }

            public String getSina() {
                return sina;
            }

            public void setSina(String sina) {
                this.sina = sina;
            }

            public String getQq() {
                return qq;
            }

            public void setQq(String qq) {
                this.qq = qq;
            }

            public String getRenren() {
                return renren;
            }

            public void setRenren(String renren) {
                this.renren = renren;
            }
        }
    }

    /**
     * 操作结果的容器类
     */
    public static class Result {
        public long code;
        public String path;
        public String key;
        public String message;
        public boolean success;
        public List<Result> data;

        /**
         * A missing code gives 0, and a missing success gives true. Nested results under the d key
         * are built recursively; otherwise data stays null.
         */
        public Result(Map<String, Object> storage) {
            code = getFromMapAsLong(storage, "code");
            path = getFromMapAsString(storage, "path");
            key = getFromMapAsString(storage, "key");
            message = getFromMapAsString(storage, "message");
            success = getFromMapAsBoolean(storage, "success");
            Object items = storage.get("d");
            if (items != null && items instanceof JSONArray) {
                data = new ArrayList<>();
                for (Object obj : (JSONArray) items) {
                    if (obj instanceof Map) {
                        data.add(new Result((Map<String, Object>) obj));
                    }
                }
            } else {
                data = null;
            }
        }

        public Result() {
        }
    }

    /**
     * 共享信息的容器类
     */
    public static class Shares {
        public long count;
        public String time;
        public String path;
        public int type;
        public String uid;
        public List<Shares> contents;

        /**
         * type is read as a long and narrowed to int; nested shares are built recursively from
         * contents.
         */
        public Shares(Map<String, Object> storage) {
            count = getFromMapAsLong(storage, "count");
            time = getFromMapAsString(storage, "time");
            path = getFromMapAsString(storage, "path");
            type = (int) getFromMapAsLong(storage, "type");
            uid = getFromMapAsString(storage, "uid");
            Object items = storage.get("contents");
            if (items != null && items instanceof JSONArray) {
                contents = new ArrayList<>();
                for (Object obj : (JSONArray) items) {
                    if (obj instanceof Map) {
                        contents.add(new Shares((Map<String, Object>) obj));
                    }
                }
            } else {
                contents = null;
            }
        }

        public Shares() {
        }
    }

    public static class UpGrade { // 返回报文的映射，API：/CheckVersion
        public String currentVer; // 云端当前版本
        public String require; // 依赖的最小版本
        public String infoCn; // 更新描述-中文
        public String infoEn; // 更新描述-英语
        public String path; // 安装包地址
        public String hash; // 文件内容的摘要

        @SuppressWarnings({"unchecked", "rawtypes"})
        public UpGrade(Map<String, Object> storage) {
            // Everything sits under offers; without that map, all fields stay null.
            Object off = storage.get("offers");
            if (off != null && off instanceof Map) {
                off = (Map) off;
                currentVer = getFromMapAsString((Map<String, Object>) off, "current");
                require = getFromMapAsString((Map<String, Object>) off, "requirements");
                Object offers = ((Map) off).get("upgrade_info");
                if (offers != null && offers instanceof Map) {
                    offers = (Map) offers;
                    infoCn = getFromMapAsString((Map<String, Object>) offers, "cn");
                    // The upgrade texts arrive Base64-encoded and are decoded into strings with
                    // the platform default charset.
                    infoCn = new String(Base64.decode(infoCn));
                    infoEn = getFromMapAsString((Map<String, Object>) offers, "en");
                    infoEn = new String(Base64.decode(infoEn));
                }
                offers = ((Map) off).get("packages");
                if (offers != null && offers instanceof Map) {
                    // Only the full package is read, giving its url and hash.
                    Object packages = ((Map) offers).get("full");
                    if (packages != null && packages instanceof Map) {
                        packages = (Map) packages;
                        path = getFromMapAsString((Map<String, Object>) packages, "url");
                        hash = getFromMapAsString((Map<String, Object>) packages, "hash");
                    }
                }
            }

        }

    }

    /**
     * Wraps an outgoing body so that writing it reports progress and honours pause and stop;
     * length and content type still come from the wrapped entity.
     */
    public static class MelridexHttpEntity extends HttpEntityWrapper {

        private final ProgressListener listener;

        private final long length;

        /**
         * 写入文件的开始位置
         */
        private final long startPos;

        public MelridexHttpEntity(final HttpEntity wrapped,
                                 final long startPos, final ProgressListener listener) {
            super(wrapped);
            this.listener = listener;
            // Captured once from the wrapped entity and passed as the total in every report.
            this.length = wrapped.getContentLength();
            this.startPos = startPos;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            // Each send writes through a fresh counter, so a repeated write starts counting from
            // startPos again.
            this.wrappedEntity.writeTo(new CountingOutputStream(outstream));
        }

        class CountingOutputStream extends FilterOutputStream {

            /**
             * Time of the last report; starting at 0 makes the first write report at once.
             */
            private long lastListened = 0;
            // 强制刷新进度时间间隔
            private long intervalMs = 0;
            private long transferred = 0;
            /**
             * Holds the total at the previous report, so transferred - speed is the number of
             * bytes since then.
             */
            private long speed = 0;

            public CountingOutputStream(final OutputStream out) {
                super(out);
                this.intervalMs = listener.progressInterval();
                // Counting starts at the resume offset, so totals reflect the whole file rather
                // than just this request.
                transferred += startPos;
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // The array is passed to the wrapped stream in one call, instead of
                // FilterOutputStream's byte-by-byte default.
                out.write(b, off, len);
                transferred += len;
                final long current = System.currentTimeMillis();
                // Reports at most once per interval. With startPos 4000, the first report after an
                // 8192-byte write is (12192, 12192, length), because speed starts at 0.
                if (current - lastListened > intervalMs) {
                    lastListened = current;
                    listener.onProgress(transferred - speed, transferred, length);
                    speed = transferred;
                    // While the listener says WAIT, the sending thread sleeps in 100 ms steps,
                    // ignoring interrupts, and reports again each time; the body stays open
                    // meanwhile.
                    while (true) {
                        if (listener.getStatus() == ProgressListener.ProType.WAIT) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                /* */
                            }

                            listener.onProgress(speed, transferred, length);
                        } else {
                            break;
                        }
                    }

                    // STOP surfaces as an IOException from this write, which ends the transfer of
                    // the body.
                    if (listener.getStatus() == ProgressListener.ProType.STOP) {
                        throw new IOException("handler stop");
                    }
                }
            }

            @Override
            public void write(int b) throws IOException {
                // Single-byte writes count and report but never pause or stop.
                super.write(b);
                transferred++;

                final long current = System.currentTimeMillis();
                if (current - lastListened > intervalMs) {
                    lastListened = current;
                    listener.onProgress(transferred - speed, transferred, length);
                    speed = transferred;
                }
            }
        }
    }

    /**
     * Upload target read from the paramsData reply: where to PUT, which headers and query values
     * to add, whether resuming is allowed, and how to recognise success.
     */
    public static class Source {
        public Map<String, Object> header;
        /**
         * 是否使用断点上传 {0：不是，1：是}
         */
        public long isBreakpoint;
        /**
         * 断点上传分片大小
         */
        public long range;
        /**
         * 上传附带的请求数据
         */
        public Map<String, Object> request;
        /**
         * 上传结果验证类型 {xml,json,code}
         */
        public String style;
        /**
         * 上传成功标识码
         */
        public String successCode;
        /**
         * 上传类型
         */
        public String type;
        /**
         * 请求的文件上传资源 URI
         */
        public String uri;

        public Source() {

        }

        /**
         * Parses JSON text. Null input leaves every field at its default, and unparsable text
         * gives an empty map, so strings stay null and numbers 0.
         */
        public Source(String source) {
            if (source == null) {
                return;
            }
            Map<String, Object> storage = setMap(source);
            try {
                setData(storage);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        private void setData(Map<String, Object> storage) throws URISyntaxException {
            // Reply keys differ from the field names here: downType fills type.
            type = getFromMapAsString(storage, "downType");
            // Numeric strings here go through the hexadecimal parse in getFromMapAsLong.
            range = getFromMapAsLong(storage, "range");
            isBreakpoint = getFromMapAsLong(storage, "isBreakpoint");
            uri = getFromMapAsString(storage, "uri");

            Object request = storage.get("request");
            // request and header are copied only when they are JSON objects; otherwise the fields
            // stay null and putFileS3 skips them.
            if (request instanceof JSONObject) {
                this.request = setMap((JSONObject) request);
            }

            request = storage.get("header");
            if (request instanceof JSONObject) {
                header = setMap((JSONObject) request);
            }

            // analyzeResult carries style directly, but status is itself JSON text that is parsed
            // again to reach successCode: a status of {"successCode":"200"} gives successCode
            // "200".
            request = storage.get("analyzeResult");
            if (request instanceof JSONObject) {
                Map<String, Object> tmpmap = setMap((JSONObject) request);
                style = getFromMapAsString(tmpmap, "style");
                request = getFromMapAsString(tmpmap, "status");
                tmpmap = setMap((String) request);
                successCode = getFromMapAsString(tmpmap, "successCode");
            }
        }

        /**
         * Parse errors are printed and give an empty map.
         */
        private Map<String, Object> setMap(String source) {
            JSONParser parser = new JSONParser();
            JSONObject obj = null;
            try {
                obj = (JSONObject) parser.parse(source);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (obj == null) {
                return new HashMap<>();
            } else {
                return setMap(obj);
            }
        }

        /**
         * Copies into a plain HashMap with String keys; entries with a null key are skipped.
         */
        private Map<String, Object> setMap(JSONObject json) {
            Map<String, Object> storage = new HashMap<>();
            for (Map.Entry<Object, Object> item : ((Set<Map.Entry<Object, Object>>) json.entrySet())) {
                Object key = item.getKey();
                if (key == null) {
                    continue;
                }
                storage.put((String) key,item.getValue());
            }
            return storage;
        }
    }

    /**
     * Holds a fully built request and sends it through one of three upload methods, which differ
     * in how they judge the reply.
     */
    public static final class UploadRequest {
        private final HttpUriRequest request;
        private final Session session;

        public UploadRequest(HttpUriRequest request, Session session) {
            this.request = request;
            this.session = session;
        }

        /**
         * Aborting from another thread makes a running upload fail, and the upload methods then
         * report it as a partial file.
         */
        public final void abort() {
            request.abort();
        }

        public final Entry upload() throws MelridexException {
            HttpResponse response;
            try {
                // Sent with the upload timeout of 180000 ms.
                response = RESTUtility.execute(session, request, UPLOAD_SO_TIMEOUT_MS);
            } catch (MelridexIOException ex) {
                // An I/O error after an abort is reported as MelridexPartialFileException(-1), so
                // a cancelled upload can be told apart from a network failure.
                if (request.isAborted()) {
                    throw new MelridexPartialFileException(-1);
                }
                throw ex;
            }

            Entry entry = new Entry();
            // 449 is accepted as well as 200, and both replies are parsed as JSON into the Entry.
            if (response.getStatusLine().getStatusCode() == 200
                    || response.getStatusLine().getStatusCode() == 449) {
                Map<String, Object> storage = (Map<String, Object>) RESTUtility
                        .parseAsJSON(response);
                entry = new Entry(storage);
            } else {
                // Any other code aborts the request before throwing, releasing the connection
                // without reading the body.
                if (!request.isAborted()) {
                    request.abort();
                }
                throw new MelridexServerException(response);
            }
            return entry;
        }

        /**
         * 返回解析后的JSON对象
         */
        public final Object upload(boolean tag)
                throws MelridexException, IllegalStateException, IOException {
            HttpResponse response;
            try {
                response = RESTUtility.execute(session, request, UPLOAD_SO_TIMEOUT_MS);
            } catch (MelridexIOException ex) {
                if (request.isAborted()) {
                    throw new MelridexPartialFileException(-1);
                }
                throw ex;
            }
            // The parsed JSON is returned whatever the status code; a null response gives null.
            if (response != null) {
                return RESTUtility.parseAsJSON(response);
            }
            return null;
        }

        /**
         * 通过验证上传结果的类型{xml,json,code}判断是否成功
         */
        public final boolean upload(String style, String okValue)
                throws MelridexException, IllegalStateException, IOException {
            HttpResponse response;
            try {
                response = RESTUtility.execute(session, request, UPLOAD_SO_TIMEOUT_MS);
            } catch (MelridexIOException ex) {
                if (request.isAborted()) {
                    throw new MelridexPartialFileException(-1);
                }
                throw ex;
            }
            // With the code style only the status matters: okValue "200" accepts 200 alone, and
            // any other okValue accepts 200 or 201.
            if ("code".equals(style)) {
                if ("200".equals(okValue)) {
                    return response.getStatusLine().getStatusCode() == 200;
                } else {
                    return response.getStatusLine().getStatusCode() == 200
                            || response.getStatusLine().getStatusCode() == 201;
                }

            }
            boolean success = false;
            if ("xml".equals(style)) {
                response.getEntity().getContent();
            } else {
                // For styles other than code and xml, success means the reply's status field
                // equals the string "1".
                success = "1".equals(((JSONObject) RESTUtility.parseAsJSON(response)).get("status"));
            }

            // The request is aborted after the check to release the connection.
            if (!request.isAborted()) {
                request.abort();
            }
            return success;
        }


    }
}
