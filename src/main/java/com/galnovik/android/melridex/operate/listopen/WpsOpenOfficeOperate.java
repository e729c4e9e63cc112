/*
 * Tracks one document edited in an external office app and queues it for upload when the app
 * reports it closed with changes. registerReceiver registers receivers for the app's save and
 * close broadcasts, once per instance and only if the editor package is found. setWpsDetail
 * supplies the Details that both receivers compare against. A save for the tracked path sets the
 * editWps flag. A close for that path uploads the file if the flag is set or the file's signature
 * differs from the stored hash, then clears the flag.
 */
package com.galnovik.android.melridex.operate.listopen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.operate.factory.DialogFactory;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.util.CallOtherOpeanFile;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;

public class WpsOpenOfficeOperate extends AbstractListOperate {

	private String wpsPackage;
	/**
	 * Both receivers read this, and while it is null they return without acting.
	 */
	private Details wpsDetail;// 正在用wps编辑的文件

	Details currentDetails;
	Handler handler;
	private boolean hasRegister = false;
	protected BroadcastReceiver mCloseReceiver = new MCloseWpsReceiver();
	protected BroadcastReceiver mSaveReceiver = new MSaveWpsReceiver();
	ListParamsCallback listParamsCallback;

	public WpsOpenOfficeOperate(Context cxt) {
		this.cxt = cxt;
	}

	// 注册WPS关闭文件和保存文件的广播，只注册一次
	public void registerReceiver() {

		// The flag is set even when no package is found, so later calls return here without
		// looking the package up again.
		if (hasRegister) {
			return;
		}
		hasRegister = true;
		wpsPackage = new CallOtherOpeanFile().getWpsPackage(cxt);
		if (wpsPackage != null) {
			IntentFilter filter = new IntentFilter("cn.wps.moffice.file.close");
			cxt.registerReceiver(mCloseReceiver, filter);
			IntentFilter saveFilter = new IntentFilter("cn.wps.moffice.file.save");
			cxt.registerReceiver(mSaveReceiver, saveFilter);
		}
	}

	public void unRegisterReceiver() {
		// Unregistering happens only if a package was found at registration. Exceptions are
		// swallowed, such as the IllegalArgumentException thrown for a receiver that is not
		// registered.
		if (wpsPackage != null) {
			try {
				cxt.unregisterReceiver(mCloseReceiver);
				cxt.unregisterReceiver(mSaveReceiver);
			} catch (Exception e) {
			}
		}
	}

	class MSaveWpsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {

			Bundle bundle = data.getExtras();
			// 判断是否编辑的WPS 文件要不不是就不处理
			if (wpsDetail == null || bundle == null) {
				return;
			}
			// A broadcast without a non-empty ThirdPackage extra is ignored. Its value is only
			// logged.
			String packageName = bundle.getString("ThirdPackage");
			if (packageName == null || packageName.length() <= 0) {
				return;
			}
			MLog.d(getClass().getSimpleName(), " ##### package: " + packageName);

			String SavePath = bundle.getString("SavePath");
			String openFile = bundle.getString("OpenFile");
			if (SavePath == null || SavePath.length() <= 0) {
				return;
			}

			if (openFile == null || openFile.length() <= 0) {
				return;
			}
			MLog.d(getClass().getSimpleName(), " ##### save path: " + SavePath);
			MLog.d(getClass().getSimpleName(), " ##### OpenFile: " + openFile
					+ " was saved.");

			// The match is an exact string comparison between OpenFile and the tracked object
			// path. Saves of other files leave the flag unchanged.
			if (openFile.equals(wpsDetail.getObjectPath())) {// 是否和正在编辑的一个
				wpsDetail.setEditWps(true);
			}

		};

	}

	class MCloseWpsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			Bundle bundle = data.getExtras();
			// 判断是否编辑的WPS 文件要不不是就不处理
			if (wpsDetail == null || bundle == null) {
				return;
			}
			String packageName = bundle.getString("ThirdPackage");
			if (packageName == null || packageName.length() <= 0) {
				return;
			}
			MLog.d(getClass().getSimpleName(), " ##### package: " + packageName);

			String closeFile = bundle.getString("CloseFile");
			if (closeFile == null || closeFile.length() <= 0) {
				return;
			}
			MLog.d(getClass().getSimpleName(), " ##### file: " + closeFile
					+ " was closed.");

			// Progress, scale and scroll values are read only for logging and do not affect the
			// upload decision.
			float progress = bundle.getFloat("ViewProgress");
			MLog.d(getClass().getSimpleName(), " ##### ViewProgress: "
					+ progress + " %.");

			float viewScale = bundle.getFloat("ViewScale");
			MLog.d(getClass().getSimpleName(), " ##### ViewScale: " + viewScale
					+ " %.");

			float viewScrollX = bundle.getInt("ViewScrollX");
			MLog.d(getClass().getSimpleName(), " ##### ViewScrollX: "
					+ viewScrollX);

			float viewScrollY = bundle.getInt("ViewScrollY");
			MLog.d(getClass().getSimpleName(), " ##### ViewScrollY: "
					+ viewScrollY);

			// Only a close of the tracked path can trigger an upload, and the comparison is exact,
			// like in the save receiver.
			if (!closeFile.equals(wpsDetail.getObjectPath())) {// 是否和正在编辑的一个
				MLog.d(getClass().getSimpleName(), " ##### file not this file: "
						+ closeFile + "  ");
			} else {// 和正在编辑文件一样
				// Either condition triggers an upload: a save seen earlier, or a signature that no
				// longer matches the stored hash. This also catches changes written without a save
				// broadcast.
				if (wpsDetail.isEditWps()
						|| !wpsDetail.getHash().equals(
								Utils.getSignature(closeFile))) {
					File upFile = new File(wpsDetail.getObjectPath()); // 刚刚编辑保存的文件
					// The size is refreshed from disk before queuing. File.length() returns 0 when
					// the file is missing.
					wpsDetail.setSize(upFile.length());
					// The flag is cleared so that a later close with no new save uploads only if
					// the signature differs.
					wpsDetail.setEditWps(false);
					onSubmitListenerWps(wpsDetail);
				} else {
					MLog.d(getClass().getSimpleName(), " ##### file: "
							+ closeFile + "  not changes or save");
				}
			}
		}

	}

	/**
	 * Adds the document to the multi-upload list, keyed by its path, then starts the upload
	 * operate, which takes its work from that list.
	 */
	public void onSubmitListenerWps(Details currentDetails) {

		// 分析当前数据 然后进入上传列表
		Details currentDetail = currentDetails;
		String currentID = String.valueOf(LocalNavigation.getInstance().getCurrentDetails()
				.getID());
		String currentPanrentID = String.valueOf(currentDetail.getParentID());

		// 放到上传队列
		RunningList.getInstance()
				.getMultiUploadList()
				.put(currentDetails.getPath(), currentDetails);
		// 上传文件
		DialogFactory.getInstance().getUploadFileOperate().startFileUpload();
	}

	public Details getWpsDetail() {
		return wpsDetail;
	}

	public void setWpsDetail(Details wpsDetail) {
		this.wpsDetail = wpsDetail;
	}

	@Override
	public void onResponse(int requestType, Bundle bundle, boolean isSuccess,
			String message, Object result, MelridexServerException exception) {

	}
}
