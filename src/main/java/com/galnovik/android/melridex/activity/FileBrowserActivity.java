/*
 * Lets the user browse external storage starting from its root, select files and return their
 * paths to the calling activity. browseTo lists a directory through Utils, adds a back row below
 * the root and refills the single adapter; list taps go to upOneLevel, browseTo or choseFile. The
 * first button inverts the adapter's checked set, and the second packs the checked items into a
 * "data" string array, sets RESULT_OK and finishes.
 */
package com.galnovik.android.melridex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bytedance.applog.tracker.Tracker;
import com.common.app.MyApplication;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseListActivity;
import com.galnovik.android.melridex.adapter.FileBrowserAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.ThumbnailItem;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.AlterPopupDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBrowserActivity extends BaseListActivity implements
		View.OnClickListener {

	/**
	 * Starting point and lower bound of navigation; upOneLevel and browseTo compare paths against
	 * it.
	 */
	private static final File ROOT_FILE = Environment
			.getExternalStorageDirectory();

	private File currentDirectory;
	private FileBrowserAdapter fileAdpater;
	private Button allBtn;
	private Button uploadBtn;
	MyApplication mApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_filebrowser_view);

		init();
	}

	private void init() {
		mApplication = MelridexContext.application;
		mApplication.setCurActivity(this);
		mApplication.showSuccessIcon();

		LinearLayout llayout = (LinearLayout) findViewById(R.id.btn_view);
		llayout.setVisibility(View.VISIBLE);

		allBtn = (Button) llayout.findViewById(R.id.bt_ok);
		allBtn.setOnClickListener(this);
		uploadBtn = (Button) llayout.findViewById(R.id.bt_cancel);
		uploadBtn.setOnClickListener(this);

		currentDirectory = ROOT_FILE;
		browseToRoot();
	}

	private void browseToRoot() {
		browseTo(ROOT_FILE);
	}

	private void upOneLevel() {
		if (!this.currentDirectory.getAbsolutePath().equals(ROOT_FILE.getPath()))
			this.browseTo(this.currentDirectory.getParentFile());
	}

	private void browseTo(final File file) {
		// Anything that is not a directory is ignored, leaving the current listing unchanged.
		if (file.isDirectory()) {
			ArrayList<Details> thumbnailList = Utils.getThumbnailForLocal(this, file);
			this.setTitle(file.getAbsolutePath() + " :: "
					+ getString(R.string.ls_filebrowser));
			
			this.currentDirectory = file;
			// The "retreat" thumbnail marks the back row that onListItemClick looks for; it sits
			// at index 0 and only appears below the root.
			if (!this.currentDirectory.getAbsolutePath().equals(ROOT_FILE.getPath()))
				thumbnailList.add(0, new Details( getString(R.string.ls_up_one_level),
						"retreat"));
			this.currentView(thumbnailList);
			// The check list is cleared on every navigation so selections do not carry over
			// between directories, and both buttons return to their default labels.
			fileAdpater.getCheckList().clear();
			allBtn.setText(getString(R.string.ls_upload_all));
			uploadBtn.setText(getString(R.string.ls_upload));
		}
	}

	private void choseFile(Details item, int poisition){

		// 过滤文件大小
		if (item.getSize() > MelridexContext.mSystemInfo.getMaxBlock()) {
			// Oversized files are not passed to the adapter, so they never enter the check list.
			getFaultDialog();
			return;
		}
		fileAdpater.checked(poisition);
		// The upload label shows the current number of checked items, e.g. three checked files
		// fill the format string with 3.
		String btnText = String.format(getString(R.string.ls_upload_multi), fileAdpater.getCheckList().size());
		uploadBtn.setText(btnText);
		allBtn.setText(getString(R.string.ls_upload_invert));
	}


	public void getFaultDialog() {
		AlterPopupDialog dialog = new AlterPopupDialog(this,
				getString(R.string.ls_upload_limit),
				getString(R.string.ls_upload_info), AlterPopupDialog.BtnOK);
		dialog.show();
	}

	private void currentView(ArrayList<Details> listInfor) {
		ListView listView = this.getListView();
		// The adapter is created on the first listing only; later listings clear and refill it, so
		// the ListView keeps the same adapter and its check list.
		if (this.fileAdpater == null) {
			this.fileAdpater = new FileBrowserAdapter(this,listInfor,R.layout.ls_filebrowser_row);
			listView.setAdapter(this.fileAdpater);
			listView.setFocusableInTouchMode(true);
			listView.setFocusable(true);
		} else {
			this.fileAdpater.clear();
			for(Details item :listInfor){
				this.fileAdpater.add(item);
			}
		}
		this.fileAdpater.notifyDataSetChanged();

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Details item = this.fileAdpater.getItem(position);
		// The back row is tested first, then file type 1 is treated as a directory; every other
		// entry goes through the size check in choseFile.
		if("retreat".equals(item.getThumbnail())){
			this.upOneLevel();
		}else if(item.getFileType()==1){
			this.browseTo(new File(item.getObjectPath()));
		}else{
			choseFile(item,position);
		}
	}

	@Override
	public void onClick(View view) {
		Tracker.onClick(view);
		int id = view.getId();
		if(id == R.id.bt_ok){
			// Passes the full item count so the inversion covers every row of the current listing.
			this.fileAdpater.invertChecked(this.fileAdpater.getCount());
			String btnText = String.format(getString(R.string.ls_upload_multi), fileAdpater.getCheckList().size());
			uploadBtn.setText(btnText);
			allBtn.setText(getString(R.string.ls_upload_invert));
		}else if(id == R.id.bt_cancel){
			List<String> pathList = new ArrayList<String>();
			// Each checked item becomes one string of its icon, icon again and path joined by
			// "::"; with nothing checked the result holds an empty array.
			for(int index:fileAdpater.getCheckList().keySet()){
				
				ThumbnailItem item = fileAdpater.getCheckList().get(index);
				pathList.add(item.getIcon()+"::"+item.getIcon()+"::"+item.getPath());
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArray("data", pathList.toArray(new String[pathList.size()]));
			intent.putExtras(bundle);
			setResult(RESULT_OK,intent);
			this.finish();

		}
	}

}
