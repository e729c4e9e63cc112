/*
 * Button handler for the dialog InitTask shows on an engine init error; it reports the click and
 * finishes InitTask's activity.
 */
package com.gardetia.hhscan;

import android.content.DialogInterface;

import com.bytedance.applog.tracker.Tracker;

final class InitErrorClickListener implements android.content.DialogInterface.OnClickListener
{
	
	final InitTask initTask;
	
	InitErrorClickListener(InitTask inittask)
    {
        super();

        initTask = inittask;
    }
	
	public final void onClick(DialogInterface dialoginterface, int i)
    {
		Tracker.onClick(dialoginterface, i);
        initTask.activity.finish();
    }
}
