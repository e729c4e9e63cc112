// Stand-in for Tencent X5/TBS TbsDownloader: there is no X5 core to fetch.
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsDownloader {

    public static boolean needDownload(Context context, boolean isQuery) {
        return false;
    }
}
