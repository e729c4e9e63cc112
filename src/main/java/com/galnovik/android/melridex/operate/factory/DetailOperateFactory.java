/*
 * Keeps one shared factory that lazily creates and caches the operates behind a detail view: link,
 * delete, download, artwork view, wallpaper, continue-download and local open. Each is built with
 * the context and list callback held at that moment, so setParams must come before the first
 * getter. Later getters return the cached object unchanged. destory releases the cached operates
 * and the shared instance, so a following getInstance and setParams produce new operates.
 */
package com.galnovik.android.melridex.operate.factory;

import android.content.Context;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.DeleteOperate;
import com.galnovik.android.melridex.operate.DownloadFileOperate;
import com.galnovik.android.melridex.operate.LinkOperate;
import com.galnovik.android.melridex.operate.MoreDialogOperate;
import com.galnovik.android.melridex.operate.detail.ContinueDownloadOperate;
import com.galnovik.android.melridex.operate.detail.LocalOpenOperate;
import com.galnovik.android.melridex.operate.detail.SetWallpaperOperate;
import com.galnovik.android.melridex.operate.detail.ViewArtworkOperate;

public class DetailOperateFactory {
	protected ListOperateCallback callback;
	protected Context cxt;
	static DetailOperateFactory dialogFactory;
	LinkOperate linkOperate;
	DeleteOperate deleteOperate;
	DownloadFileOperate downloadFileOperate;
	ViewArtworkOperate viewArtworkOperate;
	SetWallpaperOperate setWallpaperOperate;
	LocalOpenOperate localOpenOperate;
	ContinueDownloadOperate cDownloadOperate;
	MoreDialogOperate moreDialogOperate;

	public static DetailOperateFactory getInstance() {
		if (dialogFactory == null) {
			dialogFactory = new DetailOperateFactory();
		}
		return dialogFactory;
	}

	/**
	 * Affects only operates created after this call; cached ones keep the context and callback
	 * they were built with.
	 */
	public void setParams(Context context, ListOperateCallback callback) {
		cxt = context;
		this.callback = callback;
	}

	/**
	 * initSharePopup runs once, right after construction; later calls return the cached link
	 * operate without setting up the popup again.
	 */
	public LinkOperate getLinkOperate() {
		if (linkOperate == null) {
			linkOperate = new LinkOperate(cxt, callback);
			linkOperate.initSharePopup();
		}
		return linkOperate;
	}

	public DeleteOperate getDeleteOperate() {
		if (deleteOperate == null) {
			deleteOperate = new DeleteOperate(cxt, callback);
		}
		return deleteOperate;
	}

	public DownloadFileOperate getDownloadFileOperate() {
		if (downloadFileOperate == null) {
			downloadFileOperate = new DownloadFileOperate(cxt, callback);
		}
		return downloadFileOperate;
	}
	
	public ViewArtworkOperate getViewArtworkOperate() {
		if (viewArtworkOperate == null) {
			viewArtworkOperate = new ViewArtworkOperate(cxt, callback);
		}
		return viewArtworkOperate;
	}

	public SetWallpaperOperate getSetWallpaperOperate() {
		if (setWallpaperOperate == null) {
			setWallpaperOperate = new SetWallpaperOperate(cxt, callback);
		}
		return setWallpaperOperate;
	}

	public ContinueDownloadOperate getContinueDownloadOperate() {
		if (cDownloadOperate == null) {
			cDownloadOperate = new ContinueDownloadOperate(cxt, callback);
		}
		return cDownloadOperate;
	}

	public LocalOpenOperate getLocalOpenOperate() {
		if (localOpenOperate == null) {
			localOpenOperate = new LocalOpenOperate(cxt, callback);
		}
		return localOpenOperate;
	}

	/**
	 * Clearing the static reference as well makes the next getInstance return a brand-new factory,
	 * so no operate tied to an old context is handed out again.
	 */
	public void destory() {
		linkOperate = null;
		deleteOperate = null;
		downloadFileOperate = null;
		viewArtworkOperate = null;
		setWallpaperOperate = null;
		cDownloadOperate = null;
		localOpenOperate = null;
		dialogFactory = null;
	}
}
