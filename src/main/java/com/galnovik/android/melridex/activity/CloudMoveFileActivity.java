/*
 * Lets the user walk the cloud folder tree and pick a destination folder for a move, or create a
 * folder there. The list `navigations` and the breadcrumb views in `layNav` grow and shrink
 * together, one entry per folder level, and `currentDetails` is always the folder being listed.
 * Folder listings and folder creation go through the operates held by the `MoveOperateFactory`
 * singleton. Server replies come back through `onResponse` and are routed back to them, while list
 * changes reach the adapter through the callback methods and the handler. The Move button returns
 * the chosen path to the caller with result code 2014.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.common.app.MyApplication;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.factory.MoveOperateFactory;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.util.PathUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshBase;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshListView;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * @description: 选择目录Activity
 */
@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class CloudMoveFileActivity extends BaseHttpActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ListOperateCallback {
	// Breadcrumb bar; child i matches navigations.get(i), so both must be trimmed together.
	private LinearLayout layNav;
	private PullToRefreshListView lv;
	// Folder whose contents are shown and which Move and New Folder act on; starts as the root
	// built in resetNavigation.
	private Details currentDetails;

	/** 返回列表 */
	private List<Details> navigations = new ArrayList<Details>();
    // Set to 8 before each list request, the same code onResponse uses for list replies.
    private int action;
	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	private int offset = 0;
	private int limit = 50;
	/** 排序方式 */
	protected int sort = 0;
	protected int order = 0;
	/** 其他 */
	private CloudFileAdapter adapter;
	protected ListView listView;

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Taken from the global context, which the base class getter returned by getmApplication
		// reads.
		mApplication = MelridexContext.application;

		setContentView(R.layout.ls_activity_cloud_file_move);

		/** 设置导航栏 */
		resetNavigation();

		// Destroying first drops any state left from an earlier instance of this screen before
		// binding this activity as context and callback; onDestroy repeats it.
		MoveOperateFactory.getInstance().destory();
		MoveOperateFactory.getInstance().setParams(this, this);

		initButtonView();
		initListView();

		// Must follow resetNavigation and initListView, because it lists currentDetails and sets
		// the adapter on lv.
		initDatas();
	}

	@Override
	public void onDestroy() {
		// Runs before super so the singleton releases this activity before it is torn down.
		MoveOperateFactory.getInstance().destory();
		super.onDestroy();
	}

	/**
	 * 设置按钮
	 */
	private void initButtonView() {
		findViewById(R.id.lw_btn_head_left).setOnClickListener(this);
		findViewById(R.id.btnMove).setOnClickListener(this);
		findViewById(R.id.btCancel).setOnClickListener(this);
		findViewById(R.id.btnCreateNewFolder).setOnClickListener(this);
	}

	public void onResponse(int what, Bundle requestParam, boolean bOK,
			String strResult, Object result, MelridexServerException se) {
		// Only 8 (folder list) and 9 (create folder) are handled; other codes are ignored.
		switch (what) {
		case 8:// 获取列表数据返回的数据
			MoveOperateFactory.getInstance().getMoveListOperate()
					.onResponse(what, requestParam, bOK, strResult, result, se);
			break;
		case 9:// 创建文件夹返回的数据
			MoveOperateFactory.getInstance().getCreateFolderOperate()
					.onResponse(what, requestParam, bOK, strResult, result, se);
			break;
		}
	}

	private void initListView() {
		lv = (PullToRefreshListView) this.findViewById(R.id.lv);

		listView = lv.getRefreshableView();

		View emptyView = getLayoutInflater().inflate(R.layout.ls_empty, null);
		lv.setEmptyView(emptyView);

		lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (action == 8) {
					action = 8;
				}
			}
		});

		// Pull-to-refresh reloads the current folder without a wait dialog, and notifyView later
		// ends the refresh animation.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				action = 8;
				MoveOperateFactory.getInstance().getMoveListOperate()
						.setCanShowWait(false);
				MoveOperateFactory.getInstance().getMoveListOperate()
						.listMoveFile(currentDetails);
			}
		});
		lv.setOnItemClickListener(this);
	}

	// Resets the stack to one root entry with path "/", ID 0 and parent 0, then adds its
	// breadcrumb.
	private void resetNavigation() {
		layNav = (LinearLayout) findViewById(R.id.pathNavigations);

		currentDetails = new Details("/", "retreat");
		currentDetails.setName("\u6839\u76ee\u5f55");
		currentDetails.setID(0);
		currentDetails.setParentID(0);

		navigations.clear();
		navigations.add(currentDetails);

		addLayoutNav();
	}

	private void initDatas() {

		// Starts empty; the list operate fills it through add, insert or handler messages.
		adapter = new CloudFileAdapter(this, new ArrayList<Details>());
		adapter.setHiddenBack(true);
		adapter.setItemClick(this);

		lv.setAdapter(adapter);

		action = 8;
		MoveOperateFactory.getInstance().getMoveListOperate()
				.listMoveFile(currentDetails);

	}

	public void onClick(View v) {
		Tracker.onClick(v);
		int _id = v.getId();
		if (_id == R.id.lw_btn_head_left) {

			fallback();
		} else if (_id == R.id.btCancel) {
			finish();
		} else if (_id == R.id.btnCreateNewFolder) {
			// The new folder is created inside the folder being shown.
			MoveOperateFactory.getInstance().getCreateFolderOperate()
					.createFolder(currentDetails.getPath(),currentDetails.getID());
		} else if (_id == R.id.btnMove) {
			String newFolderPath = currentDetails.getPath();

			String moveFileFromPath = null;
			// The source path is taken from the first running entry whose array holds a Details at
			// index 1.
			LinkedHashMap<String, Object[]> multiOtherList = RunningList
					.getInstance().getMultiOtherList();
			for (Object string : multiOtherList.keySet()) {
				Object[] objects = multiOtherList.get(string);
				if (objects.length >= 2) {
					moveFileFromPath = ((Details) objects[1]).getPath();
					break;
				}
			}

			// Same-path means both source and destination are root, or the destination plus "/"
			// equals the source's parent plus "/", ignoring case. If getParentPath("/a/f.txt")
			// gives "/a" and the user stands in "/a", the move is reported as done with no result.
			boolean isSamePath = false;
			if (moveFileFromPath != null) {

				if ("/".equalsIgnoreCase(moveFileFromPath)
						&& "/".equalsIgnoreCase(newFolderPath)) {
					isSamePath = true;
				}

				if (!isSamePath) {
					String newFolderPathLocal = newFolderPath + "/";

					String moveFileFromPathParent = PathUtils
							.getParentPath(moveFileFromPath) + "/";
					if (newFolderPathLocal
							.equalsIgnoreCase(moveFileFromPathParent)) {
						isSamePath = true;
					}
				}

			}

			if (isSamePath) {
				Utils.MessageBox(this,
						getString(R.string.ls_move_success));
				finish();

			} else {
				// Reuses the launching intent so the caller gets its own extras back with "path"
				// added.
				Intent data = getIntent();
				data.putExtra("path", currentDetails.getPath());
				this.setResult(2014, data);
				finish();
			}
		}
	}

	@Override
	public void initMHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// 2 adds and 5 removes one Details item; 65537 redraws the list, -100 shows a
				// selection notice and 65538 reloads the current folder.
				switch (msg.what) {
				case 2:
					Details addedDetails = (Details) msg.obj;
					adapter.add(addedDetails);
					break;
				case 5:
					Details details = (Details) msg.obj;
					adapter.remove(details);
					break;
				case 65537:
					notifyView();
					break;
				case -100:
					Utils.MessageBox(
							CloudMoveFileActivity.this,
							CloudMoveFileActivity.this.getResources().getString(
									R.string.ls_selected_info));
					break;
				case 65538:
					// 重新加载当前目录
					MoveOperateFactory.getInstance().getMoveListOperate()
							.listMoveFile(currentDetails);
					break;
				}
			}
		};
	}

	/**
	 * 目录返回
	 */
	private void fallback() {
		// Pops one level and relists the parent. With [root, A, B], B is removed, A becomes
		// current and breadcrumb 2 is dropped. count is read before the pop, so finishing happens
		// only when already at root.
		int count = navigations.size();
		if (count > 1) {
			navigations.remove(count - 1);
			currentDetails = navigations.get(count - 2);

			layNav.removeView(layNav.getChildAt(count - 1));
			adapter.clear();
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			MoveOperateFactory.getInstance().getMoveListOperate()
					.listMoveFile(currentDetails);
		}

		if (count <= 1) {
			finish();
		}
	}

	/**
	 * 当点击切换item时，选中当前点击的item
	 * 
	 * @param position
	 */
	private void toggleSelected(int position) {
		Details details = adapter.getItem(position);
		// Only entries with a positive file type are entered as folders; taps on other items do
		// nothing.
		if (0 < details.getFileType()) {// 是目录时，加载下一级
			currentDetails = details;

			navigations.add(currentDetails);

			/** 生成导航 */
			addLayoutNav();
			adapter.clear();

			MoveOperateFactory.getInstance().getMoveListOperate()
					.listMoveFile(currentDetails);

		}
	}

	/**
	 * 返回导航
	 * 
	 * @param position
	 */
	private void fallback(int position) {
		// position is the 1-based stack size captured by the breadcrumb. With four levels and the
		// second breadcrumb tapped, two entries and views are removed and navigations.get(1) is
		// listed. Tapping the last breadcrumb only reloads.
		int count = navigations.size();
		while (count > position) {
			navigations.remove(count - 1);
			layNav.removeView(layNav.getChildAt(count - 1));
			count--;
		}
		currentDetails = navigations.get(position - 1);
		adapter.clear();
		MoveOperateFactory.getInstance().getMoveListOperate()
				.listMoveFile(currentDetails);
	}

	private void addLayoutNav() {

		// Captured after the caller pushed currentDetails, so num is this breadcrumb's 1-based
		// place in the stack.
		final int num = navigations.size();

		View view = LayoutInflater.from(this).inflate(
				R.layout.ls_folder_path_item, null);

		TextView textView = (TextView) view.findViewById(R.id.item_text);
		textView.setText(currentDetails.getName());

		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Tracker.onClick(v);

				fallback(num);
			}
		});

		layNav.addView(view);
	}

	public void insert(Details details, Integer num) {
		// num is ignored; the item always goes to the top.
		adapter.insert(details, 0);
		notifyView();
	}

	public CloudFileAdapter getAdapter() {
		return adapter;
	}

	public void add(Details details) {
		adapter.add(details);
		notifyView();
	}

	public void remove(Details details) {
	}

	/**
	 * 刷新视图
	 */
	public void notifyView() {
		// Also closes any pull-to-refresh in progress, so every list update ends the spinner.
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
		lv.onRefreshComplete();
	}

	public MyApplication getmApplication() {
		return super.getmApplication();
	}

	public void closeOpenedItems() {
	}

	@Override
	public void refresh() {
		// Relists the current folder for callers using the ListOperateCallback interface.
		MoveOperateFactory.getInstance().getMoveListOperate()
				.listMoveFile(currentDetails);
	}



	// Returns true for Back, which climbs one folder at a time. Other keys get default handling.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fallback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int activityType() {
		return MelridexConst.ACTIVITY_CLOUD_FILE_MOVE;
	}

	@Override
	public View getBottomTools() {
		return null;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Tracker.onItemClick(parent, view, position, id);
		position--;// 去掉head的偏移量

		// Skips clicks past the last adapter item once the header offset is removed.
		if (position >= adapter.getCount()) {
			return;
		}
		toggleSelected(position);

	}
}
