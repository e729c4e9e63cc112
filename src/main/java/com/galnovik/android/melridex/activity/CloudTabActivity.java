/*
 * Hosts two tabs, a file list and a transfer list, each backed by its own activity intent, and
 * switches between them from a bottom radio group whose checked ids map to the tab tags "file" and
 * "upload". The upload radio button does not switch tabs; its click listener opens an upload
 * dialog that is built once in onCreate. A separate bottom tools bar can take the radio group's
 * place through toggleBottomTools or displayBottomTools. The activity registers itself with the
 * application object on create and unregisters on destroy.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.bytedance.applog.tracker.Tracker;
import com.common.app.IpApplication;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.operate.upload.UploadDialog;
import com.galnovik.android.melridex.util.Test;
import com.galnovik.android.melridex.util.Utils;

public class CloudTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	private TabHost tabHost;
	private Intent itFile;
	private Intent itUpload;

	private View tabDeco;
	private RadioGroup rg;
	private LinearLayout llTabIndicate;
	private View bottomTools;
	private Intent itSettings;

	private Boolean hasCheckedChanged = false;

	UploadDialog uploadDialog;

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle bundle) {

		// Paired with removeActivity in onDestroy, so the application's activity list holds this
		// screen only while it exists.
		IpApplication.getInstance().addActivity(this);
		super.onCreate(bundle);
		setContentView(R.layout.ls_activity_cloud_tab);

		tabDeco = findViewById(R.id.lw_tab_deco);
		bottomTools = findViewById(R.id.llBottomTools);

		tabHost = this.getTabHost();

		rg = (RadioGroup) findViewById(R.id.main_tab);
		rg.setOnCheckedChangeListener(this);

		itFile = new Intent(this, CloudFileActivity.class);
		itUpload = new Intent(this, TransferActivity.class);

		// These tags must match the strings passed to setCurrentTabByTag in onCheckedChanged, or
		// switching the radio button selects no tab.
		tabHost.addTab(tabHost.newTabSpec("file").setIndicator("file").setContent(itFile));
		tabHost.addTab(tabHost.newTabSpec("upload").setIndicator("upload").setContent(itUpload));
	
		uploadDialog = new UploadDialog(this);
		// Built up front so the upload click only has to show the dialog.
		uploadDialog.create();
		
		//点击Upload控制上传的dialog处理
		RadioButton radioUpload = (RadioButton) findViewById(R.id.radioUpload);
		radioUpload.setOnClickListener(new RadioButton.OnClickListener(){

			public void onClick(View view) {
				Tracker.onClick(view);
				tabHost.getCurrentTabView().getContext();
				uploadDialog.show();
			}});
		
		// FLAG_SECURE keeps the window's contents out of screenshots and off non-secure displays.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		Utils.setStatusBarColor(this, R.color.ls_lw_title_bg_color);
		Test.statusBarLightMode(this);
	}

	public void toggleBottomTools() {
		// The tools bar's visibility decides the direction: INVISIBLE counts as not GONE, so it is
		// hidden and the radio group and decoration come back.
		if (bottomTools.getVisibility() == View.GONE) {
			bottomTools.setVisibility(View.VISIBLE);
			rg.setVisibility(View.GONE);
			tabDeco.setVisibility(View.GONE);
		} else {
			bottomTools.setVisibility(View.GONE);
			rg.setVisibility(View.VISIBLE);
			tabDeco.setVisibility(View.VISIBLE);
		}
	}

	public View getBottomToolsView() {
		return bottomTools;
	}

	/**
	 * Unlike toggleBottomTools this leaves tabDeco untouched; a null argument throws
	 * NullPointerException when it is unboxed for the comparison.
	 */
	public void displayBottomTools(Boolean status) {
		if (status == true) {
			bottomTools.setVisibility(View.VISIBLE);
			rg.setVisibility(View.GONE);
		} else {
			bottomTools.setVisibility(View.GONE);
			rg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		IpApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Tracker.onCheckedChanged(group, checkedId);
		// radioUpload has no branch action here because its click listener opens the upload dialog
		// instead.
		if (checkedId == R.id.radioFile) {
				tabHost.setCurrentTabByTag("file");
		} else if (checkedId == R.id.radioTransfer) {
				tabHost.setCurrentTabByTag("upload");
		} else if (checkedId == R.id.radioUpload) {
		
		} 
	}
	

}
