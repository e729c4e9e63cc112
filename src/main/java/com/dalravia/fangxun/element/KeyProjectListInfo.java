package com.dalravia.fangxun.element;

import java.util.List;

/**
 * A reply of the flood server: status 1 is success; data holds the cameras of the key projects.
 */
public class KeyProjectListInfo {
	private int status;
	private List<KeyProgectInfo> data;

	public int getStatus() {
		return status;
	}

	public List<KeyProgectInfo> getData() {
		return data;
	}
}
