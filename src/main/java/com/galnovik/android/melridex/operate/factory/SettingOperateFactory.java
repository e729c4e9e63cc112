/*
 * Keeps one shared factory that lazily builds and caches the clear-cache and upgrade operates from
 * the context given to setParams alone. Each operate keeps the context it was built with, so
 * setParams must run before the first getter for that context to be used.
 */
package com.galnovik.android.melridex.operate.factory;

import android.content.Context;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.setting.ClearCacheOperate;
import com.galnovik.android.melridex.operate.setting.UpgradeOperate;

public class SettingOperateFactory {
	protected ListOperateCallback callback;
	protected Context cxt;
	static SettingOperateFactory dialogFactory;
	ClearCacheOperate clearCacheOperate;
	UpgradeOperate upgradeOperate;
	public static SettingOperateFactory getInstance() {
		if (dialogFactory == null) {
			dialogFactory = new SettingOperateFactory();
		}
		return dialogFactory;
	}

	public void setParams(Context context) {
		cxt = context;
	}

	public ClearCacheOperate getClearCacheOperate() {
		if (clearCacheOperate == null) {
			clearCacheOperate = new ClearCacheOperate(cxt);
		}
		return clearCacheOperate;
	}
	
	public UpgradeOperate getUpgradeOperate() {
		if (upgradeOperate == null) {
			upgradeOperate = new UpgradeOperate(cxt);
		}
		return upgradeOperate;
	}

	/**
	 * Drops the cached clear-cache operate and the shared instance, so the next getInstance starts
	 * from a new factory.
	 */
	public void destory() {
		clearCacheOperate = null;
		dialogFactory = null;
	}
}
