/*
 * Keeps one shared factory that lazily creates and caches the sharing operates: create, cancel,
 * select, list, user list, disband and folder creation. The create-folder and select operates
 * receive both the context and the list callback, the rest only the context, so which setParams
 * overload ran matters only for those two. Each operate keeps the values present when it was first
 * built, so setParams must come first. destory releases all cached operates and the shared
 * instance.
 */
package com.galnovik.android.melridex.operate.factory;

import android.content.Context;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.CreateFolderOperate;
import com.galnovik.android.melridex.operate.share.ShareCancelOperate;
import com.galnovik.android.melridex.operate.share.ShareCreateOperate;
import com.galnovik.android.melridex.operate.share.ShareDisbandOperate;
import com.galnovik.android.melridex.operate.share.ShareListOperate;
import com.galnovik.android.melridex.operate.share.ShareSelectOperate;
import com.galnovik.android.melridex.operate.share.ShareUserListOperate;

public class ShareOperateFactory {
	protected ListOperateCallback callback;
	protected Context cxt;
	static ShareOperateFactory dialogFactory;
	CreateFolderOperate cFolderOperate;

	ShareCreateOperate shareCreateOperate;
	ShareCancelOperate shareCancelOperate;
	ShareSelectOperate shareSelectOperate;
	ShareListOperate sharelistOperate;
	ShareUserListOperate shareUserListOperate;
	ShareDisbandOperate shareDisbandOperate;
	public static ShareOperateFactory getInstance() {
		if (dialogFactory == null) {
			dialogFactory = new ShareOperateFactory();
		}
		return dialogFactory;
	}

	public void setParams(Context context, ListOperateCallback callback) {
		cxt = context;
		this.callback = callback;
	}

	/**
	 * Leaves callback untouched, so a later first call to getCreateFolderOperate or
	 * getShareSelectOperate uses the earlier callback, or null on a fresh factory.
	 */
	public void setParams(Context context) {
		cxt = context;
	}

	/**
	 * This cached folder operate is held by this factory only and is distinct from the one cached
	 * by MoveOperateFactory.
	 */
	public CreateFolderOperate getCreateFolderOperate() {
		if (cFolderOperate == null) {
			cFolderOperate = new CreateFolderOperate(cxt, callback);
		}
		return cFolderOperate;
	}
	public ShareListOperate getShareListOperate() {
		if (sharelistOperate == null) {
			sharelistOperate = new ShareListOperate(cxt);
		}
		return sharelistOperate;
	}
	public ShareSelectOperate getShareSelectOperate() {
		if (shareSelectOperate == null) {
			shareSelectOperate = new ShareSelectOperate(cxt, callback);
		}
		return shareSelectOperate;
	}
	public ShareCancelOperate getShareCancelOperate() {
		if (shareCancelOperate == null) {
			shareCancelOperate = new ShareCancelOperate(cxt);
		}
		return shareCancelOperate;
	}
	public ShareCreateOperate getShareCreateOperate() {
		if (shareCreateOperate == null) {
			shareCreateOperate = new ShareCreateOperate(cxt);
		}
		return shareCreateOperate;
	}
	public ShareUserListOperate getShareUserListOperate() {
		if (shareUserListOperate == null) {
			shareUserListOperate = new ShareUserListOperate(cxt);
		}
		return shareUserListOperate;
	}
	public ShareDisbandOperate getShareDisbandOperate(){
		if(shareDisbandOperate == null){
			shareDisbandOperate = new ShareDisbandOperate(cxt);
		}
		return shareDisbandOperate;
	}

	/**
	 * Because the static instance is cleared too, the next getInstance yields a factory whose
	 * getters build new operates from the next setParams.
	 */
	public void destory() {
		cFolderOperate = null;
		sharelistOperate = null;
		shareSelectOperate = null;
		shareCreateOperate = null;
		shareCancelOperate = null;
		shareUserListOperate = null;
		shareDisbandOperate = null;
		dialogFactory = null;
	}
}
