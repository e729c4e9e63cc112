/*
 * Runs a cloud search and shows the results in a pull-to-refresh swipe list, where the user can
 * open result folders, view files and download, move, delete, rename or link entries. onCreate
 * resets the shared SearchOperateFactory singleton and hands it this activity, so its operations
 * read list parameters from here and report back through the adapter and view callbacks. Server
 * replies reach onResponse keyed by request code and are routed to the matching operation, while
 * mHandler messages add, remove or refresh rows. A navigation stack starts with a synthetic "/"
 * results entry: opening a folder pushes it and lists its contents, and back pops it or finishes
 * the screen.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.common.app.MyApplication;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.interf.list.ListAdapterCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.LinkOperate;
import com.galnovik.android.melridex.operate.factory.SearchOperateFactory;
import com.galnovik.android.melridex.util.FileTypeUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.EmptyView;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshBase;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView;
import com.galnovik.android.melridex.widget.swipelistview.BaseSwipeListViewListener;
import com.galnovik.android.melridex.widget.swipelistview.SwipeListView;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.List;

/**
 * 云搜索
 */
@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class CloudSearchActivity extends BaseHttpActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ListOperateCallback,
		ListParamsCallback, ListAdapterCallback {
	// Pull-to-refresh wrapper; listView is the SwipeListView inside it, taken in initListView.
	public PullToRefreshSwipeListView lv;
	private HeadBar headBar;
	private CloudFileAdapter adapter;
	// Search text taken from the intent's "query" extra in initDatas and passed as the path to
	// executeSearch.
	String queryText;
	// Stack of opened folders; index 0 is the root results entry built by initNavigation, and the
	// last element matches currentDetails.
	private List<Details> navigation;
	private Details currentDetails;
	// Row index last read from a row button's tag by getSelectDetails or getSelectDetailsList.
	private int position;
	private CloudTabActivity parent;
	private View bottomTools;
	protected SwipeListView listView;
	private TextView tvFileCount, tvDirCount;

	// paras

	private int offset = 0;

	// Page size passed to startListFile when a result folder is listed or refreshed.
	private int limit = 10000;

	protected int sort = 0;
	protected int order = 0;

	@SuppressWarnings("unused")
	private int filter = 0;

	// Returned by getAction; it equals the request code that onResponse handles as a search reply.
	private int action = 8;
	// Default used until initDatas replaces it with the intent's "searchType" extra, which falls
	// back to full-content search.
	Integer searchType=MelridexConst.SEARCH_FILENAME;
	/* android activity methods */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Destroying first keeps operations from an earlier search screen from carrying over, and
		// setParams(this) must follow so the new operations call back into this instance.
		SearchOperateFactory.getInstance().destory();
		SearchOperateFactory.getInstance().setParams(this);
		mApplication = MelridexContext.application;
		setContentView(R.layout.ls_search);
		initView();
		initListView();
		initNavigation();
		// Starts with both the progress bar and the no-file view hidden until a search runs.
		hideAllWait();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, but initDatas only does work on the first pass because it checks
		// for a null adapter.
		initDatas();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Releases the singleton's operations before the activity goes away, matching the reset in
		// onCreate.
		SearchOperateFactory.getInstance().destory();;
		super.onDestroy();
	}

	private void initNavigation() {
		if (navigation == null) {
			navigation = new ArrayList<Details>();
		}
		// The "/" root entry, named "search results", stands for the result list itself rather
		// than a real folder.
		Details d = new Details("/", "retreat");
		d.setName("搜索结果");
		currentDetails = d;
		navigation.clear();
		navigation.add(d);
	}

	private void initView() {
		headBar = (HeadBar) this.findViewById(R.id.lw_headbar);
		headBar.getLeftItem().setOnClickListener(this);
	}

	@Override
	public void onResponse(int requestCode, Bundle requestData,
			boolean success, String message, Object result,
			MelridexServerException ssex) {
		// Request codes pick which factory operation handles the reply.
		switch (requestCode) {
		// Code 8 has no break, so once result is unwrapped it also takes the code 24 path below.
		case 8:
			// 搜索返回的是目录条目，取其内容列表
			MelridexAPI.Entry entry = (MelridexAPI.Entry) result;
			// A null entry yields a null result, which showSearchResult skips without changing the
			// status bar.
			result = entry == null ? null : entry.contents;
		case 24:
			showSearchResult(success, result);
			SearchOperateFactory.getInstance().getLoadDataOperate().onResponse(requestCode, requestData, success, message, result, ssex);
			break;
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 51:
			SearchOperateFactory.getInstance().getLinkOperate().onResponse(requestCode, requestData, success, message, result, ssex);
			break;
		case 39:
			// Turns off the move operation's row removal before it handles the reply.
			SearchOperateFactory.getInstance().getMoveFileOperate().setNeedRemoveDetail(false);
			SearchOperateFactory.getInstance().getMoveFileOperate().onResponse(requestCode, requestData, success, message, result, ssex);
			break;
		case 16:
			SearchOperateFactory.getInstance().getDeleteOperate().onResponse(requestCode, requestData, success, message, result, ssex);
			break;
		case 15:
			SearchOperateFactory.getInstance().getRenameOperate().onResponse(requestCode, requestData, success, message, result, ssex);
			break;
		// A download reply goes to both the download and the link operation.
		case 13:
			SearchOperateFactory.getInstance().getDownloadFileOperate().onResponse(requestCode, requestData, success, message, result, ssex);
			SearchOperateFactory.getInstance().getLinkOperate().onResponse(requestCode, requestData, success, message, result, ssex);
			break;
		case 50:
			showSearchResult(success, result);
			SearchOperateFactory.getInstance().getFullSearchOperate().onResponse(requestCode, requestData, success, message, result, ssex);
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results, such as those from CloudFileDetailActivity started with request 0, on to
		// the factory's operations.
		SearchOperateFactory.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	// Sets the status text and wait flag first, then searches with queryText as the path,
	// searchType as the mode and currentDetails as the target.
	public void execueSearch(Boolean canShowWait, String searchStatus) {
		String currPath = queryText;
		this.showSearchStatus(searchStatus);
		SearchOperateFactory.getInstance().getSearchEntryOperate().setCanShowWait(canShowWait);
		SearchOperateFactory.getInstance().getSearchEntryOperate().setCurrentDetails(
				currentDetails).executeSearch(currPath, searchType);
	}

	private void initListView() {
		View listFooter = getLayoutInflater().inflate(
				R.layout.ls_list_cloud_foot, null);
		lv = (PullToRefreshSwipeListView) findViewById(R.id.lv);
		EmptyView emptyView = new EmptyView(this);
		lv.setEmptyView(emptyView.getEmptyView());
		emptyView.setEmpytDescription(getResources().getText(R.string.ls_lw_no_search_result).toString());
		emptyView.setEmptyImageResource(R.drawable.ls_disk_search_no_data);
		listView = lv.getRefreshableView();
		// The footer carries the file and folder counts and is added here, before initDatas
		// attaches the adapter.
		listView.addFooterView(listFooter);
		listFooter.setVisibility(View.VISIBLE);
		listView.requestFocus();
		tvFileCount = (TextView) listFooter.findViewById(R.id.tvFileCount);
		tvDirCount = (TextView) listFooter.findViewById(R.id.tvDirCount);
		// A tap on a row's front view goes through toggleSelected, the same path as onItemClick.
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {

				toggleSelected(position);
			}
		});
		lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}

		});
		// Forwards scroll events to the SwipeListView's own scroll listener so its swipe handling
		// keeps working.
		lv.setOnScrollListener(lv.getRefreshableView().getScrollListener());
		lv.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<SwipeListView>() {

			@Override
			public void onPullEvent(
					PullToRefreshBase<SwipeListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Any row swiped open is closed as soon as a pull starts.
				refreshView.getRefreshableView().closeOpenedItems();
			}
		});
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
				// 获取当前的navigation
				int navSize = navigation.size();
				// A stack deeper than the root means a folder is open, so that folder is listed
				// again; at the root the search re-runs without the wait indicator.
				if (navSize > 1) {
					Details p = currentDetails;
					/**
					 * 刷新列表
					 */
					SearchOperateFactory.getInstance().getLoadDataOperate().setCurrentDetails(p).startListFile(limit, order);
				} else {
					execueSearch(false, "搜索中...");
				}
			}

		});
	}

	@SuppressWarnings("unchecked")
	public void showSearchResult(Boolean success, Object result) {
		// On success with, for example, three entries the bar reads "搜索结果（3）"; a failure shows
		// "搜索失败".
		if(success){
			if(result==null)return ;
			List<Details> sList=(List<Details>) result;
			showSearchStatus("搜索结果（"+sList.size()+"）");
		}else{
			showSearchStatus("搜索失败");
		}
	}
	public void showSearchStatus(String message) {
		findViewById(R.id.search_result_bar).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.searching_text)).setText(message);
	}

	// Pushes p as the new top; the title shows the cloud-files string for a "/" path, compared
	// case-insensitively, and p's name otherwise.
	private void updateNavigation(Details p) {
		currentDetails = p;
		navigation.add(currentDetails);
		if ("/".equalsIgnoreCase(p.getPath())) {
			headBar.getCenterTitleView().setText(R.string.ls_lw_clould_files);
		} else {
			headBar.getCenterTitleView().setText(p.getName());
		}
	}

	// Builds the adapter once, with zero counts in the footer, then starts the search only if the
	// intent holds a non-empty query.
	private void initDatas() {
		if (adapter == null) {
			adapter = new CloudFileAdapter(this,
					new ArrayList<Details>());
			adapter.setItemClick(this);
			tvFileCount.setText("0个文件");
			tvDirCount.setText("0个文件夹");
			lv.getRefreshableView().setAdapter(adapter);
			
			searchType=getIntent().getIntExtra("searchType", MelridexConst.SEARCH_FULL_CONTENT);
			String query=getIntent().getStringExtra("query");
			if(query!=null&&!"".equals(query)){
				this.queryText=query;
				execueSearch(true,"搜索中...");
			}
		} 

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Tracker.onItemClick(parent, view, position, id);
		switch (view.getId()) {
		case R.id.lw_list_item_cloud_front:
			// Positions at or past the adapter count, such as the footer row, are ignored outside
			// multi-select mode.
			if (position >= adapter.getCount() && !adapter.getIsMuliMode()) {
				return;
			}
			toggleSelected(position);
			break;

		}
	}

	// Multi-select mode only toggles the row's selection; otherwise a folder (fileType above 0) is
	// opened, an image opens the detail screen with the adapter's image list, and any other file
	// opens it alone.
	public void toggleSelected(int position) {
		if (position >= adapter.getCount()) {
			return;
		}
		if (adapter.getIsMuliMode()) {
			adapter.toggleSelected(position);
			return;
		}

		Details p = adapter.getItem(position);
		// 如果是目录则进入下一层
		if (p.getFileType() > 0) {
			// Counts are reset and the list cleared before listing, so stale rows from the
			// previous level are never shown.
			tvFileCount.setText("0个文件");
			tvDirCount.setText("0个文件夹");
			updateNavigation(p);
			// 查询文件列表
			closeOpenedItems();
			adapter.clear();
			SearchOperateFactory.getInstance().getSearchEntryOperate().setCanShowWait(true);
			showSearchStatus("搜索中...");
			SearchOperateFactory.getInstance().getLoadDataOperate().setCurrentDetails(p)
					.startListFile(this.limit, this.order);
		} else if (p.getFileType() == 0
				&& FileTypeUtils.checkIsImage(p.getName())) {
			List<Details> list = new ArrayList<Details>();
			list = adapter.getImagesList(position);
			Intent intent = new Intent(this, CloudFileDetailActivity.class);
			intent.putExtra("files", (ArrayList<Details>) list);
			intent.putExtra("position", position);
			startActivityForResult(intent, 0);
		} else {
			// 转到浏览页
			List<Details> list = new ArrayList<Details>();
			list.add(p);
			Intent intent = new Intent(this, CloudFileDetailActivity.class);
			intent.putExtra("files", (ArrayList<Details>) list);
			intent.putExtra("position", position);
			startActivityForResult(intent, 0);
		}
	}

	// Buttons inside a row act on that row through its tag, and bottom-bar buttons act on the
	// current selection.
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		int id = v.getId();
		if (id == R.id.btnListDownload || id == R.id.btnBottomDownload) {
			closeOpenedItems();
			List<Details> list = getSelectDetailsList(id,
					R.id.btnListDownload, v);
			// Download, move and delete leave multi-select mode before the operation starts.
			toggleMutliHiden();
			SearchOperateFactory.getInstance().getDownloadFileOperate().startDownLoad(list);
		} else if (id == R.id.btnBottomMove || id == R.id.btnListMove) {
			List<Details> list = getSelectDetailsList(id, R.id.btnListMove, v);
			toggleMutliHiden();
			SearchOperateFactory.getInstance().getMoveFileOperate().startMoveSelect(list);
		} else if (id == R.id.btnBottomDelete || id == R.id.btnListDelete) {
			List<Details> list = getSelectDetailsList(id, R.id.btnListDelete, v);
			toggleMutliHiden();
			SearchOperateFactory.getInstance().getDeleteOperate().startFileDelete(list);
		} else if (id == R.id.btnListRename || id == R.id.btnBottomRename) {
			// Rename works on one item: the tagged row or the first selected one.
			Details p = getSelectDetails(id, R.id.btnListRename, v);
			SearchOperateFactory.getInstance().getRenameOperate().show();
			SearchOperateFactory.getInstance().getRenameOperate().setRenameText(p);
			SearchOperateFactory.getInstance().getRenameOperate().setDetails(p);
		} else if (id == R.id.btnListLink || id == R.id.btnBottomLink) {
			List<Details> list = getSelectDetailsList(id, R.id.btnListLink, v);
			LinkOperate op = SearchOperateFactory.getInstance().getLinkOperate();
			op.setDetails(list);
			op.show();
			closeOpenedItems();
		} else if(id==R.id.lw_btn_head_left){
			fallback();
		}
	}

	// The second parameter is the id of the row button to compare against; a match takes the row
	// from the view's Integer tag, and anything else takes the first selected item.
	public Details getSelectDetails(int id, int btnListDownload, View v) {
		Details p;
		if (id == btnListDownload) {
			position = (Integer) v.getTag();
			p = adapter.getItem(position);
		} else {
			p = adapter.getSelectedItems().get(0);
		}
		return p;
	}

	// A row button yields a one-item list; a bottom button yields the adapter's whole selection.
	public List<Details> getSelectDetailsList(int id, int btnListDownload,
			View v) {
		List<Details> list;
		if (id == btnListDownload) {
			position = (Integer) v.getTag();
			list = new ArrayList<Details>();
			list.add(adapter.getItem(position));
		} else {
			list = adapter.getSelectedItems();
		}
		return list;
	}

	@Override
	public void notifyView(boolean isStopRefersh) {
		// Files are rows minus folders, so seven rows with two folders show "5个文件" and "2个文件夹".
		tvFileCount.setText(adapter.getCount() - adapter.getFolderCount() + "个文件");
		tvDirCount.setText(adapter.getFolderCount() + "个文件夹");
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
		// Refresh is only marked complete when asked; the no-argument version always completes it.
		if (isStopRefersh) {
			lv.onRefreshComplete();
		}
	}

	@Override
	public void notifyView() {
		int fileCount = adapter.getCount() - adapter.getFolderCount();
		tvFileCount.setText(fileCount + "个文件");
		tvDirCount.setText(adapter.getFolderCount() + "个文件夹");
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
		lv.onRefreshComplete();
		LocalNavigation.getInstance().getNavigations().size();
	}

	@Override
	public void initMHandler() {
		// Messages from the operations: 12 redraws, 2 appends msg.obj, 5 removes msg.obj, 65537
		// hides the progress bar and updates counts, 65539 hides it and shows the no-file view
		// when the list is empty, and -100 shows the selection prompt.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 12: // 列表刷新
					adapter.notifyDataSetChanged();
					break;
				case 2: // 插入元素ok

					Details newDetails = (Details) msg.obj;
					adapter.add(newDetails);
					break;
				case 5: // 移除元素
					Details removeDetails = (Details) msg.obj;
					adapter.remove(removeDetails);
					break;
				case 65537: // 刷新列表
					// 停止进度，并刷新
					hideWait(false);
					notifyView();
					break;
				case 65539:
					if (adapter.getCount() == 0) {
						hideWait(true);
					} else {
						hideWait(false);
					}
					break;
				case -100:
					Utils.MessageBox(CloudSearchActivity.this, getResources()
							.getString(R.string.ls_selected_info));
					break;
				}
			}
		};
	}

	private void fallback() {
		// size is read before the pop; with the stack [root, A, B] it is 3, B is removed, A
		// becomes current and is listed, while [root, A] pops A and calls startSearch on the root.
		int size = navigation.size();
		if (size > 1) {
			SearchOperateFactory.getInstance().getSearchEntryOperate().setCanShowWait(true);;
			showSearchStatus("搜索中...");
			navigation.remove(size - 1);
			Details p = navigation.get(size - 2);
			currentDetails = p;
			headBar.getCenterTitleView().setText(p.getName());
			// 查询现有文件列表
			closeOpenedItems();
			adapter.clear();
			/**
			 * 刷新列表
			 */
			if (navigation.size() == 1) {
				/***
				 * 根目录，直接调用搜索
				 */
				SearchOperateFactory.getInstance().getLoadDataOperate().setCurrentDetails(p).startSearch(size, size);
			} else {
				SearchOperateFactory.getInstance().getLoadDataOperate().setCurrentDetails(p).startListFile(limit, order);
			}
		}
		// Uses the size from before the pop, so this only fires when nothing could be popped, and
		// it cancels any load before finishing.
		if (size <= 1) {
			/**
			 * 返回时取消当前的加载任务
			 */
			SearchOperateFactory.getInstance().getLoadDataOperate().cancel();
			finish();
		}
	}

	@Override
	public void insert(Details newDetails, Integer index) {
		// Always inserts the new row at the top; the index argument isn't read.
		adapter.insert(newDetails, 0);
		notifyView();
	}

	@Override
	public void remove(Details removeDetails) {
		// Footer counts are not updated here, unlike add and insert.
		adapter.remove(removeDetails);
	}

	@Override
	public CloudFileAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void add(Details newDetails) {
		adapter.add(newDetails);
		notifyView();
	}

	@Override
	public MyApplication getmApplication() {
		return super.getmApplication();
	}

	// Only acts when multi-select mode is on, and hides the parent's bottom tools when a parent is
	// set.
	private void toggleMutliHiden() {
		if (adapter.getIsMuliMode()) {
			adapter.setMuliMode(false);
			if (parent != null) {
				parent.displayBottomTools(false);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back first leaves multi-select mode, then moves up the navigation stack, and is always
		// consumed.
		case KeyEvent.KEYCODE_BACK:
			if (adapter != null && adapter.getIsMuliMode()) {
				toggleMutliHiden();
			} else {
				fallback();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void closeOpenedItems() {
		listView.closeOpenedItems();

	}

	@Override
	public void refresh() {
	}

	@Override
	public View getBottomTools() {
		return bottomTools;
	}

	@Override
	public int activityType() {
		return MelridexConst.ACTIVITY_CLOUD_FILE;
	}

	public void setAdapter(CloudFileAdapter adapter) {
		this.adapter = adapter;
	}

	// Sort, order, filter, limit, offset and action are read and set by the operations that
	// received this activity through setParams.
	@Override
	public int getSort() {
		return sort;
	}

	@Override
	public void setSort(int sortF) {
		this.sort = sortF;
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public void setOrder(int orderF) {
		this.order = orderF;
	}

	@Override
	public int getFilter() {
		return filter;
	}

	@Override
	public void setFilter(int filterF) {
		this.filter = filterF;
	}

	@Override
	public int getLimit() {
		return limit;
	}

	@Override
	public void setLimit(int limitF) {
		this.limit = limitF;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public void setOffset(int offsetF) {
		this.offset = offsetF;
	}

	@Override
	public int getAction() {
		return action;
	}

	@Override
	public void setAction(int action) {
		this.action = action;
	}

	@Override
	public void showWait() {
		// Shows the progress bar and hides the no-file view so the two never appear together.
		findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		findViewById(R.id.no_file).setVisibility(View.GONE);
	}

	public void hideAllWait() {
		findViewById(R.id.progressbar).setVisibility(View.GONE);
		findViewById(R.id.no_file).setVisibility(View.GONE);
	}


	@Override
	public void hideWait(boolean noFile) {
		// Passing false hides only the progress bar and leaves the no-file view as it was.
		findViewById(R.id.progressbar).setVisibility(View.GONE);
		if (noFile)
			findViewById(R.id.no_file).setVisibility(View.VISIBLE);
	}

	@Override
	public void hideWait() {
		// Shows the no-file view only when the adapter has no rows.
		if (adapter.getCount() == 0) {
			hideWait(true);
		} else
			hideWait(false);
	}

	@Override
	public boolean isExist(Details detail) {
		// Duplicate checks are left to the adapter.
		return adapter.isExist(detail);
	}

	@Override
	public void onResult(int requestCode, Bundle requestData, String key,
			Object result) {
		super.onResult(requestCode, requestData, key, result);
	}

}
