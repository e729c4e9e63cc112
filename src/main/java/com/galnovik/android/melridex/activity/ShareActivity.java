/*
 * Takes a file shared from another app, finds its local path and uploads it into a drive folder
 * that the user picks. onCreate looks up the shared stream's stored record, keeps its row in
 * objMap and its path in the static MelridexContext.sharedPath, then calls init. init either opens
 * the login page (request 2020, whose result runs init again) or the folder browser (request
 * 2014). The folder result sets remotePath, posts runnableShare and moves the task to the
 * background. startShare and uploadFile then pass the target path and file to the upload operate,
 * and the server response finishes the activity.
 */
package com.galnovik.android.melridex.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.bytedance.applog.tracker.Tracker;
import com.common.app.MyApplication;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.Identity;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.list.ListAdapterCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.UploadFileOperate;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.Map;

public class ShareActivity extends OperateBaseActivity implements ListAdapterCallback {
	
	/** remote path */
	private String remotePath;
	
	private boolean isChange = false;
	
	protected Handler mHandler = new Handler();
	
	/**
	 * Posted on mHandler from onActivityResult, so the upload starts 500 ms after a folder is
	 * chosen rather than inside the result callback.
	 */
	protected Runnable runnableShare = new Runnable() {		
		public void run() {
			startShare();
		}
	};

	/** cancel button listener */
	protected android.content.DialogInterface.OnClickListener cancelListener = new android.content.DialogInterface.OnClickListener() {
		
		// Records the click with the tracker, then closes the activity, so pressing cancel on the
		// progress dialog abandons the whole share.
		public void onClick(DialogInterface dialog, int which) {
			Tracker.onClick(dialog, which);
			finish();

		}
	};
	
	/**
	 * Row returned by ActionDB.getThumbnail for the shared URI; uploadFile reads its "icon" entry,
	 * so it must be set before startShare runs.
	 */
	private Map<String, Object> objMap = null;
	
	/** upload operate */
	private UploadFileOperate uploadOperate = new UploadFileOperate(this,this);
	
	/**
	 * Only id 14 builds a dialog: a spinner that can't be dismissed by back or outside taps and
	 * can only be left through the cancel button. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;

		switch (id) {
		case 14:
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle(getString(R.string.ls_app_name));
			dialog.setMessage(getString(R.string.ls_share_loading));
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			dialog.setButton(getString(R.string.ls_cancel), cancelListener);

			break;

		default:
			break;
		}

		return dialog;
	}

	/**
	 * Every response, success or failure, is handed to the upload operate and then closes the
	 * activity, so each share runs a single upload.
	 */
	public void onResponse(int statuCode, Bundle binder, boolean flag, String msg,
			Object result, MelridexServerException exception) {
		super.onResponse(statuCode, binder, flag, msg, result, exception);

		uploadOperate.onResponse(statuCode, binder, flag, msg, result, exception);
		
		finish();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(isChange){
			mHandler.postDelayed(new Runnable(){
				public void run(){
					init();
				}
			},1000);			
		}
	}
	
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		MLog.d(getClass().getSimpleName(), " ## start ShareActivity");
		
		try {
			
			// A share that carries this extra is refused with a message and closed before any
			// lookup. If the intent has no extras, the resulting exception falls to the catch
			// block, which only logs it.
			if (getIntent().getExtras().get("android.ebox.point.send") != null) {
				Utils.MessageBox(ShareActivity.this,
						getString(R.string.ls_share_error_2));
				ShareActivity.this.finish();
				return;
			}
			
			Uri uri = (Uri) getIntent().getExtras().get("android.intent.extra.STREAM");
			MLog.d(getClass().getSimpleName(), uri.toString());
			
			// A null lookup result skips init, so no login page or folder browser opens for that
			// share.
			Map<String, Object> treeMap = ActionDB.getThumbnail(this, uri);

			if (treeMap != null) {
	
				objMap = treeMap;
				// Stored statically because needRun and startShare read it later; a missing "path"
				// entry throws and is only logged below.
				MelridexContext.sharedPath = treeMap.get("path").toString();
				
				
				MLog.e(getClass().getSimpleName(), "get share data file " + MelridexContext.sharedPath);
				
				init();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			MLog.e(
					getClass().getSimpleName(),
					"get share data error"
							+ (e.getMessage() == null ? "none error message"
									: e.getMessage()));
		}
				
		MLog.d(getClass().getSimpleName(), " ## end ShareActivity");
	}

	/**
	 * If the process was started by this share, the shared context and application are built
	 * first, then the drive's API, as the splash screen builds it. The folder browser opens once an
	 * account is usable; otherwise the login page opens first.
	 */
	protected void init(){
		if (MelridexContext.cxt == null || MelridexContext.application == null) {
			MelridexContext.cxt = getApplicationContext();
			MyApplication application = new MyApplication();
			MelridexContext.application = application;
			application.getDisPlay(this);
			application.startSeviceFirst();
		}
		new Identity(MelridexContext.cxt, null);
		// checkLogin returns false once it has started the login page; the folder browser then
		// waits until the login result calls init again.
		if (checkLogin()) {
			chosesRemotePath();
		}
	}
	
	protected void startShare() {
		String localFilePath = MelridexContext.sharedPath;
		File f = new File(localFilePath);
		String name = f.getName();
		// The shared file keeps its own name inside the chosen folder, e.g. remotePath "/docs" and
		// shared "/sdcard/a.jpg" give "/docs/a.jpg".
		String rPath = remotePath + "/" + name;
		uploadFile(rPath, localFilePath);
		
	}
	
