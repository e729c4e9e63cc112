package com.ixlavik.intelligenceportal.components;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;

/**
 * Screen that shows a download's progress. The downloader starts it, then reaches the open one
 * through getInstance() to update it and close it; with none open, getInstance() gives a bare one.
 */
public class DownloadProgressDialog extends Activity {

    private static DownloadProgressDialog instance;
    private ProgressBar bar;
    private TextView text;
    private boolean onFront;

    /** The screen shown, else a bare one that is not on front (its progress and close do nothing). */
    public static DownloadProgressDialog getInstance() {
        if (instance == null) {
            instance = new DownloadProgressDialog();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_progress_dialog);
        bar = (ProgressBar) findViewById(R.id.download_progress_bar);
        text = (TextView) findViewById(R.id.download_progress_text);
        setFinishOnTouchOutside(false);
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        onFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        onFront = false;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public boolean isOnFront() {
        return onFront;
    }

    /** done and max in the same unit (KB). */
    public void updateProgress(int done, int max) {
        if (max > 0 && bar != null) {
            bar.setMax(max);
            bar.setProgress(done);
            text.setText(done * 100L / max + "%");
        }
    }

    public void closseProgressDialog() {
        if (bar != null) {
            finish();
        }
    }
}
