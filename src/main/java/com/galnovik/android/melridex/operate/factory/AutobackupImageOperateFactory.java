/*
 * Hands out one shared factory that lazily builds and caches the backup-image display and count
 * operates, each constructed with the context last passed to setParams. setParams has to run
 * before the first getter, because an operate keeps the context it was built with and a later
 * setParams does not reach it. destory drops both operates and the shared instance, so the next
 * getInstance starts fresh.
 */
package com.galnovik.android.melridex.operate.factory;

import android.content.Context;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.autobackImage.BackupImageShowOperate;
import com.galnovik.android.melridex.operate.autobackImage.CountOperate;

public class AutobackupImageOperateFactory {
	protected ListOperateCallback callback;
	protected Context cxt;
	static AutobackupImageOperateFactory operateFactory;

	public static AutobackupImageOperateFactory getInstance() {
		if (operateFactory == null) {
			operateFactory = new AutobackupImageOperateFactory();
		}
		return operateFactory;
	}

	public void setParams(Context context) {
		cxt = context;
	}
	
	CountOperate countOperate;
	BackupImageShowOperate backupImageShowOperate;
	public BackupImageShowOperate getBackupImageShowOperate() {
		if (backupImageShowOperate == null)
			backupImageShowOperate = new BackupImageShowOperate(cxt);
		return backupImageShowOperate;
	}
	
	public CountOperate getBackupImageCountOperate() {
		if (countOperate == null)
			countOperate = new CountOperate(cxt);
		return countOperate;
	}

	public void destory() {
		backupImageShowOperate = null;
		countOperate = null;
		operateFactory = null;
	}
}
