/*
 * Uploads a batch of files into the current folder one at a time. A camera, video or picker
 * result, or a direct call, is turned into Details entries. These go into the shared ordered
 * upload map from RunningList and are also recorded in ActionDB. startMultiFileUpload always takes
 * the head entry. endUpload removes that entry, and either UploadRunner (on success) or delFalse
 * (on failure) calls startMultiFileUpload again, so the queue drains in order unless
 * MelridexContext.uploadStop is set. When the map is empty, an end broadcast, a message box and a
 * completion notification are sent.
 */
package com.galnovik.android.melridex.operate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.UploadActivity;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.list.ListAdapterCallback;
import com.galnovik.android.melridex.listener.UpProListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.parent.OperateBase;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.runnables.UploaderRunnable;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.NotificationUtils;
import com.galnovik.android.melridex.util.StringUtils;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class UploadFileOperate extends OperateBase{

	/**
	 * Holds the entries whose database update succeeded during the current run; endMultiFileUpload
	 * writes them as backup records and then resets the list.
	 */
	private List<Details> backupInfoList=new ArrayList<Details>();
	
	/**
	 * Set by casting the context, so the context passed to the constructor must implement
	 * ListAdapterCallback or the constructor throws ClassCastException.
	 */
	ListAdapterCallback listCallback;

	/**
	 * The destination folder: selectFile and startSendUpload read it from LocalNavigation, and
	 * both setUploadList overloads take the parent id, base path and special flag from it.
	 */
	private Details  curDetails;
	/**
	 * A single Intent is reused for every broadcast; its action and "path" extra are overwritten
	 * before each send.
	 */
	private Intent intent;
	
	public UploadFileOperate(Context cxt, ListOperateCallback callback) {
		this.cxt = cxt;
		this.listCallback = (ListAdapterCallback) cxt;
		this.callback = callback;
		intent = new Intent();
	}
	public void selectFile(Integer id){		
		curDetails=LocalNavigation.getInstance().getCurrentDetails();
		// For ids of 1 or less, the free-space check also runs; other ids only need an SD card to
		// be present.
		if(id<=1){
			if (Utils.hasNoSdcardSpace(cxt)) {
				return;
			}
		}
		
		if (Utils.hasNoSdcard(cxt)) {
			return;
		}
		// UploadActivity opens the chooser for this id and current folder path; its results come
		// back through onActivityResult.
		UploadActivity.getInstance((Activity) cxt).uploadComments(id, LocalNavigation.getInstance().getCurrentDetails().getPath());		
	}
	public void uploadFile(Integer id) {		
		selectFile(id);
	}
	/**
	 * Codes 2000 to 2002 carry a "data" string array and leave early through startFileUpload; 2003
	 * and 2004 build one Details from the captured photo or video; 2005 only logs.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)  {

		try{
			UploadActivity upLoadAct = UploadActivity.getInstance((Activity) cxt);
			boolean isReady=false;
			Details detail=null;
			switch (requestCode) {
			case 2000:// send
				if (resultCode == Activity.RESULT_OK) {
					if (data != null) {
						startFileUpload(data);
						return;
					}
				}
				break;
			case 2001:// select file
				// Unlike 2000, this code does not check resultCode; any non-null data is used.
				if (data != null) {
					startFileUpload(data);
					return;
				}
				break;
			case 2002:// select audio
				if (data != null) {
					startFileUpload(data);
					return;
				}
				break;
			case 2003:// take photos
				if (resultCode == Activity.RESULT_OK) {
					isReady = true;
					detail = upLoadAct.getMedia(
							LocalNavigation.getInstance().getMediaPath(),
							null, "bt_jpg");
					isReady = (detail != null);
				}
				// The saved media path is cleared whether or not the capture succeeded.
				LocalNavigation.getInstance().setMediaPath(null);
				break;
			case 2004:// video
				if (resultCode == Activity.RESULT_OK) {
					if (data != null) {
						Uri videoUri = data.getData();
						// The thumbnail lookup's "path" entry supplies the file path from which
						// the Details is built.
						HashMap v = ActionDB.getThumbnail(cxt,
								videoUri);
						if (v != null) {
							isReady = true;
							detail = upLoadAct.getMedia(v.get("path")
									.toString(), null, "bt_avi");
							isReady = (detail != null);
						}
					}
				}
				break;
			case 2005:
				MLog.d(getClass().getSimpleName(),
						"## callback shared web resulteCode : " + resultCode);
				return;
			}
			// Also reached for an unknown code, or for 2000 to 2002 when the result was not
			// usable; isReady is then false and the error box is shown.
			if (isReady) {
				setUploadList(detail);
				startMultiFileUpload();
			} else {
				Utils.MessageBox(cxt, cxt.getResources().getString(R.string.ls_getfile_error));
			}
		} catch (Exception e) {
			NotificationUtils.cancelNotification(MelridexContext.cxt, 1337);
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(),
					"## create camera error : " + (e.getMessage() == null ? "none error message"
							: e.getMessage()));
			return;
		}
	}
	/**
	 * Resumes the existing queue without adding anything; it is gated by hasWorking and the
	 * network check.
	 */
	public void startFileUpload() {		
		if (!hasWorking()) {
			return;
		}
		if (Utils.hasNoNet(cxt)) {
			return;
		}
		startMultiFileUpload();
	}
	
	/**
	 * The mb5 string must follow the "a::b::c" layout that setUploadList(String[]) splits.
	 */
	public void startSendUpload(String path,String mb5) {
		curDetails=LocalNavigation.getInstance().getCurrentDetails();
		setUploadList(new String[]{mb5});
		if (!hasWorking()) {
			return;
		}
		if (Utils.hasNoNet(cxt)) {
			return;
		}
		startMultiFileUpload();
	}
	private void startFileUpload(Intent data) {

		extras = data.getExtras();
		if(extras==null){
			Utils.MessageBox(cxt, cxt.getResources().getString(R.string.ls_getfile_error));
			return;
		}
		String[] arrayList = extras.getStringArray("data");
		if(arrayList==null||arrayList.length==0){
			Utils.MessageBox(cxt, cxt.getResources().getString(R.string.ls_getfile_error));
			return;
		}	
		setUploadList(arrayList);
		if (!hasWorking()) {
			return;
		}
		if (Utils.hasNoNet(cxt)) {
			return;
		}
		startMultiFileUpload();
	}
	/**
	 * Sort starts below a fixed ceiling, so an entry queued with three already waiting gets
	 * 2120000000 - 3 = 2119999997.
	 */
	private void setUploadList(Details d){
		d.setParentID(curDetails.getID());
		//add info to dabases
		boolean isInfoshare=curDetails.isSpecial();
		int id=curDetails.getID();
		d.setPath(curDetails.getPath()+  java.io.File.separator +d.getName());
		d.setParentID(id);
		d.setStatus(-1);
		d.setOldStatus(-1);		
		LinkedHashMap<String, Details> list_upload=RunningList.getInstance().getMultiUploadList();			
		long sort = 2120000000 - list_upload.size();
		d.setSort(sort);
		list_upload.put(d.getPath(), d);
		List<Details> array=new ArrayList<Details>();
		array.add(d);
		ActionDB.addListDetails(cxt, array, isInfoshare);
	}

	/**
	 * Each entry is split on "::", and parts 2, 1 and 0 are passed to getMedia; an entry with
	 * fewer than three parts throws ArrayIndexOutOfBoundsException.
	 */
	private void setUploadList(String[] paths) {
		//add to list
		LinkedHashMap<String, Details> list_upload=RunningList.getInstance().getMultiUploadList();		
		ArrayList<Details> array=new ArrayList<Details>();
		//add info to dabases
		boolean isInfoshare=curDetails.isSpecial();
		String path=curDetails.getPath();
		int id=curDetails.getID();
		UploadActivity upLoadAct = UploadActivity.getInstance((Activity) cxt);
		// With an empty queue and three paths, the sort values are 2119999997, 2119999996 and
		// 2119999995; skipped entries do not use up a value.
		long sort = 2120000000 - list_upload.size()-paths.length;
		for(String tempPath:paths){
			String[] pArray= tempPath.split("::");
			Details d=upLoadAct.getMedia(pArray[2], pArray[1],pArray[0]);
			if(d==null){
				continue;
			}
			d.setPath(Utils.formatPath(path+ File.separator +d.getName()));
			d.setParentID(id);
			d.setStatus(-1);
			d.setOldStatus(-1);
			if(d.getThumbnail()==null){
				d.setThumbnail(d.getPath());
			}
			d.setSort(sort--);
			// Keys are target paths, so a duplicate path replaces the queued entry, while the
			// database list still receives both.
			list_upload.put(d.getPath(), d);
			array.add(d);
		}
		ActionDB.addListDetails(cxt, array, isInfoshare);
		
	}

	private void endMultiFileUpload() {		
		ActionDB.addBackUpListDetails(cxt, backupInfoList);
		backupInfoList = new ArrayList<Details>();
	}

	/**
	 * Only one upload runs at a time: when the head is already marked running, a repeated call
	 * does nothing.
	 */
	private void startMultiFileUpload() {
		LinkedHashMap<String, Details> list_upload=RunningList.getInstance().getMultiUploadList();
		if(!list_upload.values().iterator().hasNext()){
			intent.setAction("com.galnovik.android.uploadend");
			intent.putExtra("path", "/");
			callback.getmApplication().sendBroadcast(intent);
			MLog.d(getClass().getSimpleName(), "## upload multi action end success. ");
			Utils.mediaStoreFileScan(cxt, Environment.getExternalStorageDirectory());
			Utils.MessageBox(cxt, cxt.getResources().getString(R.string.ls_upload_success));
			
			endMultiFileUpload();
			notifyUploadEnd();
			
			return;
		}		
		// LinkedHashMap keeps insertion order, so this is the oldest entry still queued.
		String key=list_upload.keySet().iterator().next();		
		Details d= list_upload.get(key);
		if(d==null){
			MLog.e(getClass().getSimpleName(), "## upload multi action   error !!! ");
			endMultiFileUpload();
			return;
		}
		
		if(!d.isRunning()){
			d.setRunning(true);
			intent.setAction("com.galnovik.android.uploading");
			intent.putExtra("path", d.getPath());
			getmApplication().sendBroadcast(intent);
			startUploadHanding(d);
		}
	}
	/**
	 * Computes the starting progress from stored resume data and then starts the transfer.
	 */
	protected void startUploadHanding(Details d) {
		notifyUploadIng(d);
		// The MD5 of the target path keys the stored progress records; endUpload removes the
		// record on success.
		d.setMsg(Utils.getMd5(d.getPath()));
		if(d.getSize()>MelridexContext.mSystemInfo.getBlockSize()){
			String pro=getmApplication().getProMultipart(d.getMsg());
			d.setProDescription(pro);
			// The index of the first "0" counts the leading finished blocks; for example, with a 4
			// MB block, "110..." gives 2 blocks = 8 MB, which for a 20 MB file is 40%.
			long tempProgressNum=pro.indexOf("0");
			tempProgressNum=tempProgressNum*MelridexContext.mSystemInfo.getBlockSize();
			d.setProgress((int) (tempProgressNum*100/d.getSize()));
		}else{
			long i=getmApplication().getProValue(d.getMsg());
			d.setProValue(i);
			// A zero-size file would divide by zero, so its progress is forced to 0.
			if (d.getSize() == 0) {
				d.setProgress(0);
			} else {
				d.setProgress((int) (i * 100 / d.getSize()));
			}
		}
		doUpload(d);
	}
	
	/**
	 * The runner reports completion to the context cast as OperationListener, which leads back to
	 * onResponse, and UpProListener receives its progress.
	 */
	private void doUpload(Details d) {
		extras = new Bundle();
		extras.putSerializable("detail", d);
		curAction =10;
		// The upload-stop notification flag is cleared before each transfer starts.
		MelridexContext.mSystemNotify.setNotifyUploadStop(false);
		UploaderRunnable runner = new UploaderRunnable(extras,(OperationListener) cxt);
		
		UpProListener upload=new UpProListener((Activity)cxt,d);
		upload.setNotify(true);
		runner.setCallBack(upload);
		getmApplication().request(runner);
	}
	
	@Override
	public void onResponse(int action, Bundle extras, boolean isOK,
			String method, Object data, MelridexServerException error) {
		endUpload(extras, isOK, data, error);
	}

	/**
	 * The entry is removed from the queue first, so the next startMultiFileUpload picks the
	 * following file.
	 */
	protected void endUpload(Bundle extras, boolean isOK, Object data, MelridexServerException error) {
		MelridexContext.sharedPath=null;
		Details detail = (Details) extras.getSerializable("detail");
		RunningList.getInstance().removeMultiUploadList(detail.getPath());
		detail.setSort(0);
		detail.setRunning(false);
		intent.setAction("com.galnovik.android.uploaded");
		intent.putExtra("path", detail.getPath());
		getmApplication().sendBroadcast(intent);
		if (isOK) {
			MelridexAPI.Entry entry = (MelridexAPI.Entry) data;
			getmApplication().removeProValue(detail.getMsg());
			detail.setThumbExists(entry.thumbExists);
			detail.setValue(entry);
			//insert to db
			MLog.d(getClass().getSimpleName(),"## end getsize.d..:  "+entry.size);
			MLog.d(getClass().getSimpleName(),"## end getsize...:  "+entry.bytes);
			UploadRunner runnable=new UploadRunner(detail);
			// On success, finishing is deferred by 1 second through the handler to UploadRunner.
			getmHandler().postDelayed(runnable, 1000);

		} else {
			httpFalse(error);
			// For error 507, the entry and its database row are removed without continuing the
			// queue; any other error goes through delFalse, which continues unless uploadStop is
			// set.
			if(507==error.error){
				detail.setProgress(0);
				remove(detail);
				ActionDB.delToDetails(cxt, detail);
				notifyView();
			}else{
				delFalse(detail);
			}
		}
	}
	/**
	 * Finishes a successful upload: it fills in media info, marks status 1, updates the database,
	 * lists the item and moves on to the next file.
	 */
	public class UploadRunner implements Runnable {
		Details mDetail;

		public UploadRunner(Details detail) {
			mDetail = detail;
		}

		@Override
		public void run() {
			if(mDetail==null){
				return;
			}
			getMediaInfo(mDetail,true);
			mDetail.setStatus(1);
			mDetail.setOldStatus(1);
			mDetail.setSuccess(true);
			mDetail.setUI(false);
			mDetail.setUploadType(MelridexConst.UPLOAD_TYPE_UPLOAD_CUSTOM);				
			if (!ActionDB.updateDetail(cxt, mDetail, 0)) {
				new StringBuilder().append(getClass().getSimpleName()).append(Utils.getFile()).append(" Line: ")
						.append(Utils.getLine());
				new StringBuilder("db_error: ").append(mDetail.toString());
				Utils.MessageBox(cxt, cxt.getResources()
										.getString(R.string.ls_db_error));
			}else{
				// Only entries whose update succeeded are collected for the backup write in
				// endMultiFileUpload.
				backupInfoList.add(mDetail);
			}
			addDetailItem(mDetail);
			notifyView();
			MelridexContext.mSystemNotify.setNotifyDownload(true);
			MelridexContext.mSystemNotify.setNotifySystem(true);
			if(!MelridexContext.uploadStop){
				startMultiFileUpload();
			}		
		}
	}
	/**
	 * The item is shown only if its parent is the folder on screen now, which is re-read from
	 * LocalNavigation every time; it is inserted at row 0 unless already listed.
	 */
	protected void addDetailItem(Details detail) {
		if(curDetails==null){
			curDetails=LocalNavigation.getInstance().getCurrentDetails();
		}
		curDetails=LocalNavigation.getInstance().getCurrentDetails();
		if (detail.getParentID() != curDetails.getID()) {
			return;
		}
		detail.setRow(0);
		if(!listCallback.isExist(detail)){
			insert(detail, 0);
		}
	}
	/**
	 * Failure path: resets progress, removes the item from the view and the database, then
	 * continues the queue unless uploadStop is set.
	 */
	protected void delFalse(Details d) {
		d.setProgress(0);
		remove(d);
		ActionDB.delToDetails(cxt, d);
		notifyView();
		if(!MelridexContext.uploadStop){
			startMultiFileUpload();
		}	
	}
	/**
	 * isObjectPath chooses the object path over the target path for the lookup; lookup exceptions
	 * are swallowed, and the thumbnail falls back to the target path.
	 */
	private void getMediaInfo(Details detail,boolean isObjectPath) {
		detail.setSuccess(true);
		//get thumbnail path
		String filePath = isObjectPath  ? detail.getObjectPath() : detail.getPath();
		try{
			HashMap<String, String> v = ActionDB.getThumbnail(cxt, filePath, detail.getIcon());
			if (v.containsKey("thumbnail")) {
				detail.setThumbnail(v.get("thumbnail"));
			}
			if (v.containsKey("latitude")) {
				detail.setLatitude(v.get("latitude"));
			}
			if (v.containsKey("longitude")) {
				detail.setLongitude(v.get("longitude"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (detail.getThumbnail() == null) {
			detail.setThumbnail(detail.getPath());
		}
		
	}
	

	/**
	 * Posts the completion notification with fixed title and text strings.
	 */
	public void notifyUploadEnd(){
		NotificationUtils.notifyUpload(MelridexContext.cxt, R.drawable.ls_app_icon, "\u4e0a\u4f20\u5b8c\u6bd5", "\u6587\u4ef6\u5168\u90e8\u4e0a\u4f20\u6210\u529f", "\u70b9\u51fb\u67e5\u770b\u8be6\u60c5");
	}
	public void notifyUploadIng(Details d){
		
		// The bytes done are size*progress/100; for example, 1000 bytes at 40% gives 400.
		String size=StringUtils.getSize(d.getSize(),2,2);
		String tsize=StringUtils.getSize( d.getSize()*d.getProgress()/100,2,2)+"/"+size;
		
		// The remaining count includes the file being uploaded, since it leaves the map only in
		// endUpload.
		LinkedHashMap<String, Details> list_upload=RunningList.getInstance().getMultiUploadList();
		NotificationUtils.notifyUpload(MelridexContext.cxt, R.drawable.ls_app_icon, "\u6b63\u5728\u4e0a\u4f20\u6587\u4ef6", "\u6b63\u5728\u4e0a\u4f20\u6587\u4ef6\uff0c\u5269\u4f59"+list_upload.size() +"\u4e2a\u6587\u4ef6", tsize);
	}
}
