/*
 * Button handler for the camera-failure dialog: it reports the click to the Tracker and then
 * finishes the scanning activity.
 */
package com.gardetia.hhscan;

import android.content.DialogInterface;

import com.bytedance.applog.tracker.Tracker;

final class CameraErrorClickListener implements android.content.DialogInterface.OnClickListener
{
	
	final BankcardPreviewActivity activity;

	
	CameraErrorClickListener(BankcardPreviewActivity bankcardpreviewactivity)
    {
        super();

        activity = bankcardpreviewactivity;
    }
	
	public final void onClick(DialogInterface dialoginterface, int i)
    {
		Tracker.onClick(dialoginterface, i);
        activity.finish();
    }
}
