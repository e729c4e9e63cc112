/* Stand-in for librestreaming (RTMP push with camera preview and filters, called here under its obfuscated names), which no registry here serves: a camera device and stream stand-in, no encoder and no network. */
package me.lake.librestreaming.ws;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera preview that pushes to an RTMP URL. The stand-in camera shows a grey frame; a stream
 * opens at once (result 0) when a URL is given and the view is set up, and closes on stop.
 */
public class StreamLiveCameraView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<me.lake.librestreaming.core.a.a_2> listeners = new ArrayList<>();
    private a_2 options;
    private me.lake.librestreaming.c.a.a_2 hardVideoFilter;
    private boolean streaming;
    private boolean flashOn;
    private boolean frontCamera;
    private int videoBitrate;
    private String url;

    public StreamLiveCameraView(Context context) {
        super(context);
    }

    public StreamLiveCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context, a_2 options) {
        this.options = options;
        this.videoBitrate = options.f;
    }

    public void addStreamStateListener(me.lake.librestreaming.core.a.a_2 listener) {
        listeners.add(listener);
    }

    public void setHardVideoFilter(me.lake.librestreaming.c.a.a_2 filter) {
        this.hardVideoFilter = filter;
    }

    public void reSetVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public void toggleFlashLight() {
        flashOn = !flashOn;
    }

    public void swapCamera() {
        frontCamera = !frontCamera;
    }

    public void takeScreenShot(final me.lake.librestreaming.core.a.b_2 listener) {
        final int w = getWidth() > 0 ? getWidth() : 64;
        final int h = getHeight() > 0 ? getHeight() : 64;
        main.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.GRAY);
                listener.onScreenShotResult(bitmap);
            }
        });
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void startStreaming(String rtmpUrl) {
        final int result = options != null && rtmpUrl != null && !rtmpUrl.isEmpty() ? 0 : -1;
        url = rtmpUrl;
        streaming = result == 0;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (me.lake.librestreaming.core.a.a_2 l : new ArrayList<>(listeners)) {
                    l.onOpenConnectionResult(result);
                }
            }
        });
    }

    public void stopStreaming() {
        if (!streaming) {
            return;
        }
        streaming = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (me.lake.librestreaming.core.a.a_2 l : new ArrayList<>(listeners)) {
                    l.onCloseConnectionResult(0);
                }
            }
        });
    }

    public void destroy() {
        streaming = false;
        listeners.clear();
    }
}
