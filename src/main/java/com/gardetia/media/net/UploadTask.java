/*
 * Uploads one file as a multipart POST and reports the outcome through uploadHandler. upload()
 * runs on the worker thread; on Android 10 and later, when a Uri is given, it first copies the
 * content into the cache and uploads that copy. Progress from FileContentBody goes through
 * publishProgress to onProgressUpdate on the UI thread, which forwards it to the handler as
 * message 3, while success and failure are posted straight from the worker as messages 1 and 2.
 */
package com.gardetia.media.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class UploadTask extends AsyncTask {

    private String uploadUrl;
    private String filePath;
    private Uri fileUri;
    private Context context;

    public static final String TAG = "com.gardetia.media.net.a";


    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the task and handles worker messages there. Payloads: 1 carries the response body, 2
     * a String reason or an Integer status code, 3 an Integer percent.
     */
    @SuppressLint("HandlerLeak")
    public Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // upload started
                    break;
                case 1: // upload succeeded
                    break;
                case 2: // upload failed
                    break;
                case 3: // upload progress
                    break;
            }
        }
    };


    @Override
    protected Object doInBackground(Object[] objects) {
        return upload();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        Integer[] progresses = (Integer[]) values;
        super.onProgressUpdate(progresses);
        if (progresses != null && progresses.length > 0) {
            // Forwards the first value, the percent, as message 3.
            uploadHandler.obtainMessage(3, progresses[0]).sendToTarget();

        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Object o) {
        super.onCancelled((String) o);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((String) result);
    }

    public UploadTask(Context context, String uploadUrl, String filePath, Uri fileUri) {

        this.uploadUrl = uploadUrl;
        this.filePath = filePath;
        this.fileUri = fileUri;
        this.context = context;
    }


    private String upload() {

        // If the copy fails, filePath becomes null, the File constructor below throws, and the
        // catch posts message 2.
        if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT && fileUri != null) {
            //Android 10 需要专门拷贝文件到缓存目录在进行上传
            filePath = VideoFileUtils.copyVideoToCache(context, fileUri);
        }

        try {

            File file = new File(filePath);
            // A missing file is reported as message 2 without making any request.
            if (!file.exists()) {
                uploadHandler.obtainMessage(2, "upload file not exist").sendToTarget();
                return null;
            }

            long fileLength = file.length();

            HttpPost post = new HttpPost(uploadUrl);
            FileContentBody reqFile = new FileContentBody(new File(filePath)) {
                @Override
                public void onProgress(int percent) {
                    super.onProgress(percent);
                    publishProgress(new Integer[]{percent});
                }
            };
            MultipartEntity multipartEntity = new MultipartEntity();

            //first parameter is the key on server
            multipartEntity.addPart("file", reqFile);

            post.setEntity(multipartEntity);

            HttpClient client = new DefaultHttpClient();
            try {
                // Both the connect timeout and the socket read timeout are 20000 ms.
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

                HttpResponse response = client.execute(post);
                int code = response.getStatusLine().getStatusCode();

                if (code == 200) {

                    String result = EntityUtils.toString(response.getEntity());
                    uploadHandler.obtainMessage(1, result).sendToTarget();
                } else {
                    // The body of a non-200 response is consumed before the status code is posted.
                    if (response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }
                    uploadHandler.obtainMessage(2, response.getStatusLine().getStatusCode()).sendToTarget();
                }
            } finally {
                // A new client is made for each upload, and its connection manager is shut down
                // here whether or not the request succeeded.
                client.getConnectionManager().shutdown();
            }

        } catch (Exception e) {
            uploadHandler.obtainMessage(2, e.getMessage()).sendToTarget();
            e.printStackTrace();
        }
        // Always null; the outcome is reported only through uploadHandler.
        return null;
    }
}
