/* Stand-in for librestreaming (RTMP push with camera preview and filters, called here under its obfuscated names), which no registry here serves: a camera device and stream stand-in, no encoder and no network. */
package me.lake.librestreaming.core.a;

import android.graphics.Bitmap;

/** Receives a frame of the preview. */
public interface b_2 {
    void onScreenShotResult(Bitmap bitmap);
}
