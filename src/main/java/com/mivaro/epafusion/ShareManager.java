package com.mivaro.epafusion;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a page of the H5 container through the system share sheet (the channels the page
 * names are the apps the user may pick there).
 */
public class ShareManager {

    /** Told how the share ended. */
    public interface ShareCallback {
    }

    public void share(Activity activity, String channels, String title, String content, String url,
            String imageUrl, int type, ShareCallback callback) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(content) ? url : content + " " + url);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
