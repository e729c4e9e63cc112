/*
 * Requests a page of entries from MelridexContext.mApi.filter with the fixed first argument 3 and
 * posts the list, or a failure, to the listener. Paging and sort options come from the Bundle
 * through setData. The work runs in the overridden run() rather than in handleOperation.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

public class VideoRunnable extends AbstractOperation {


	private String path;
	// 查询个数
	private int fileLimit;
	// 起始位序(用于分页 默认从0开始)
	private int offset;
	// 排序规则
	private int order;
	// 与order合用的模式
	private int mode;
	//是否包含已删除文件
	private boolean includeDeleted;

	public VideoRunnable(Bundle extras, OperationListener listener) {
		super(71, extras, listener);
		setData(extras);
	}

	/**
	 * Missing keys fall back to defaults: limit 10000, offset, order and mode 0, and
	 * includeDeleted false. path stays empty when no "detail" is supplied.
	 */
	public void setData(Bundle extras) {
		super.setExtras(extras);
		path = "";
		Details details = (Details) extras.getSerializable("detail");
		if (details != null) {
			path = details.getPath();
		}

		fileLimit = extras.getInt("limit", 10000);
		offset = extras.getInt("offset");
		order = extras.getInt("order");
		mode = extras.getInt("mode");
		includeDeleted = extras.getBoolean("includeDeleted", false);
	}

	@Override
	public void run() {
		MLog.d(this.getClass().getSimpleName(), "## start listfile");
		listPhotoStart();
		MLog.d(this.getClass().getSimpleName(), "end ListFileBuilder ");
	}

	/**
	 * A null list is reported as a list failure. An InterruptedException from the sleep is
	 * reported with the stop-thread text, a MelridexServerException is forwarded unchanged, and
	 * any other exception gets the network-error text.
	 */
	private void listPhotoStart() {
		try {
			List<MelridexAPI.Entry> fl = MelridexContext.mApi.filter(3,
					offset, fileLimit, order, mode,
					includeDeleted);
			if (fl == null) {
				this.sendNotOlayMsg(0,
						mService.getString(R.string.ls_listfile_false));
				return;
			}
			Thread.sleep(1);
			this.sendSuccessMsg(null, fl);
		} catch (InterruptedException e) {
			this.sendExceptionMsg(e, mService.getString(R.string.ls_stop_thread));
			MLog.d(this.getClass().getSimpleName(), "## listfile is Force stop");
		} catch (MelridexServerException e) {
			this.sendExceptionMsg(e);
			MLog.e(this.getClass().getSimpleName(),
					"## listfile is wrong error info " + e.getMessage());
		} catch (Exception e) {
			this.sendExceptionMsg(e,
					mService.getString(R.string.ls_net_error));
			MLog.e(this.getClass().getSimpleName(),
					"## listfile is wrong error info " + e.getMessage());
		}
	}

	@Override
	public void handleOperation() {
	}

}
