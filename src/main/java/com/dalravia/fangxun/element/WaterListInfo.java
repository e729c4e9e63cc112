package com.dalravia.fangxun.element;

import java.util.List;

/**
 * A reply of the flood server: status 1 is success; data holds the water-level stations of the city.
 */
public class WaterListInfo {
	private int status;
	private List<WaterInfo> data;

	public int getStatus() {
		return status;
	}

	public List<WaterInfo> getData() {
		return data;
	}
}
