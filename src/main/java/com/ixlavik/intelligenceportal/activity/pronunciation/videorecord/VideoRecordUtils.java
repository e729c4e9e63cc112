/*
 * Pulls a still frame from a video file so it can be used as a preview image.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation.videorecord;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class VideoRecordUtils {
    
    /**
     * Returns the sync frame closest to time 0. It returns null if the path cannot be read or no
     * frame is found. Exceptions are logged, and the retriever is released in finally however the
     * try ends.
     */
    public static Bitmap getVideoScreenShot(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap b = null;
        try {
            retriever.setDataSource(videoPath);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // frameAtTime 指定视频的时间位置
            b = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Errors during release are swallowed so they cannot replace the bitmap being
                // returned.
                retriever.release();
            } catch (Exception e) {
            }
        }
        return b;
    }
}
