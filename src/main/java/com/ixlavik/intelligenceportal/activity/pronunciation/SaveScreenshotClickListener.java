/*
 * Click handler that arms a screenshot by setting the activity's shouldCaptureScreen flag, then
 * dismisses the popup; ScreenshotDismissListener captures on dismissal when that flag is set.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.view.View;

class SaveScreenshotClickListener implements View.OnClickListener {
    
    final MoudleWebActivity activity;
    
    SaveScreenshotClickListener(MoudleWebActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        activity.shouldCaptureScreen = true;
        activity.popPayConfrimWindow.dismiss();
    }
}
