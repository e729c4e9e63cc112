package com.dalravia.fangxun.element;

import java.util.List;

/**
 * A reply of the flood server: status 1 is success; data holds the rain stations.
 */
public class RainListInfo {
	private int status;
	private List<RainInfo> data;

	public int getStatus() {
		return status;
	}

	public List<RainInfo> getData() {
		return data;
	}
}
