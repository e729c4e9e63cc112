/*
 * Runs the engine's init with the app key on a worker thread, then on the main thread shows a
 * non-cancelable error dialog if the returned code is not 0.
 */
package com.gardetia.hhscan;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.pelrofen.ccrengine.CommonUtil;

final class InitTask extends AsyncTask
{

	final BankcardPreviewActivity activity;
	final String appKey;
	
	InitTask(BankcardPreviewActivity bankcardpreviewactivity, String s)
    {
        super();

        activity = bankcardpreviewactivity;
        appKey = s;
    }
	
	  protected final void onPostExecute(Object obj)
	    {
	        Integer integer = (Integer)obj;
	        // 0 means success and nothing is shown; any other code is shown with the engine's
	        // message for it.
	        if(integer.intValue() != 0)        

	            (new AlertDialog.Builder(activity)).setMessage((new StringBuilder()).append("Error ").append(integer).append("\n").append("MSG:").append(CommonUtil.commentMsg(integer.intValue())).toString()).setNegativeButton(0x104000a, new InitErrorClickListener(this)).setCancelable(false).create().show();

	    }

	  protected final Object doInBackground(Object aobj[])
	    {
	        // The boxed code is passed to onPostExecute, which unboxes it.
	        return Integer.valueOf(activity.ccrEngine.init(activity, appKey));
	    }
}
