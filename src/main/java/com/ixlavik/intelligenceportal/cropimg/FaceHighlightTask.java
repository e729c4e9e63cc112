/*
 * Runs on the helper's handler thread after detection. It records whether more than one face was
 * found, adds a centred square highlight to the crop view, and selects the view's first highlight.
 * Only the face count is read; placement depends on the image size alone.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.graphics.Rect;
import android.graphics.RectF;

final class FaceHighlightTask implements Runnable {
    final FaceDetectTask detectTask;

    FaceHighlightTask(FaceDetectTask faceDetectTask) {
        this.detectTask = faceDetectTask;
    }

    public final void run() {
        detectTask.helper.multipleFaces = detectTask.faceCount > 1;
        HighlightView hvRect = new HighlightView(detectTask.helper.cropView);
        int imageWidth = detectTask.helper.bitmap.getWidth();
        int imageHeight = detectTask.helper.bitmap.getHeight();
        Rect rectOri = new Rect(0, 0, imageWidth, imageHeight);
        // The side is four fifths of the shorter image side. For 1000x600 this gives size 480,
        // left 260 and top 60, so the rect is (260, 60, 740, 540).
        int size = Math.min(imageWidth, imageHeight) * 4 / 5;
        int left = (imageWidth - size) / 2;
        int top = (imageHeight - size) / 2;
        RectF rectFOri = new RectF(left, top, left + size, top + size);
        hvRect.setup(detectTask.imageMatrix, rectOri, rectFOri);
        detectTask.helper.cropView.add(hvRect);
        detectTask.helper.cropView.invalidate();
        if (detectTask.helper.cropView.mHighlightViews.size() > 0) {
            detectTask.helper.selectedView = detectTask.helper.cropView.mHighlightViews.get(0);
            detectTask.helper.selectedView.visible = true;
        }
    }
}
