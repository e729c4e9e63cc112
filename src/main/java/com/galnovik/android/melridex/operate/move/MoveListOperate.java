/*
 * Lists a cloud folder's contents for a move-destination screen. listMoveFile sends a
 * ListFileRunnable, and onResponse passes the result to onListFileCompleted. That method clears
 * this object's adapter and starts a SetDataMoveTask, which fills the hosting Activity's adapter
 * off the main thread. The task reports back through MyHandler, which refreshes the view and hides
 * the progress bar. currentDetails is set on every request and gives the task the ID of the folder
 * most recently requested.
 */
package com.galnovik.android.melridex.operate.move;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.CloudFolderBrowserActivity;
import com.galnovik.android.melridex.activity.CloudMoveFileActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.ListFileRunnable;
import com.galnovik.android.melridex.task.files.SetDataMoveTask;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshListView;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

@SuppressLint("HandlerLeak")
public class MoveListOperate extends AbstractListOperate{



	public MoveListOperate(Context cxt ,ListOperateCallback callback) {
		this.cxt = cxt;
		this.callback = callback;
	}
	public void listMoveFile(Details details) {
		listMoveFile(details, new Bundle());
	}
	
	private ListFileRunnable lRunnable;
	/**
	 * When this is false, the next listMoveFile skips the progress bar once and resets the flag to
	 * true, so a caller must clear it again before each call it wants to keep quiet.
	 */
	public boolean canShowWait = true;
	public boolean isCanShowWait() {
		return canShowWait;
	}
	public void setCanShowWait(boolean canShowWait) {
		this.canShowWait = canShowWait;
	}

	/** 文件列表当前位置数据 */
	Details currentDetails;
	
	public void listMoveFile(Details detail ,Bundle extras) {
		if(isCanShowWait()){
			getActivity().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.no_file).setVisibility(View.GONE);
		}else{
			canShowWait = true;
		}
		currentDetails = detail;
		// The detail is written into the caller's Bundle, so the Bundle passed in is changed.
		extras.putSerializable("detail", detail);
		// The runnable is created once with cxt as its listener, and later requests only replace
		// its data.
		if (lRunnable == null) {
			lRunnable = new ListFileRunnable(extras, (OperationListener) cxt);
		}else {
			lRunnable.setData(extras);
		}
		this.getmApplication().request(lRunnable);
	}

	
	@Override
	public void onResponse(int action, Bundle extras, boolean success, String msgStr, Object response,MelridexServerException webException) {
		onListFileCompleted(success,extras,response,webException); 
	}
	Handler handler;
	public void onListFileCompleted(boolean success, Bundle extras, Object response, MelridexServerException webException) {
		// The Handler is created lazily; its no-argument constructor binds it to the Looper of the
		// thread that first reaches this line.
		if (handler == null) {
			handler = new MyHandler();
		}
		if (success) {
			// A successful but empty reply only stops the pull-to-refresh and hides the spinner,
			// leaving the adapter's current items in place.
			if (response == null) {
				((PullToRefreshListView)getActivity().findViewById(R.id.lv)).onRefreshComplete();
				getActivity().findViewById(R.id.progressbar).setVisibility(View.GONE);
				return;
			}
			MelridexAPI.Entry ent = (MelridexAPI.Entry) response;
			List<MelridexAPI.Entry> contents = ent.contents;
			
			CloudFileAdapter adapter = (CloudFileAdapter) getAdapter();
			// Notification is turned off before clear, so clearing does not redraw the list; the
			// redraw happens later through notifyView in MyHandler.
			adapter.setNotifyOnChange(false);
			adapter.clear();
			CloudFileAdapter adapter_other = null;
			// The target adapter is chosen by the Activity type; for any other context it stays
			// null and is passed to the task as null.
			if (cxt instanceof CloudFolderBrowserActivity) {
				adapter_other = CloudFolderBrowserActivity.class.cast(cxt).getAdapter();
			}else if (cxt instanceof CloudMoveFileActivity) {
				adapter_other = CloudMoveFileActivity.class.cast(cxt).getAdapter();
			}
			SetDataMoveTask setDataMoveTask = new SetDataMoveTask((Activity) cxt,adapter_other,handler);
			// From Honeycomb on, executeOnExecutor runs the task on the shared thread pool rather
			// than queuing it behind other AsyncTasks; older versions use plain execute.
			if (MelridexContext.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setDataMoveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contents,currentDetails.getID());
			} else {
				setDataMoveTask.execute(contents,currentDetails.getID());
			}
		} else {
			// On failure the list is refreshed as it is and the spinner is hidden, with no message
			// shown here.
			notifyView();
			getActivity().findViewById(R.id.progressbar).setVisibility(View.GONE);
		}
	}
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message message) {
			notifyView();
			getActivity().findViewById(R.id.progressbar).setVisibility(View.GONE);
			// A message with what equal to 0 also shows the no-file view; any other value leaves
			// that view as it was.
			if (message.what == 0) {
				getActivity().findViewById(R.id.no_file).setVisibility(View.VISIBLE);
			}
		}
	}

}
