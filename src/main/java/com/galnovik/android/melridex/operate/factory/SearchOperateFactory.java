/*
 * Keeps a separate static instance of the search screen's operations, each built on first request
 * and reused afterwards. setParams stores only the context. The getters for delete, download,
 * move, link and rename also pass the callback field, which setParams does not set. Result routing
 * covers only the move request, and destory resets the cached fields and the static instance, so a
 * later getInstance builds a new factory.
 */
package com.galnovik.android.melridex.operate.factory;

import android.content.Context;
import android.content.Intent;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.DeleteOperate;
import com.galnovik.android.melridex.operate.DownloadFileOperate;
import com.galnovik.android.melridex.operate.LinkOperate;
import com.galnovik.android.melridex.operate.MoveFileOperate;
import com.galnovik.android.melridex.operate.RenameOperate;
import com.galnovik.android.melridex.operate.list.LoadDataOperate;
import com.galnovik.android.melridex.operate.search.FullSearchOperate;
import com.galnovik.android.melridex.operate.search.SearchEntryOperate;

public class SearchOperateFactory {
	/**
	 * Static holder for this class's shared instance, separate from DialogFactory's, so the two
	 * factories never share operate objects.
	 */
	static SearchOperateFactory dialogFactory;
	protected Context cxt;
	protected ListOperateCallback callback;
	FullSearchOperate fullSearchOperate;
	SearchEntryOperate searchEntryOperate;
	LoadDataOperate loadDataOperate;
	LinkOperate linkOperate;
	DeleteOperate deleteOperate;
	DownloadFileOperate downloadFileOperate;
	MoveFileOperate moveFileOperate;
	RenameOperate renameOperate;

	public static SearchOperateFactory getInstance() {
		if (dialogFactory == null) {
			dialogFactory = new SearchOperateFactory();
		}
		return dialogFactory;
	}

	// set basic params
	public void setParams(Context cxt) {
		// Operates already cached keep the context they were created with.
		this.cxt = cxt;
	}

	public SearchEntryOperate getSearchEntryOperate() {
		if (searchEntryOperate == null) {
			searchEntryOperate = new SearchEntryOperate(cxt);
		}
		return searchEntryOperate;
	}

	public LoadDataOperate getLoadDataOperate() {
		if (loadDataOperate == null) {
			loadDataOperate = new LoadDataOperate(cxt);
		}
		return loadDataOperate;
	}

	public FullSearchOperate getFullSearchOperate() {
		if (fullSearchOperate == null) {
			fullSearchOperate = new FullSearchOperate(cxt);
		}
		return fullSearchOperate;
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

	/**
	 * The share popup is initialised once, when the link operate is first created.
	 */
	public LinkOperate getLinkOperate() {
		if (linkOperate == null) {
			linkOperate = new LinkOperate(cxt, callback);
			linkOperate.initSharePopup();
		}
		return linkOperate;
	}

	public RenameOperate getRenameOperate() {
		if (renameOperate == null) {
			renameOperate = new RenameOperate(cxt, callback);
		}
		return renameOperate;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2014 is handled, and it creates the move operate if needed; other
		// codes return without effect.
		switch (requestCode) {
		case 2014:
			getMoveFileOperate().onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * After this, getInstance returns a fresh factory whose context stays null until setParams
	 * runs again.
	 */
	public void destory() {
		searchEntryOperate = null;
		loadDataOperate = null;
		fullSearchOperate = null;
		linkOperate = null;
		deleteOperate = null;
		downloadFileOperate = null;
		renameOperate = null;
		deleteOperate = null;
		moveFileOperate = null;
		loadDataOperate = null;
		dialogFactory = null;
	}

}
