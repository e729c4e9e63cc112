/*
 * Loads the share list into MyShareActivity. listShare shows the progress bar, hides the
 * activity's progressView and submits a reused ShareListFileRunnable with an empty Bundle through
 * the global application. The reply comes back through onResponse to onListFileCompleted. With a
 * body, the adapter is cleared and SetShareListDataTask fills it in the background from the Shares
 * contents. The task then posts to MyHandler, which refreshes the view, hides the progress bar and
 * shows progressView again when msg.what is 0. A null body only ends pull-to-refresh, and a
 * failure calls notifyView. cxt must be a MyShareActivity that also implements OperationListener.
 */
package com.galnovik.android.melridex.operate.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.MyShareActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.share.ShareListFileRunnable;
import com.galnovik.android.melridex.task.share.SetShareListDataTask;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshListView;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ShareListOperate extends AbstractListOperate {
	
	/**
	 * Created lazily on the first completion; new Handler() binds to the creating thread's Looper,
	 * so that call must run on a thread that has one, normally the main thread.
	 */
	Handler handler;	
	private ShareListFileRunnable lRunnable;
	/**
	 * One-shot: false skips the progress bar for the next listShare only, which then resets it to
	 * true.
	 */
	public boolean canShowWait = true;
	
	public ShareListOperate(Context context){
		this.cxt = context;
	}
	
	public void listShare(){
		if (isCanShowWait()){
			getActivity().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			((MyShareActivity)cxt).progressView().setVisibility(View.GONE);
		}else{
			canShowWait = true;
		}
		
		// The list request carries no parameters, so an empty Bundle is sent each time.
		Bundle data = new Bundle();
		if(lRunnable == null){
			lRunnable = new ShareListFileRunnable(data, (OperationListener) cxt );
		}else{
			lRunnable.setData(data);
		}		
		MelridexContext.application.request(lRunnable);
	}
	
	/**
	 * Replaces cxt for later UI work, but an already built runnable keeps the listener taken from
	 * the old context.
	 */
	public void setContext(Context context){
		this.cxt = context;
	}
	
	@Override
	public void onResponse( int statusCode, Bundle data, boolean success, 
			String errorMessage, Object response, MelridexServerException e ){
	    this.onListFileCompleted( success, data, response, e );
	}
	
	
	/* 
	 * 根据返回结果值处理回调值
	 */  
	public void onListFileCompleted( boolean success, Bundle args, Object response, MelridexServerException e ){
		if(handler == null){
			handler = new MyHandler();
		}
		if (success){
			// A successful reply with no body leaves the current list in place and only stops the
			// refresh animation.
			if (response == null){
				((PullToRefreshListView)getActivity().findViewById(R.id.lv)).onRefreshComplete();
				return;
			}
			// The response must be a MelridexAPI.Shares, or this cast throws.
			List<MelridexAPI.Shares> behaviors = ((MelridexAPI.Shares) response).contents;
			((MyShareActivity)cxt).getAdapter().clear();
			SetShareListDataTask setShareListDataTask = new SetShareListDataTask(((MyShareActivity)cxt), handler);
			// From Honeycomb on, execute() runs tasks one at a time, so the thread pool lets this
			// load run alongside other AsyncTasks.
			if (MelridexContext.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
				setShareListDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, behaviors);
			}else{
				setShareListDataTask.execute(behaviors);
			}
		}else{
			notifyView();
		}
	}
    
	class MyHandler extends Handler{
    	@Override
    	public void handleMessage( Message msg ){
    		((MyShareActivity)cxt).notifyView();
    		getActivity().findViewById(R.id.progressbar).setVisibility(View.GONE);
    		// Only what == 0 shows progressView again; any other value leaves it hidden.
    		if (msg.what == 0){
    			((MyShareActivity)cxt).progressView().setVisibility(View.VISIBLE);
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
}
