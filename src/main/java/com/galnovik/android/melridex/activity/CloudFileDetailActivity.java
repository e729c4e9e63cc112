/*
 * Shows one entry from a list of cloud files passed in the launching intent and runs file actions
 * on it. onCreate picks the layout: a swipeable image pager when the entry has a thumbnail, a
 * download-or-open flow for office and PDF files, or a fallback page with summary and action
 * buttons. Button clicks hand the current Details to operations from the shared
 * DetailOperateFactory, which this activity resets and binds to itself in onCreate and onResume
 * and destroys in finish. Results come back through onResponse, which routes each operate code to
 * its handler and then closes both wait dialogs, while a broadcast receiver feeds download
 * progress into the progress dialog.
 */
package com.galnovik.android.melridex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.adapter.image.ImagePagerAdapter;
import com.galnovik.android.melridex.interf.WaitOperateCallback;
import com.galnovik.android.melridex.interf.WaitProgressOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.LinkOperate;
import com.galnovik.android.melridex.operate.factory.DetailOperateFactory;
import com.galnovik.android.melridex.util.FileTypeUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.HackyViewPager;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.galnovik.android.melridex.widget.load.WaitProgressDialog;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CloudFileDetailActivity extends OperateBaseActivity implements View.OnClickListener, WaitOperateCallback, WaitProgressOperateCallback, PhotoViewAttacher.OnPhotoTapListener {

	private HeadBar headBar;
	private View bottomTools;
	/**
	 * Whether the image tap in onClick last showed the head bar and bottom tools; starts true
	 * because both begin visible.
	 */
	private boolean display = true;
	/**
	 * Read from the "showBottomTools" extra; when false the bottom bar is set INVISIBLE rather
	 * than VISIBLE wherever it would be shown, so it keeps its layout space but shows nothing.
	 */
	private boolean showBottomTools = true;
	private List<Details> listDetails;
	/**
	 * Position of the shown entry; starts as the "index" extra and imageInit shifts it to a
	 * position within the thumbnail-only list.
	 */
	private int index = 0;
	/**
	 * The entry every button acts on; replaced as the image pager is swiped.
	 */
	private Details currentDetails;
	WaitDialog waitDialog;
	WaitProgressDialog waitProgressDialog;
	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so progress broadcasts are handled only
		// while this screen is in the foreground.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galnovik.android.downloading");
		registerReceiver(downloadReceiver, filter);
		// The factory is a shared singleton; resetting and rebinding it on each resume points its
		// operations back at this activity after returning from another screen.
		DetailOperateFactory.getInstance().destory();
		DetailOperateFactory.getInstance().setParams(this, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(downloadReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bound before the layout branch below, because officeEdit may start a download or local
		// open through the factory.
		DetailOperateFactory.getInstance().destory();
		DetailOperateFactory.getInstance().setParams(this, this);
		
		listDetails=(List<Details>) getIntent().getSerializableExtra("files");
		showBottomTools = getIntent().getBooleanExtra("showBottomTools", true);
		index = getIntent().getIntExtra("index", 0);
		// An absent or empty list, or an index past its end, shows a message and closes the
		// screen; the early returns keep the rest of onCreate from using a null currentDetails.
		if(listDetails == null || listDetails.size() == 0){
			Utils.MessageBox(this, "需要展示的信息不存在");
			finish();
			return;
		}
		if(index >= listDetails.size()){
			Utils.MessageBox(this, "展示对象在路上走丢了....");
			finish();
			return ;
		}
		currentDetails = listDetails.get(index);
		// Each branch calls setContentView, so the views looked up after this block come from
		// whichever layout was chosen.
		if (currentDetails.isThumbExists()) {
            imageInit();
	        } else {
	            // Office-editable and PDF names skip the fallback page and go straight to
	            // download-or-open.
	            if(FileTypeUtils.checkCanOfficeEdit(currentDetails.getName())
	                    || FileTypeUtils.checkIsPdf(currentDetails.getName())){
	                openFileInit();
	                officeEdit(currentDetails);
	            }else{
	                failedOpenFileInit();
	            }
	        }
		
		// Created after the layout branch, since findViewById needs the content view already set.
		waitDialog = new WaitDialog(this);
		waitProgressDialog = new WaitProgressDialog(this);
		headBar = (HeadBar) findViewById(R.id.lw_headbar);
		headBar.getCenterTitleView().setText(currentDetails.getName());
		
		setIcon();
	}
	
	@Override
	public void finish() {
		// Status 7 is written to the shown entry before the factory is released; currentDetails is
		// still null when onCreate left before choosing an entry.
		if (currentDetails != null) {
			currentDetails.setStatus(7);
		}
		DetailOperateFactory.getInstance().destory();
		super.finish();
	}

	/**
	 * Builds a pager over only the entries that have thumbnails. index was chosen in the full
	 * list, so it drops by one for each thumbnail-less entry before it; e.g. for [A, B(no thumb),
	 * C] with index 2, pics is [A, C] and index becomes 1, still pointing at C.
	 */
	public void imageInit() {
		setContentView(R.layout.ls_activity_cloud_file_detail);
		final List<Details> pics = new ArrayList<Details>();
		int i = 0;
		// selected keeps the original index so the comparison is unaffected by the decrements made
		// inside the loop.
		final int selected = index;
		for (; i < listDetails.size(); i++) {
			Details d = listDetails.get(i);
			if (d.isThumbExists()) {
				pics.add(d);
			}else{
				//小于当前的，则当前的Index下标-1
				if(selected > i ){
					index = index - 1;
				}
			}
		}
		HackyViewPager mViewPager = (HackyViewPager) findViewById(R.id.lw_img_detail);
		ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this, pics);
		pagerAdapter.setOnPhotoTapListener(this);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(index);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions here refer to pics, not listDetails; the title follows the swiped
				// entry.
				currentDetails = pics.get(position);
				headBar.getCenterTitleView().setText(currentDetails.getName());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
		bottomTools = findViewById(R.id.lw_img_detail_bottomtools);
		
		if(!showBottomTools){
			bottomTools.setVisibility(View.INVISIBLE);
		}
		
		// Every button in this bar routes to onClick.
		bottomTools.findViewById(R.id.btnBottomDelete).setOnClickListener(this);
		bottomTools.findViewById(R.id.btnBottomLink).setOnClickListener(this);
		bottomTools.findViewById(R.id.btnBottomDownload).setOnClickListener(this);
		bottomTools.findViewById(R.id.btnBottomSetWallpaper).setOnClickListener(this);
		bottomTools.findViewById(R.id.btnBottomViewArtwork).setOnClickListener(this);
	}

	
	/**
	 * Uses the fallback layout but hides its bottom bar, download and open buttons, description
	 * and summary, leaving just the file icon while officeEdit runs; click listeners are still
	 * attached to the hidden buttons.
	 */
	public void openFileInit(){
		setContentView(R.layout.ls_failed_open_file);
		bottomTools = findViewById(R.id.lw_img_detail_failed_bottomtools);
		bottomTools.setVisibility(View.GONE);
		findViewById(R.id.continueDownload).setVisibility(View.GONE);
		findViewById(R.id.localOpen).setVisibility(View.GONE);
		findViewById(R.id.file_not_open_des).setVisibility(View.GONE);
		findViewById(R.id.icon).setVisibility(View.VISIBLE);
		findViewById(R.id.summary).setVisibility(View.GONE);
        findViewById(R.id.localOpen).setOnClickListener(this);
		findViewById(R.id.continueDownload).setOnClickListener(this);
	}
	
	/**
	 * Full fallback page: a bottom bar with link, local open and delete, plus continue-download
	 * and local-open buttons. The local-open operation sets button state for the entry, and a
	 * non-empty summary replaces the file icon with its text.
	 */
	public void failedOpenFileInit() {
		setContentView(R.layout.ls_failed_open_file);
		bottomTools = findViewById(R.id.lw_img_detail_failed_bottomtools);
		bottomTools.findViewById(R.id.btnBottomLink).setOnClickListener(this);
		bottomTools.findViewById(R.id.btnBottomLocalOpen).setOnClickListener(this);
		bottomTools.findViewById(R.id.btnBottomDelete).setOnClickListener(this);
		if(!showBottomTools){
			bottomTools.setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.continueDownload).setOnClickListener(this);
		findViewById(R.id.localOpen).setOnClickListener(this);
		DetailOperateFactory.getInstance().getLocalOpenOperate().setButtonState(currentDetails);
		if(currentDetails.getSummary()==null || "".equals(currentDetails.getSummary())){
	        findViewById(R.id.icon).setVisibility(View.VISIBLE);
	        findViewById(R.id.summary).setVisibility(View.GONE);
	    }else{
	        findViewById(R.id.icon).setVisibility(View.GONE);
	        findViewById(R.id.summary).setVisibility(View.VISIBLE);
	        ((TextView) findViewById(R.id.contentTV)).setText(currentDetails.getSummary());
	    }
	}
	
	/**
	 * Chooses an icon from the entry's type and name. Any exception is swallowed, so a layout with
	 * no icon view, where findViewById returns null, just shows no icon.
	 */
	public void setIcon(){
		try{
            ImageView icon = (ImageView) findViewById(R.id.icon);
            icon.setImageResource(Utils.getResItByFileName(this, currentDetails.getFileType(), currentDetails.getName()));
		}catch(Exception e){
			// ignore
		}
	}
	
	@Override
	public void onClick(View v) {
	    Tracker.onClick(v);
	    final int id = v.getId();
		// Flips display and shows or hides both bars together; showBottomTools still caps the
		// bottom bar at INVISIBLE.
		if(id == R.id.lw_img_detail){ //点击图片，只隐藏和显示头和底
			
			display = !display;
			if (display) {
				
				headBar.setVisibility(View.VISIBLE);
				if(!showBottomTools){
					bottomTools.setVisibility(View.INVISIBLE);
				}else{
					bottomTools.setVisibility(View.VISIBLE);
				}
				
			} else {
				headBar.setVisibility(View.GONE);
				bottomTools.setVisibility(View.GONE);
			}
			
		}else if(id == R.id.btnBottomLink){ //点击 分享
			List<Details> details = new ArrayList<Details>();
			details.add(currentDetails);
			// The link operation gets a one-element list holding only the current entry.
			LinkOperate linkOperate = DetailOperateFactory.getInstance().getLinkOperate();
			linkOperate.show();
			linkOperate.setDetails(details);
		}else if(id == R.id.btnBottomDelete){ //点击 删除
			List<Details> details = new ArrayList<Details>();
			details.add(currentDetails);
			DetailOperateFactory.getInstance().getDeleteOperate().startFileDelete(details);
		}else if(id == R.id.btnBottomDownload){ //点击 下载
			// No network shows a message; no SD card returns without starting anything. Otherwise
			// the progress dialog is shown before the download starts and is closed in onResponse.
			if (Utils.hasNoNet(CloudFileDetailActivity.this)) {
				Utils.MessageBox(this, getResources().getString(R.string.ls_nonet));
				return ;
			}
			
			if (Utils.hasNoSdcard(this)) {
				return ;
			}
			
			waitProgressDialog.show();
			List<Details> details = new ArrayList<Details>();
			details.add(currentDetails);
			// Action 13 matches case 13 in onResponse and the progress branch in the receiver.
			DetailOperateFactory.getInstance().getDownloadFileOperate().setAction(13);
			DetailOperateFactory.getInstance().getDownloadFileOperate().startDownLoad(details);
			
		}else if(id == R.id.btnBottomViewArtwork){ //点击 查看原图
			DetailOperateFactory.getInstance().getViewArtworkOperate().viewArtwork(currentDetails);
		}else if(id == R.id.btnBottomSetWallpaper){ //点击 设置壁纸
			DetailOperateFactory.getInstance().getSetWallpaperOperate().executeWallpaper(currentDetails);
		}else if(id == R.id.continueDownload){ //点击 继续下载
			DetailOperateFactory.getInstance().getContinueDownloadOperate().download(currentDetails);
		}else if(id == R.id.localOpen || id == R.id.btnBottomLocalOpen){ // 点击 本地打开
			DetailOperateFactory.getInstance().getLocalOpenOperate().open(currentDetails);
		}
	}
	
	@Override
	public void onResponse(int operate, Bundle map, boolean success, String messge, Object data,
			MelridexServerException e) {
		// Routes by operate code to the operation that started the request. Delete (16) closes the
		// screen after its handler runs; codes 32 to 38 and 51 all go to the link operation;
		// continue-download (42) is first given the current entry.
		switch(operate){
		case 16:
			DetailOperateFactory.getInstance().getDeleteOperate().onResponse(operate, map, success, messge, data, e);
			finish();
			break;
		case 32: 
		case 33:
		case 34:
		case 35:
		case 36: 
		case 37:
		case 38: 
		case 51: 
			DetailOperateFactory.getInstance().getLinkOperate().onResponse(operate, map, success, messge, data, e);
			break;
		case 40: 
			DetailOperateFactory.getInstance().getViewArtworkOperate().onResponse(operate, map, success, messge, data, e);
			break;
		case 41: 
			DetailOperateFactory.getInstance().getSetWallpaperOperate().onResponse(operate, map, success, messge, data, e);
			break;
		case 13: 
			DetailOperateFactory.getInstance().getDownloadFileOperate().onResponse(operate, map, success, messge, data, e);
			break;
		case 42: 
			DetailOperateFactory.getInstance().getContinueDownloadOperate().setDetails(currentDetails).onResponse(operate, map, success, messge, data, e);
			break;
		default:
			break;
		}
		// Both dialogs are dismissed after every response, including unknown codes.
		waitDialog.dismiss();
		waitProgressDialog.dismiss();
	}
	
	@Override
	public void onPhotoTap(View arg0, float arg1, float arg2) {
		// Toggles each bar from its own current visibility, unlike onClick which uses the display
		// flag; a bottom bar made INVISIBLE by showBottomTools is not GONE, so a tap hides it
		// fully.
		if (headBar.getVisibility() == View.VISIBLE) {
			headBar.setVisibility(View.GONE);
		} else {
			headBar.setVisibility(View.VISIBLE);
		}
		if (bottomTools.getVisibility() == View.GONE) {
			if(!showBottomTools){
				bottomTools.setVisibility(View.INVISIBLE);
			}else{
				bottomTools.setVisibility(View.VISIBLE);
			}
		}else {
			bottomTools.setVisibility(View.GONE);
		}
	}
	
	
	
	
	protected BroadcastReceiver downloadReceiver = new DownloadBroadReceiver();

	public class DownloadBroadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent in) {
			// The action extra defaults to 13. Code 42 hands the file path to continue-download;
			// 40, 41 and 13 copy currentDetails' progress into the progress dialog rather than
			// reading it from the intent.
			if (in.getAction().equals("com.galnovik.android.downloading")) {
				Integer action = in.getIntExtra("action", 13);
				if(action == 42){
					String path = in.getStringExtra("path");
					DetailOperateFactory.getInstance().getContinueDownloadOperate().onProgress(path);
				}else if(action == 40 || action == 41 || action == 13){
					waitProgressDialog.setProgress(currentDetails.getProgress());
				}
			}
		}
	}

	@Override
	public WaitDialog getWaitDialog() {
		return waitDialog;
	}

	@Override
	public WaitProgressDialog getWaitProgressDialog() {
		return waitProgressDialog;
	}
	
	public void officeEdit(Details details){
		// Downloads the file when it has no local path or the path does not exist on disk,
		// otherwise opens the local copy. Both calls pass currentDetails; the argument supplies
		// only the path that is checked.
		String path = details.getObjectPath();
		if (path == null || !new File(path).exists()) {
			DetailOperateFactory.getInstance().getContinueDownloadOperate().download(currentDetails);
		} else {
			DetailOperateFactory.getInstance().getLocalOpenOperate().open(currentDetails);
		}
	}
}
