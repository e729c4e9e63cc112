/*
 * Click handler that hands the tap to the activity's screen-capture confirmation step; it keeps no
 * state beyond the activity reference.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.view.View;

class CaptureClickListener implements View.OnClickListener {
    
    final MoudleWebActivity activity;
    
    CaptureClickListener(MoudleWebActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.captureScreenConfirm();
    }

}
