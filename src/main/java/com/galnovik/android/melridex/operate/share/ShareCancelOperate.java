/*
 * Cancels sharing of one folder path with one user. cancelShare packs the path and a one-element
 * username array into a Bundle, reuses a single CancelShareRunnable (built on first use, refilled
 * afterwards) and submits it through the callback's application. The Context must implement
 * ShareUserOperateCallback, and it is also cast to OperationListener for the runnable, so its
 * reply has to reach onResponse. On success the user is removed through the callback and the view
 * refreshed; either way a message box reports the outcome and progress is hidden.
 */
package com.galnovik.android.melridex.operate.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.bean.Users;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.share.ShareUserOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.runnables.share.CancelShareRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

@SuppressLint("HandlerLeak")
public class ShareCancelOperate {
	/**
	 * One-shot switch: set it false to skip the progress indicator for the next request only,
	 * because cancelShare(Details, Bundle) sets it back to true.
	 */
	public boolean canShowWait = true;
	Context cxt;
	ShareUserOperateCallback callback;	
    Handler handler;
	Details currentDetails;
	Users users;
	
	private CancelShareRunnable lRunnable;
	
	/**
	 * The cast throws ClassCastException if the context does not implement
	 * ShareUserOperateCallback.
	 */
	public ShareCancelOperate(Context context){
		cxt = context;
		callback = (ShareUserOperateCallback)context;
	}
	
	/**
	 * 取消用户共享
	 * @param details
	 * @param users
	 */
	public void cancelShare(Details details, Users users){
		// When check() is false no request is sent and no progress or message is shown.
		if (!check()){
			return;
		}
		// Stored here because the completion handler reads it for removal and for the message
		// text.
		this.users = users;
		// Example: a user named bob gives usernames = {"bob"}.
		String usernames[] = {users.getUserName()};
		Bundle data = new Bundle();
		data.putSerializable("path", details.getPath());
		data.putSerializable("usernames", usernames);
		this.cancelShare(details, data);
	}
	
	/**
	 * Called directly, this overload leaves users unchanged, so the completion uses the user
	 * stored by an earlier call.
	 */
	public void cancelShare(Details details, Bundle data){
		if (isCanShowWait()){
			callback.showProgress();
		}else{
			canShowWait = true;
		}
		currentDetails = details;
		// The runnable keeps the listener it was built with; later calls only replace its data.
		if(lRunnable == null){
			lRunnable = new CancelShareRunnable(data, (OperationListener) cxt );
		}else{
			lRunnable.setData(data);
		}		
		callback.getmApplication().request(lRunnable);
	}
	
	public void onResponse( int statusCode, Bundle data, boolean success, 
			String errorMessage, Object response, MelridexServerException e ){
	    this.onCancelShareCompleted( success, data, response, e );
	}
	
	public void onCancelShareCompleted( boolean success, Bundle args, Object response, 
	    	MelridexServerException e ){
		if (success){
			callback.remove(users);
			callback.notifyView();
			Utils.MessageBox(cxt, "取消（"  + users.getUserName() + "）" + "共享成功");
		}else{
			Utils.MessageBox(cxt, "取消（"  + users.getUserName() + "）" + "共享失败");
		}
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
	
	
	public boolean check(){
		return !Utils.hasNoNet(cxt);
	}
}
