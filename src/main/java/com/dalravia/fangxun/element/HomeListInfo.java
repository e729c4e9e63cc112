package com.dalravia.fangxun.element;

import java.util.List;

/**
 * A reply of the flood server: status 1 is success; data holds the rain, water and flood summaries of the home screen, in that order.
 */
public class HomeListInfo {
	private int status;
	private List<HomeInfo> data;

	public int getStatus() {
		return status;
	}

	public List<HomeInfo> getData() {
		return data;
	}
}
