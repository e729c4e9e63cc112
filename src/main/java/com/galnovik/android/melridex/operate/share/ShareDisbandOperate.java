/*
 * Dissolves a share, or leaves it when isOwner is false, for the path of the given Details.
 * diasband puts that path into the request Bundle and submits a reused DisbandeShareRunnable
 * through the callback's application; the Context must implement both ShareUserOperateCallback and
 * OperationListener. The reply goes to onResponse and then onCompleted, which shows a message
 * chosen by success and isOwner. Only success finishes the hosting Activity, so the context must
 * also be an Activity on that path. Progress is hidden in every outcome.
 */
package com.galnovik.android.melridex.operate.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.share.ShareUserOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.runnables.share.DisbandeShareRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

@SuppressLint("HandlerLeak")
public class ShareDisbandOperate {
	public boolean canShowWait = true;
	/**
	 * Chooses only the message wording; the request Bundle is the same whichever value it holds.
	 */
	public boolean isOwner = true;
	Context cxt;
	ShareUserOperateCallback callback;	
    Handler handler;
	Details currentDetails;
	
	private DisbandeShareRunnable lRunnable;
	
	public ShareDisbandOperate(Context context){
		cxt = context;
		callback = (ShareUserOperateCallback)context;
	}
	
	public void diasband(Details details){
		if (!check()){
			return;
		}
		// Only this overload runs the network check; calling the Bundle overload directly skips
		// it.
		diasband(details, new Bundle());
	}
	
	public void diasband(Details details, Bundle data){
		if (isCanShowWait()){
			callback.showProgress();
		}else{
			// Resets the one-shot switch so that a false value skips progress for a single request
			// only.
			canShowWait = true;
		}
		currentDetails = details;
		// Writes "path" into the caller's Bundle, replacing any value already under that key.
		data.putSerializable("path", details.getPath());
		if(lRunnable == null){
			lRunnable = new DisbandeShareRunnable(data, (OperationListener) cxt );
		}else{
			lRunnable.setData(data);
		}		
		callback.getmApplication().request(lRunnable);
	}
	
	public void onResponse( int statusCode, Bundle data, boolean success, 
			String errorMessage, Object response, MelridexServerException e ){
	    this.onCompleted( success, data, response, e );
	}
	
	public void onCompleted( boolean success, Bundle args, Object response, 
	    	MelridexServerException e ){
		// Example: success with isOwner false shows the leave-share message and then closes the
		// Activity.
		if (success){
			if(isOwner){
				Utils.MessageBox(cxt, "成功解散该共享");
			}else{
				Utils.MessageBox(cxt, "退出共享成功");
			}
			((Activity)cxt).finish();
		}else{
			if(isOwner){
				Utils.MessageBox(cxt, "解散该共享失败");
			}else{
				Utils.MessageBox(cxt, "退出共享失败");
			}
		}
		// Runs after finish() on success as well, so the indicator is still cleared.
		callback.hideProgress();
	}
	
	class MyHandler extends Handler{
    	@Override
    	public void handleMessage( Message msg ){
    		callback.notifyView();
    		callback.getActivity().findViewById(R.id.progressbar).setVisibility(View.GONE);
    		if (msg.what == 0){
    			callback.getActivity().findViewById(R.id.no_file).setVisibility(View.VISIBLE);
    		}
    	}
    };
	
	public boolean isCanShowWait() {
		return canShowWait;
	}
	
	/**
	 * @param canShowWait
	 */
	public void setCanShowWait(boolean canShowWait) {
		this.canShowWait = canShowWait;
	} 
	
	
	/**
	 * @return the isOwner
	 */
	public boolean isOwner() {
		return isOwner;
	}

	/**
	 * @param isOwner the isOwner to set
	 */
	public void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	public boolean check(){
		return !Utils.hasNoNet(cxt);
	}
}
