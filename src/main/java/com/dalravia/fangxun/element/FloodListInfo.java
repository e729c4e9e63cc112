package com.dalravia.fangxun.element;

import java.util.List;

/**
 * A reply of the flood server: status 1 is success; data holds the flood (standing water) points.
 */
public class FloodListInfo {
	private int status;
	private List<FloodInfo> data;

	public int getStatus() {
		return status;
	}

	public List<FloodInfo> getData() {
		return data;
	}
}
