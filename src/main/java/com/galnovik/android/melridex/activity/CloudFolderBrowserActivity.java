/*
 * Lets the user walk the cloud folder tree and pick a destination folder for a move. navigations
 * holds the path from the root to the shown folder, and layNav holds one breadcrumb view per
 * entry, kept in step by addLayoutNav and both fallback methods. Each folder change clears the
 * adapter and asks the list operation from MoveOperateFactory to load currentDetails; results
 * arrive through onResponse and handler messages that refresh, add or remove rows. The upload
 * button returns the current folder to the caller with result code 2014, unless it is the folder
 * the moved files already sit in.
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
import java.util.Set;

@SuppressLint({"HandlerLeak", "DefaultLocale" })

public class CloudFolderBrowserActivity extends BaseHttpActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ListOperateCallback  {

	// Last requested operation; set to 8, the list operate code also handled in onResponse.
	private int action;
	private PullToRefreshListView lv;
	protected ListView listView;
	private LinearLayout layNav;
	private CloudFileAdapter adapter;
	private Details currentDetails; // 当前文件夹
	// Breadcrumb path, root first; each entry has a matching child view in layNav at the same
	// index, and the last entry is the folder shown.
	private List<Details> navigations = new ArrayList<Details>();
	private int offset = 0;
	private int limit = 50;
	protected int sort = 0;
	protected int order = 0;
	
	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: resetNavigation sets currentDetails and layNav, the factory is bound
		// before the first list request, and initListView creates lv, which initDatas needs.
		mApplication = MelridexContext.application;
		setContentView(R.layout.ls_activity_cloud_file_browser);
		resetNavigation();
		MoveOperateFactory.getInstance().destory();
		MoveOperateFactory.getInstance().setParams(this, this);
		
		initButtonView();
		initListView();
		initDatas();
	}
	
	@Override
	public void onDestroy() {
		// Resets the shared factory when the screen goes away, matching the reset done in
		// onCreate.
		MoveOperateFactory.getInstance().destory();
		super.onDestroy();
	}
	
	private void initButtonView(){
		findViewById(R.id.lw_btn_head_left).setOnClickListener(this);
		findViewById(R.id.btnUploadFolder).setOnClickListener(this);
		findViewById(R.id.btCancel).setOnClickListener(this);
		
	}
	
	@Override
	public void onResponse(int operate, Bundle bundle, boolean success, String messge, Object data,
			MelridexServerException e) {
		// Only create-folder (9) and list (8) responses are handled; other codes are dropped.
		switch(operate){
		case 9: 
			MoveOperateFactory.getInstance().getCreateFolderOperate().onResponse(operate, bundle, success, messge, data, e);
			break;
		case 8: 
			MoveOperateFactory.getInstance().getMoveListOperate().onResponse(operate, bundle, success, messge, data, e);
			break;
		default:
			break;
		}
	}
	
	private void initListView() {
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		listView = lv.getRefreshableView();
		View emptyView = getLayoutInflater().inflate(R.layout.ls_empty, null);
		lv.setEmptyView(emptyView);
		lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				if (action == 8){
					action = 8;
				}
			}
		});
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener< ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase< ListView> refreshView) {
				// Pull-to-refresh stamps the current time and reloads the shown folder without a
				// wait dialog; notifyView ends the refresh animation once rows arrive.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				action = 8;
				MoveOperateFactory.getInstance().getMoveListOperate().setCanShowWait(false);
				MoveOperateFactory.getInstance().getMoveListOperate().listMoveFile(currentDetails);
			}

		});
		
		lv.setOnItemClickListener(this);
	}
	
	// Starts the path at a synthetic root entry with path "/", ID 0 and parent 0, and adds its
	// breadcrumb.
	private void resetNavigation() {
		layNav = (LinearLayout) findViewById(R.id.pathNavigations);
		currentDetails = new Details("/", "retreat");
		currentDetails.setName("根目录");
		currentDetails.setID(0);
		currentDetails.setParentID(0);
		navigations.clear(); //注意清空上一次保留的navigations
		navigations.add(currentDetails);
		addLayoutNav();
	}

	private void initDatas() {
		// Starts with an empty adapter; rows come from the first list request below.
		adapter = new CloudFileAdapter(this,  new ArrayList<Details>());
		adapter.setHiddenBack(true);
		adapter.setItemClick(this);
		lv.setAdapter(adapter);
		action = 8;
		MoveOperateFactory.getInstance().getMoveListOperate().listMoveFile(currentDetails);
	}

	@Override
	public void onClick(View v) {
	    Tracker.onClick(v);
		final int id = v.getId();
		if (id == R.id.lw_btn_head_left) { // 返回按钮
			fallback();
		} else if(id == R.id.btCancel){
			finish();
		} else if(id == R.id.btnUploadFolder){//上传的目标文件夹为：currentDetails
		    //目标文件夹就是待移动文件所在的目录时，直接提示并关闭
		    String currentDetailsPath = currentDetails.getPath();
		    String otherPath = null;
		    final LinkedHashMap<String, Object[]> multiOtherList = RunningList.getInstance().getMultiOtherList();
		    Set<String> keys = multiOtherList.keySet();
            for (String key : keys) {
                Object[] objs = multiOtherList.get(key);
                if(objs.length >= 2){
                    Details details = (Details)objs[1];
                    otherPath = details.getPath();
                    break;
                }
            }
            
            if (otherPath != null) {
                // A match is either both paths being "/" or, compared case-insensitively with "/"
                // appended, the current folder equal to the moved item's parent; e.g. browsing
                // "/docs" while moving "/docs/a.txt" matches if getParentPath gives "/docs". A
                // match shows a success message and closes with no result.
                boolean pathFlag = "/".equalsIgnoreCase(otherPath) && "/".equalsIgnoreCase(currentDetailsPath);
                pathFlag = (currentDetailsPath + "/").equalsIgnoreCase(PathUtils.getParentPath(otherPath) + "/") || pathFlag;
                if (pathFlag) {
                    Utils.MessageBox(CloudFolderBrowserActivity.this, getString(R.string.ls_move_success));
                    finish();
                    return;
                }
            }
		    
			// The launching intent is reused as the result, carrying the chosen folder under
			// "path".
			Intent pathData = getIntent();
			pathData.putExtra("path", currentDetails);
			setResult(2014, pathData);
			finish();
		}
	}

	@Override
	public void initMHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 65537 refreshes the shown rows, 65538 reloads the current folder, 2 and 5 add or
				// remove the Details carried in msg.obj, and -100 shows a selection notice.
				switch (msg.what) {
				case 65537: // 拉回列表后界面通知
					notifyView();
					break;
				case 65538: // 更新currentDetail
					MoveOperateFactory.getInstance().getMoveListOperate().listMoveFile(currentDetails);
					break;
				case 2: // 移动Activity增加item
					Details addItem = (Details) msg.obj;
					adapter.add(addItem);
					break;
				case 5: // 移动Activity 移除item
					Details removeItem = (Details) msg.obj;
					adapter.remove(removeItem);
					break;
                case -100:
                    Utils.MessageBox(CloudFolderBrowserActivity.this,getResources().getString(R.string.ls_selected_info));
                    break;
				}
			}
		};
	}

	// Goes up one level: with [root, A, B] it drops B and its breadcrumb and reloads A. The final
	// check uses the size read before the removal, so leaving the first subfolder reloads the root
	// and only a press at the root closes the screen.
	private void fallback() {
		int countOfNavigations = navigations.size();
		if (countOfNavigations>1) {
			navigations.remove(countOfNavigations - 1);
			currentDetails=navigations.get(countOfNavigations-2);
			layNav.removeView(layNav.getChildAt(countOfNavigations-1));
			
			adapter.clear();
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			MoveOperateFactory.getInstance().getMoveListOperate().listMoveFile(currentDetails);
		}
		if (countOfNavigations<=1) {
			finish();
		}
		
	}

	private void toggleSelected(int position) {
		Details detailTemp = adapter.getItem(position);
		// Only entries with a positive file type are entered; clicking any other row does nothing.
		if (detailTemp.getFileType()>0) {
			currentDetails=detailTemp;
			navigations.add(currentDetails);
			addLayoutNav();
			
			adapter.clear();
			MoveOperateFactory.getInstance().getMoveListOperate().listMoveFile(currentDetails);
		}
	}
	
	// i is the 1-based breadcrumb position captured in addLayoutNav. Entries after it are removed
	// from the end; e.g. with [root, A, B, C] and i = 2, C and B go and A becomes current. Tapping
	// the last breadcrumb removes nothing and just reloads.
	private void fallback(int i) {
		int countOfNavigations=navigations.size();
		for (int index = countOfNavigations; index > i; index--) {
			navigations.remove(index-1);
			layNav.removeView(layNav.getChildAt(index-1));
		}
		
		currentDetails=navigations.get(i-1);
		
		adapter.clear();
		MoveOperateFactory.getInstance().getMoveListOperate().listMoveFile(currentDetails);
	}

	private void addLayoutNav() {
		// Must run after currentDetails is appended to navigations, since this size is the 1-based
		// position the breadcrumb later jumps back to.
		final int i=navigations.size();
		View nav = LayoutInflater.from(CloudFolderBrowserActivity.this).inflate(R.layout.ls_folder_path_item, null);
		TextView tvItem=(TextView) nav.findViewById(R.id.item_text);
		tvItem.setText(currentDetails.getName());
		nav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                Tracker.onClick(view);
				fallback(i);
			}
		});
		layNav.addView(nav);
	}

	@Override
	public void insert(Details detail, Integer index) {
		// The index argument is not used; new entries always go to the top.
		adapter.insert(detail, 0);
		notifyView();
	}
	
	@Override
	public CloudFileAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void add(Details detail) {
		adapter.add(detail);
		notifyView();
	}

	@Override
	public void notifyView() {
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
		// Also ends any pull-to-refresh in progress.
		lv.onRefreshComplete();
	}

	@Override
	public MyApplication getmApplication() {
		return super.getmApplication();
	}
	
	@Override
	public void refresh() {
		MoveOperateFactory.getInstance().getMoveListOperate().listMoveFile(currentDetails);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        Tracker.onItemClick(parent, view, position, id);
		// Click positions are one ahead of adapter indexes, so 1 is subtracted; indexes past the
		// last item are ignored.
		int index = position - 1;
		if (index >= adapter.getCount()) {
			return;
		}
		toggleSelected(index);
		
	}

	@Override
	public View getBottomTools() {
		// This picker has no bottom tool bar to hand out.
		return null;
	}

	@Override
	public void closeOpenedItems() {
		
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                fallback();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Back is consumed. Back goes up one folder, or closes the screen at root.
        return true;
    }
	
	@Override
	public int activityType() {
		return MelridexConst.ACTIVITY_CLOUD_FILE_MOVE;
	}

	@Override
	public void remove(Details detail) {
	}

}
