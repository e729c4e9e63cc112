/*
 * Lists a cloud folder so the user can pick one to share. listShareFile stores the Details, puts
 * it in the Bundle under "detail", shows the progress bar, hides no_file and submits a reused
 * ListFileRunnable through getmApplication(). The reply reaches onListFileCompleted through
 * onResponse. On success it clears the CloudFileAdapter with change notification off, and
 * SelectShareFolderTask loads the entry contents, then posts to MyHandler. MyHandler refreshes the
 * view, hides the progress bar and shows no_file when msg.what is 0. The select button is
 * relabelled straight away from the stored folder. A null body only ends pull-to-refresh, and a
 * failure calls notifyView.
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
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.ListFileRunnable;
import com.galnovik.android.melridex.task.share.SelectShareFolderTask;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshListView;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ShareSelectOperate  extends AbstractListOperate {
	/**
	 * One-shot: false skips the progress bar and no_file change for the next listing only, which
	 * then resets it to true.
	 */
	public boolean canShowWait = true;
	/**
	 * The button label reads this field when a reply arrives, so it always reflects the most
	 * recently requested folder.
	 */
	Details currentDetails;
	Handler handler;	
	private ListFileRunnable lRunnable;
	
	/**
	 * Both fields are inherited; callback is kept for the base class's use.
	 */
	public ShareSelectOperate(Context context, ListOperateCallback callback){
		this.cxt = context;
		this.callback = callback;
	}
	
	
	public void listFile(Details currentDetails){
		listShareFile(currentDetails, new Bundle());
	}
	
	
	public void listShareFile(Details currentDetails, Bundle data){
		if (isCanShowWait()){
			getActivity().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.no_file).setVisibility(View.GONE);
		}else{
			canShowWait = true;
		}
		
		this.currentDetails = currentDetails;
		// putSerializable accepts it only because Details is Serializable; the runnable reads the
		// folder from this key.
		data.putSerializable("detail", currentDetails);
		// Built once with the context as listener; later listings only swap in the new Bundle.
		if(lRunnable == null){
			lRunnable = new ListFileRunnable(data, (OperationListener) cxt );
		}else{
			lRunnable.setData(data);
		}		
		getmApplication().request(lRunnable);
	}
	
	@Override
	public void onResponse( int statusCode, Bundle data, boolean success, 
			String errorMessage, Object response, MelridexServerException e ){
	    this.onListFileCompleted( success, data, response, e );
	}
	
	
	/* 
	 * 根据返回结果值处理回调值
	 */  
	public void onListFileCompleted( boolean success, Bundle args, Object response, 
	    	MelridexServerException e ){
		if(handler == null){
			handler = new MyHandler();
		}
		if (success){
			if (response == null){
				((PullToRefreshListView)getActivity().findViewById(R.id.lv)).onRefreshComplete();
				return;
			}
			// The response must be a MelridexAPI.Entry, or this cast throws.
			List<MelridexAPI.Entry> behaviors = ((MelridexAPI.Entry) response).contents;
			CloudFileAdapter adapter = (CloudFileAdapter)getAdapter();
			// Notification is switched off before clear() so the emptied list is not drawn;
			// notifyView in MyHandler refreshes it after the task reports back.
			adapter.setNotifyOnChange(false);
			adapter.clear();
			SelectShareFolderTask setSelectDataTask = 
				new SelectShareFolderTask(cxt, handler);
			if (MelridexContext.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
				setSelectDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, behaviors); 
			}else{
				setSelectDataTask.execute(behaviors);
			}
			// Only the exact root "/" gets the not-shareable label. Example: a folder named docs
			// gives the label 共享（docs）. The label is set before the task finishes.
			if(currentDetails.getPath().equalsIgnoreCase("/")){
				((TextView)getActivity().findViewById(R.id.btnSelect)).setText("根目录（不能共享）");
			}else{
				((TextView)getActivity().findViewById(R.id.btnSelect)).setText("共享（" + currentDetails.getName() + "）");
			}
			
		}else{
			// Failure leaves the adapter as it was and only refreshes the view.
			notifyView();
		}
	}
    
	class MyHandler extends Handler{
    	@Override
    	public void handleMessage( Message msg ){
    		notifyView();
    		getActivity().findViewById(R.id.progressbar).setVisibility(View.GONE);
    		// Only what == 0 shows the no_file view; other values leave it hidden.
    		if (msg.what == 0){
    			getActivity().findViewById(R.id.no_file).setVisibility(View.VISIBLE);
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
