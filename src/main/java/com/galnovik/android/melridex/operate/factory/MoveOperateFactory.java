/*
 * Keeps one shared factory that lazily builds the create-folder and move-list operates, each
 * receiving the context and callback set by setParams. Because an operate keeps what it got at
 * construction, setParams must precede the first getter.
 */
package com.galnovik.android.melridex.operate.factory;

import android.content.Context;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.CreateFolderOperate;
import com.galnovik.android.melridex.operate.move.MoveListOperate;

public class MoveOperateFactory {
	protected ListOperateCallback callback;
	protected Context cxt;
	static MoveOperateFactory dialogFactory;
	CreateFolderOperate cFolderOperate;
	MoveListOperate movelistOperate;

	public static MoveOperateFactory getInstance() {
		if (dialogFactory == null) {
			dialogFactory = new MoveOperateFactory();
		}
		return dialogFactory;
	}

	public void setParams(Context context, ListOperateCallback callback) {
		cxt = context;
		this.callback = callback;
	}

	public CreateFolderOperate getCreateFolderOperate() {
		if (cFolderOperate == null) {
			cFolderOperate = new CreateFolderOperate(cxt, callback);
		}
		return cFolderOperate;
	}

	public MoveListOperate getMoveListOperate() {
		if (movelistOperate == null) {
			movelistOperate = new MoveListOperate(cxt, callback);
		}
		return movelistOperate;
	}

	/**
	 * Clearing the static reference makes the next getInstance build a new factory, so the
	 * operates are rebuilt with whatever context and callback are set then.
	 */
	public void destory() {
		cFolderOperate = null;
		movelistOperate = null;
		dialogFactory = null;
	}
}
