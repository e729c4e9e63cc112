// Stand-in for Tencent X5/TBS TbsListener (the X5 web core, not served): the called members only.
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int percent);
}
