/*
 * Opens a URL in an external viewer when a dialog button is pressed. An OpenUrlClickListener,
 * built with a BrowserOpener and a URL, sends a VIEW intent through the opener's activity. If
 * starting that activity throws, the stack trace is printed and a short toast says the link cannot
 * be opened in a browser.
 */
package com.ixlavik.intelligenceportal.utils.browser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;

public final class BrowserOpener {
    /**
     * OpenUrlClickListener uses this activity to start the viewer and to show its toast.
     */
    public Activity activity;

    public BrowserOpener(Activity activity) {
        this.activity = activity;
    }

    public static final class OpenUrlClickListener implements DialogInterface.OnClickListener {
        final BrowserOpener browserOpener;
        final String url;

        public OpenUrlClickListener(BrowserOpener browserOpener, String url) {
            this.browserOpener = browserOpener;
            this.url = url;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // The tracker records the click first, so the click is logged even when opening the
            // URL fails.
            Tracker.onClick(dialog, which);
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(this.url);
                intent.setData(content_url);
                this.browserOpener.activity.startActivity(intent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                Toast toast = Toast.makeText(this.browserOpener.activity, "无法在浏览器中打开", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
        }
    }
}
