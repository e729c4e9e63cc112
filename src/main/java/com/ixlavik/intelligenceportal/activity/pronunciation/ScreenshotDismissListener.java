/*
 * On popup dismissal, when the activity's shouldCaptureScreen flag is set, it saves the window's
 * rendered decor view as a JPEG through ImageSaver and shows a success toast. When the flag is
 * clear it does nothing.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.utils.ImageSaver;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

class ScreenshotDismissListener implements PopupWindow.OnDismissListener {
    
    final MoudleWebActivity activity;
    
    ScreenshotDismissListener(MoudleWebActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (activity.shouldCaptureScreen) {
            View view = activity.getWindow().getDecorView();
            // The drawing cache must be enabled and built before getDrawingCache returns the decor
            // view's current rendering.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            // The last two arguments are the same string: the app name followed by a fixed suffix.
            ImageSaver.saveBitmap(activity, bitmap, Bitmap.CompressFormat.JPEG, IpApplication.getInstance().getAppName() + "截图", IpApplication.getInstance().getAppName() + "截图");
            Toast.makeText(activity, "截屏成功,请在相册中查看", Toast.LENGTH_SHORT).show();
        }
    }

}
