/*
 * Carries six independent boolean notification flags, each with a plain setter and an is-prefixed
 * getter and no link between them; nothing here resets them, so a flag stays set until a caller
 * clears it.
 */
package com.galnovik.android.melridex.model;

public class SystemNotify {
	
	private boolean notifyListDetails = false;
	private boolean notifyDownload = false;
	private boolean notifySystem = false;
	/**
	 * notifySetting and notifyUploadStop have no initializer but still start false, as Java
	 * defaults boolean fields.
	 */
	private boolean notifySetting;
	private boolean notifyThreadWait = false;
	private boolean notifyUploadStop;
	
	
	public void setNotifyListDetails(boolean notifyListDetails){
		this.notifyListDetails = notifyListDetails;
	}
	
	public boolean isNotifyListDetails(){
		return notifyListDetails;
	}
	
	public void setNotifyDownload(boolean notifyDownload){
		this.notifyDownload = notifyDownload;
	}
	
	public boolean isNotifyDownload(){
		return notifyDownload;
	}
	
	public void setNotifySystem(boolean notifySystem){
		this.notifySystem = notifySystem;
	}
	
	public boolean isNotifySystem(){
		return notifySystem;
	}
	
	public void setNotifySetting(boolean notifySetting){
		this.notifySetting = notifySetting;
	}
	
	public boolean isNotifySetting(){
		return notifySetting;
	}
	
	public void setNotifyThreadWait(boolean notifyThreadWait){
		this.notifyThreadWait = notifyThreadWait;
	}
	
	public boolean isNotifyThreadWait(){
		return notifyThreadWait;
	}

	public boolean isNotifyUploadStop() {
		return notifyUploadStop;
	}

	public void setNotifyUploadStop(boolean notifyUploadStop) {
		this.notifyUploadStop = notifyUploadStop;
	}

}
