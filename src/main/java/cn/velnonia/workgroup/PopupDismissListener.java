/*
 * Closes the activity's popup window as soon as any touch reaches the view it is attached to.
 */
package cn.velnonia.workgroup;

import android.view.MotionEvent;
import android.view.View;

/**
 * 
 * desc                       触摸时关闭PopupWindow
 */
class PopupDismissListener implements View.OnTouchListener {

    AddNoticePicActivity activity;
    PopupDismissListener(AddNoticePicActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Focus is turned off before the window is dismissed.
        activity.mPopupWindow.setFocusable(false);        
        activity.mPopupWindow.dismiss();
        // Returning false leaves the touch unconsumed, so the view still handles it.
        return false;
    }
}
