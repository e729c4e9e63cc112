/*
 * Keeps contact-sync state in one shared instance: a running flag, a percent string, a local
 * count, a Handler and an LContactCount, each read and set through plain accessors.
 */
package com.galnovik.android.melridex.operate.contact;

import android.os.Handler;

import com.melridex.client.model.LContactCount;

public class ContactStatus {
	public boolean isSyncContactIng = false; //是否在开启同步中
	public String syncPercent = "0"; //同步百分比
	/**
	 * Stays -1 until setLocalCount stores a count.
	 */
	public int localCount = -1; 
	LContactCount contact;
	/**
	 * Created when the class loads, so getInstance's null branch runs only if _instance is later
	 * set to null.
	 */
	static ContactStatus _instance = new ContactStatus();
	public static ContactStatus getInstance() {
		if (_instance == null) {
			_instance = new ContactStatus();
		}
		return _instance;
	}	 
	
	public boolean isSyncContactIng() {
		return isSyncContactIng;
	}
	public void setSyncContactIng(boolean isSyncContactIng) {
		this.isSyncContactIng = isSyncContactIng;
	}
	public String getSyncPercent() {
		return syncPercent;
	}
	public void setSyncPercent(String syncPercent) {
		this.syncPercent = syncPercent;
	}
	public int getLocalCount() {
		return localCount;
	}
	public void setLocalCount(int localCount) {
		this.localCount = localCount;
	}
	/**
	 * Null until setmHandler runs.
	 */
	private Handler mHandler ;  
	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public LContactCount getContact(){
		return contact;	
	}
	public void setContact(LContactCount contact) {
		this.contact = contact;
	}
}
