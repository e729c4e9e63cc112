package com.dalravia.fangxun.element;

import java.util.List;

/**
 * A reply of the flood server: status 1 is success; data holds the user's collected cameras.
 */
public class CommonListInfo {
	private int status;
	private List<CommonInfo> data;

	public int getStatus() {
		return status;
	}

	public List<CommonInfo> getData() {
		return data;
	}
}