	/**
	 * needRun both checks and loads the stored account, so it runs on every init, including the
	 * one that follows the login page.
	 */
	private boolean checkLogin() {
		if (!needRun()) {
			// go to login page
			Intent intent = new Intent(ShareActivity.this,
					LoginActivity.class);
			startActivityForResult(intent, 2020);
			return false;
		}
		return true;
	}
	
	private void chosesRemotePath() {
		
		Intent intent = new Intent(ShareActivity.this,
				CloudFolderBrowserActivity.class);
		
		// The chosen folder arrives in onActivityResult under request code 2014.
		startActivityForResult(intent, 2014);
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A back-out from the folder browser returns no data and ends the share.
		if (2014 == requestCode) {

			if (data == null) {
				finish();
				return;
			}

			Details currentDetails = (Details) data.getSerializableExtra("path");
			
			LocalNavigation.getInstance().setCurrentDetails(currentDetails);
			
			// The picked folder also becomes LocalNavigation's current details before its path is
			// used as the upload target.
			remotePath = currentDetails.getPath();
			
			if (remotePath != null) {

				// The upload is delayed while the task goes to the background, so the user returns
				// to the sharing app and is not left on this activity.
				mHandler.postDelayed(runnableShare, 500);

				this.moveTaskToBack(true);
			} else {
				finish();
			}
			
		}else if (2020 == requestCode) {
			// Any result from the login page, whatever its resultCode, reruns init; if there is
			// still no stored account, the login page opens again.
			init();
		}
	}
	
	private void uploadFile(String path,String localFile){
		String icon = String.class.cast(objMap.get("icon"));
		// Packs three fields split by "::" (the icon, an empty middle field and the local path)
		// into the single string startSendUpload takes, e.g. "i::::/sdcard/a.jpg".
		String sStr = icon + "::" + "" + "::" + localFile;
		uploadOperate.startSendUpload(path, sStr);
		return;
		
	}
	
	/**
	 * Not called in this class. With no current activity it starts the app's service and then
	 * shows dialog 9 or opens the splash screen. With a current activity other than
	 * MainTabActivity it shows an error. In either remaining case it brings the current activity's
	 * class to the front and closes.
	 */
	protected void getShare(){
		MyApplication application = MelridexContext.application;
		if (application.getCurActivity() == null) {
			application.getDisPlay(this);
			application.startSeviceFirst();
			MelridexContext.mSystemInfo.setRefresh(false);
			isChange = false;
			if (!needRun()) {
				removeDialog(14);
				showDialog(9);
				return;
			}else{
				Intent tIntent = new Intent(ShareActivity.this, SplashScreenActivity.class);
				startActivity(tIntent);
				finish();
				return;
			}							
			
		} else if (!application.getCurActivity().getClass().getSimpleName().equals("MainTabActivity")) {
			MLog.d(getClass().getSimpleName(), "app still run but no login out");
			Utils.MessageBox(ShareActivity.this,getString(R.string.ls_share_error_1));
		}else{
			MelridexContext.mSystemInfo.setRefresh(false);
			if(MelridexContext.sharedPath==null){
				Utils.MessageBox(ShareActivity.this,
						getString(R.string.ls_share_error));
			}				
		}
		
		Intent intent = new Intent(ShareActivity.this, application.getCurActivity().getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
		finish();
	}

	/**
	 * Returns false when there is no shared path, no network or no stored account. Otherwise it
	 * loads the stored account into the device object and links the drive's session to it. It always
	 * records the SD card state first.
	 */
	@SuppressWarnings("unchecked")
	protected boolean needRun() {

		// This check runs before the SD card state is recorded, so with no shared path that state
		// stays unchanged.
		if (MelridexContext.sharedPath == null)
			return false;
		

		//SDCard可用
		MelridexContext.mSystemInfo.setSdcard(Utils.checkSDCard());

		//检查分享点设备是否有网络
		if(Utils.hasNoNet(this)) {
			return false;
		}	

		//检查是否登录过
		Map<String, Object> map = ActionDB.getAccounts(this);
		if (map == null) {			
			return false;
		}
		

		// Each text field is copied with toString, or set to null when the stored account lacks
		// it.
		MelridexContext.mDevice.setTeamName(map.get("teamName") == null ? null : map.get("teamName").toString());
		MelridexContext.mDevice.setUserName(map.get("userName") == null ? null : map.get("userName").toString());
		MelridexContext.mDevice.setUserUuid(map.get("userUuid") == null ? null : map.get("userUuid").toString());
		// The password is never restored from the stored row; the token and secret are copied
		// instead.
		MelridexContext.mDevice.setPassWord(null);
		MelridexContext.mDevice.setNick(map.get("nick") == null ? null : map.get("nick").toString());
		MelridexContext.mDevice.setToken(map.get("token") == null ? null : map.get("token").toString());
		MelridexContext.mDevice.setSecret(map.get("secret") == null ? null : map.get("secret").toString());
		MelridexContext.mDevice.setEmail(map.get("email") == null ? null : map.get("email").toString());
		
		// The casts assume the stored row holds a Double for both sizes and an Integer for
		// isAdmin; any other type throws ClassCastException.
		MelridexContext.mDevice.setCurrentSize((Double)map.get("currentSize"));
		MelridexContext.mDevice.setSpaceSize((Double)map.get("spaceSize"));
		MelridexContext.mDevice.setIsAdmin((Integer)map.get("isAdmin"));
		Identity.isLogin(MelridexContext.mDevice.getUserName());
		return true;
	}
	
	public void finish(){
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity; since every key returns false, no key is marked as consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ShareActivity.this.finish();
		}
		return false;
	}

	/**
	 * Reports every item as existing, whatever details are passed in.
	 */
	public boolean isExist(Details details) {
		return true;
	}

}
