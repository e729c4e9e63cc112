// Stand-in for OkGo's file download callback (see com.lzy.okgo.OkGo): the file goes to
// destFileDir/destFileName; called on the main thread.
package com.lzy.okgo.callback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileCallback {

    public final String destFileDir;
    public final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onSuccess(File file, Call call, Response response);

    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    public void onError(Call call, Response response, Exception e) {
    }
}
