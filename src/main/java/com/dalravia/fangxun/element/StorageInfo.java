package com.dalravia.fangxun.element;

/**
 * Storage capacity of a reservoir station: status 1 is success.
 */
public class StorageInfo {
	private int status;
	private String stcd;
	private String kurong;

	public int getStatus() {
		return status;
	}

	public String getStcd() {
		return stcd;
	}

	public String getKurong() {
		return kurong;
	}
}
