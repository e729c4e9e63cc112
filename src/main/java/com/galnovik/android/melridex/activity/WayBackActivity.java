/*
 * Shows the contact-history list and lets the user restore contacts to a chosen history entry.
 * init wires a pull-to-refresh swipe list to a WayBackAdapter and registers this activity with the
 * ContactsOperateFactory singleton, whose history operate does the fetching. pullData runs on
 * every resume and on each pull-to-refresh, and server replies come back through onResponse, which
 * passes them to that operate before ending the refresh spinner. reBackData starts a
 * RestoreContactsTask in the background and shows a progress dialog that the handler from
 * initMHandler updates and closes from the task's messages.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseAuthenticateActivity;
import com.galnovik.android.melridex.adapter.WayBackAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.operate.contact.ContactStatus;
import com.galnovik.android.melridex.operate.factory.ContactsOperateFactory;
import com.galnovik.android.melridex.task.contacts.RestoreContactsTask;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.load.WaitProgressRestoreDialog;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshBase;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView;
import com.galnovik.android.melridex.widget.swipelistview.SwipeListView;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.model.LContactCount;
import com.melridex.client.model.LContactHistory;

import java.util.ArrayList;

public class WayBackActivity extends BaseAuthenticateActivity implements
		View.OnClickListener, ItemOperateCallback {

	/**
	 * Pull-to-refresh wrapper around the list; listView is its inner refreshable view.
	 */
	private PullToRefreshSwipeListView dateListView;
	protected SwipeListView listView;
	private WayBackAdapter adapter;
	/**
	 * Set true when a restore starts; the handler clears it on message 100 or 98.
	 */
	protected boolean isRestoring = false;
	/**
	 * Created anew by each reBackData call; the handler expects it to exist whenever a progress or
	 * result message arrives.
	 */
	WaitProgressRestoreDialog waitProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_activity_way_back);
		init();
	}

	@SuppressLint("InflateParams")
	public void init() {
		// Registers this activity as both context and callback on the shared factory, before the
		// first pullData that onResume triggers.
		ContactsOperateFactory.getInstance().setParams(this, this);
		// Starts with an empty list; getAdapter exposes it to other code.
		adapter = new WayBackAdapter(this, new ArrayList<LContactHistory>());

		// 显示底部提示底
		View footView = this.getLayoutInflater().inflate(
				R.layout.ls_list_contact_history_foot, null);

		// The cast throws ClassCastException if the layout holds a different view type under this
		// id.
		this.dateListView = PullToRefreshSwipeListView.class.cast(this
				.findViewById(R.id.lw_activity_way_bak_list));

		View v = this.getLayoutInflater().inflate(
				R.layout.ls_history_empty, null);

		this.dateListView.setEmptyView(v);

		((TextView) this.findViewById(R.id.nofile_tv)).setText(getResources()
				.getText(R.string.ls_lw_way_bak_none_history));

		this.listView = this.dateListView.getRefreshableView();

		// 底部提示布局
		this.listView.addFooterView(footView);
		// The footer is added before setAdapter because older Android versions reject
		// addFooterView after an adapter is set.
		footView.setVisibility(View.VISIBLE);

		this.listView.requestFocus();
		this.listView.setAdapter(this.adapter);
		// Passes the wrapper's scroll events to the swipe list's own listener so swipe handling
		// still sees scrolling.
		this.dateListView.setOnScrollListener(this.dateListView
				.getRefreshableView().getScrollListener());
		this.dateListView
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<SwipeListView>() {
					@Override
					public void onPullEvent(
							PullToRefreshBase<SwipeListView> refreshView,
							PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
						// Any pull closes swiped-open rows so none stay open while the list
						// refreshes.
						refreshView.getRefreshableView().closeOpenedItems();
					}

				});
		this.dateListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<SwipeListView> refreshView) {
						// Same fetch as onResume; the spinner is stopped in onResponse when the
						// reply arrives.
						WayBackActivity.this.pullData();
					}
				});
	}

	/**
	 * Shows the progress bar and hides the no-file view; hideWait reverses this and shows no_file
	 * only when asked.
	 */
	public void showWait() {
		WayBackActivity.this.findViewById(R.id.progressbar).setVisibility(
				View.VISIBLE);
		WayBackActivity.this.findViewById(R.id.no_file).setVisibility(
				View.GONE);
	}

	public void hideWait(boolean showNoFile) {
		WayBackActivity.this.findViewById(R.id.progressbar).setVisibility(
				View.GONE);
		if (showNoFile) {
			WayBackActivity.this.findViewById(R.id.no_file).setVisibility(
					View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// Tears down the shared factory before the base teardown, which may also destroy it if the
		// activity is marked finished.
		ContactsOperateFactory.getInstance().destory();
		super.onDestroy();
	}

	public void pullData() {
		ContactsOperateFactory.getInstance().getContactsHistoryOperate()
				.pullHistory();
	}

	/**
	 * Empty ItemOperateCallback implementations; this screen ignores these updates.
	 */
	@Override
	public void updateLocation(Integer[] progress) {
	}

	@Override
	public void updateRemote(LContactCount count) {
	}

	@Override
	public void changeSycnStatus(boolean isOperate) {
	}

	@Override
	public void loadDefaultTip(boolean refresh) {
	}

	public WayBackAdapter getAdapter() {
		return this.adapter;
	}

	@Override
	public void onResponse(int action, Bundle extras, boolean isSuccess,
			String result, Object details, MelridexServerException exception) {
		// The history operate handles the reply first. The spinner then stops whether the call
		// succeeded or failed, and super closes the wait dialog and routes actions 18 and 31.
		ContactsOperateFactory.getInstance().getContactsHistoryOperate()
				.onResponse(action, extras, isSuccess, result, details,
						exception);
		if (this.dateListView.isRefreshing()) {
			this.dateListView.onRefreshComplete();
		}
		super.onResponse(action, extras, isSuccess, result, details, exception);

	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-fetches the history on every return to the screen.
		this.pullData();
	}

	public void reBackData(LContactHistory lContactHistory) {
		isRestoring = true;
		// On API 11 and later the task goes to the thread pool, because the default serial
		// executor would queue it behind other AsyncTasks.
		if (MelridexContext.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new RestoreContactsTask(this, mHandler).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, lContactHistory);
		} else {
			new RestoreContactsTask(this, mHandler)
					.execute(lContactHistory);
		}

		// The dialog is not cancellable, so only the handler's messages close it.
		waitProgressDialog = new WaitProgressRestoreDialog(this);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.show();
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void initMHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// Progress arrives as a float string and is truncated, e.g. "42.7" becomes 42.
				case 97:
					String sNumbers = msg.obj.toString();
					int iNum = Float.valueOf(sNumbers).intValue();
					waitProgressDialog.setProgress(iNum);
					break;
				// Restore finished: close the dialog, tell the user, and allow another restore.
				case 100:
					// 还原到指定版本成功
					waitProgressDialog.dismiss();
					Utils.MessageBox(WayBackActivity.this, "还原到指定版本成功");
					isRestoring = false;
					break;
				// Contacts permission problem: the dialog closes and a message asks the user to
				// grant access.
				case 102:
					waitProgressDialog.dismiss();
					Utils.MessageBox(WayBackActivity.this, "通讯录读写权限不足，请到权限管理中设置");
					break;
				// Restore failed: close the dialog, report it, and allow another restore.
				case 98:
					waitProgressDialog.dismiss();
					Utils.MessageBox(WayBackActivity.this, "还原到指定版本失败");
					isRestoring = false;
					break;
				}
			}
		};
		// The same handler goes to the ContactStatus singleton so its messages also reach this
		// screen.
		ContactStatus.getInstance().setmHandler(mHandler);
	}

	@Override
	public Handler getmHandler() {
		return mHandler;
	}
}
