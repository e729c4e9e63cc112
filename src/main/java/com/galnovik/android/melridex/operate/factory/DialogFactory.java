/*
 * Holds one lazily built instance of each list-screen operation behind a shared static factory
 * returned by getInstance. setParams stores the context and callback that each getter passes into
 * the constructor of the operate it creates, so it must run before the first getter. Operates
 * already cached keep the context and callback they were built with, even if setParams runs again.
 * onActivityResult forwards results by request code to the upload and move operates. destory drops
 * the cached operate fields it lists along with the static instance, so the next getInstance
 * starts a new factory that needs setParams again.
 */
package com.galnovik.android.melridex.operate.factory;

import android.content.Context;
import android.content.Intent;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.BottomStateOperate;
import com.galnovik.android.melridex.operate.CreateFolderOperate;
import com.galnovik.android.melridex.operate.DeleteOperate;
import com.galnovik.android.melridex.operate.DownloadFileOperate;
import com.galnovik.android.melridex.operate.LinkOperate;
import com.galnovik.android.melridex.operate.MoreDialogOperate;
import com.galnovik.android.melridex.operate.MoveFileOperate;
import com.galnovik.android.melridex.operate.RenameOperate;
import com.galnovik.android.melridex.operate.UploadFileOperate;
import com.galnovik.android.melridex.operate.list.FilterOperate;
import com.galnovik.android.melridex.operate.list.ListAppdataOperate;
import com.galnovik.android.melridex.operate.list.ListFileOperate;
import com.galnovik.android.melridex.operate.list.ListPhotoOperate;
import com.galnovik.android.melridex.operate.list.LoadDataOperate;
import com.galnovik.android.melridex.operate.list.SearchOperate;
import com.galnovik.android.melridex.operate.list.SortListOperate;
import com.galnovik.android.melridex.operate.listopen.OpenSoftDownOperate;
import com.galnovik.android.melridex.operate.listopen.WpsOpenOfficeOperate;

public class DialogFactory {
	/**
	 * Static holder for the shared instance; getInstance fills it on first use and destory clears
	 * it.
	 */
	static DialogFactory dialogFactory;
	/**
	 * Context and callback are handed to operates only when each is created; both stay null until
	 * setParams runs, so an operate created before then receives null.
	 */
	protected Context cxt;
	protected ListOperateCallback callback;
	protected boolean isSpecial = false;
	LinkOperate linkOperate;
	MoreDialogOperate moreDialogOperate;
	BottomStateOperate bottomStateOperate;
	CreateFolderOperate cFolderOperate;
	RenameOperate renameOperate;
	DeleteOperate deleteOperate;
	DownloadFileOperate downloadFileOperate;
	UploadFileOperate uploadFileOperate;
	MoveFileOperate moveFileOperate;
	ListFileOperate listfileOperate;
	LoadDataOperate loadDataOperate;
	FilterOperate filterOperate;
	SortListOperate sortListOperate;
	SearchOperate searchOperate;
	ListAppdataOperate listAppdataOperate;
	WpsOpenOfficeOperate wpsOpenOfficeOperate;
	OpenSoftDownOperate openSoftDownOperate;

	/**
	 * Builds the photo operate on the first call with the current context and callback, then
	 * returns that same object on later calls.
	 */
	public ListPhotoOperate getListPhotoOperate() {
		if (listPhotoOperate == null) {
			listPhotoOperate = new ListPhotoOperate(cxt, callback);
		}
		return listPhotoOperate;
	}

	ListPhotoOperate listPhotoOperate;

	public OpenSoftDownOperate getOpenSoftDownOperate() {
		if (openSoftDownOperate == null) {
			openSoftDownOperate = new OpenSoftDownOperate(cxt);
		}
		return openSoftDownOperate;
	}

	/**
	 * Creates the factory on the first call and returns that same object afterwards, until destory
	 * clears the static field; a fresh factory has a null context and callback.
	 */
	public static DialogFactory getInstance() {
		if (dialogFactory == null) {
			dialogFactory = new DialogFactory();
		}
		return dialogFactory;
	}

	// set basic params
	public void setParams(Context cxt, ListOperateCallback callback) {
		// Only the stored values are replaced; cached operates are not rebuilt, so they keep the
		// old context and callback.
		this.cxt = cxt;
		this.callback = callback;
	}

