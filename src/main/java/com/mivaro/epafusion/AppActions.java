package com.mivaro.epafusion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What the container asks of its host app: to be told when the user logs in (listeners wait
 * here until then), and to share a page. Sharing goes through the system share sheet.
 */
public class AppActions {
    private final List<AppActionListener> listeners = new ArrayList<>();

    /** Waits for the host's next login. */
    public interface AppActionListener {
    }

    public synchronized void registerListener(AppActionListener listener) {
        listeners.add(listener);
    }

    /** channel 1, 2 or 3 names the target app; the share sheet lets the user pick it. */
    public void shareTo(Activity activity, int channel, String title, String url, String content, Bitmap bitmap) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(content) ? url : content + " " + url);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