	/**
	 * Requests 2000 to 2004 go to the upload operate, which is created if needed. Request 2014
	 * goes to the move operate, which is also created if needed. Other request codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is passed on unchanged, so for example a result for 2003 reaches the
		// upload operate with 2003 itself rather than a shared code.
		switch (requestCode) {
		case 2014:
			getMoveFileOperate().onActivityResult(requestCode, resultCode, data);
			break;
		case 2000:
			getUploadFileOperate().onActivityResult(requestCode, resultCode,
					data);
			break;
		case 2001:
			getUploadFileOperate().onActivityResult(requestCode, resultCode,
					data);
			break;
		case 2002:
			getUploadFileOperate().onActivityResult(requestCode, resultCode,
					data);
			break;
		case 2003:
			getUploadFileOperate().onActivityResult(requestCode, resultCode,
					data);
			break;
		case 2004:
			getUploadFileOperate().onActivityResult(requestCode, resultCode,
					data);
			break;
		}
	}

	/**
	 * The share popup is initialised only when the operate is first created; later calls return
	 * the cached operate without running initSharePopup again.
	 */
	public LinkOperate getLinkOperate() {
		if (linkOperate == null) {
			linkOperate = new LinkOperate(cxt, callback);
			linkOperate.initSharePopup();
		}
		return linkOperate;
	}

	/**
	 * Like the link getter, this sets up the list popup once, only when the operate is first
	 * built.
	 */
	public MoreDialogOperate getMoreDialogOperate() {
		if (moreDialogOperate == null) {
			moreDialogOperate = new MoreDialogOperate(cxt, callback);
			moreDialogOperate.initListMorePopup();
		}
		return moreDialogOperate;
	}

	public BottomStateOperate getBottomStateOperate() {
		if (bottomStateOperate == null) {
			bottomStateOperate = new BottomStateOperate(cxt, callback);
		}
		return bottomStateOperate;
	}

	public CreateFolderOperate getCreateFolderOperate() {
		if (cFolderOperate == null) {
			cFolderOperate = new CreateFolderOperate(cxt, callback);
		}
		return cFolderOperate;
	}

	public RenameOperate getRenameOperate() {
		if (renameOperate == null) {
			renameOperate = new RenameOperate(cxt, callback);
		}
		return renameOperate;
	}

	public UploadFileOperate getUploadFileOperate() {
		if (uploadFileOperate == null) {
			uploadFileOperate = new UploadFileOperate(cxt, callback);
		}
		return uploadFileOperate;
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

	public MoveFileOperate getMoveFileOperate() {
		if (moveFileOperate == null) {
			moveFileOperate = new MoveFileOperate(cxt, callback);
		}
		return moveFileOperate;
	}

	public ListFileOperate getListFileOperate() {
		if (listfileOperate == null) {
			listfileOperate = new ListFileOperate(cxt, callback);
		}

		return listfileOperate;
	}

	/**
	 * Built from the context alone, without the callback; FilterOperate reaches this cached
	 * operate through the factory to reload the list after a filter change.
	 */
	public LoadDataOperate getLoadDataOperate() {
		if (loadDataOperate == null) {
			loadDataOperate = new LoadDataOperate(cxt);
		}

		return loadDataOperate;
	}

	public FilterOperate getFilterOperate() {
		if (filterOperate == null) {
			filterOperate = new FilterOperate(cxt, callback);
		}
		return filterOperate;
	}

	public SortListOperate getSortListOperate() {
		if (sortListOperate == null) {
			sortListOperate = new SortListOperate(cxt, callback);
		}
		return sortListOperate;
	}

	public ListAppdataOperate getListAppdataOperate() {
		if (listAppdataOperate == null) {
			listAppdataOperate = new ListAppdataOperate(cxt, callback);
		}
		return listAppdataOperate;
	}

	public SearchOperate getSearchOperate() {
		if (searchOperate == null) {
			searchOperate = new SearchOperate(cxt, callback);
		}
		return searchOperate;

	}

	public WpsOpenOfficeOperate getWpsOpenOfficeOperate() {
		if (wpsOpenOfficeOperate == null) {
			wpsOpenOfficeOperate = new WpsOpenOfficeOperate(cxt);
		}
		return wpsOpenOfficeOperate;
	}

	/**
	 * Sets the operate fields listed below and the static instance to null; a caller still holding
	 * this factory keeps its context and callback, and the next getInstance returns a new factory.
	 */
	public void destory() {
		linkOperate = null;
		deleteOperate = null;
		downloadFileOperate = null;
		moreDialogOperate = null;
		bottomStateOperate = null;
		cFolderOperate = null;
		renameOperate = null;
		uploadFileOperate = null;
		deleteOperate = null;
		moveFileOperate = null;
		listfileOperate = null;
		loadDataOperate = null;
		filterOperate = null;
		sortListOperate = null;
		searchOperate = null;
		wpsOpenOfficeOperate = null;
		dialogFactory = null;
	}

}
