package com.dalravia.fangxun.element;

import java.util.List;

/**
 * A reply of the flood server: status 1 is success; data holds the water-level stations.
 */
public class WaterOutListInfo {
	private int status;
	private List<WaterOutInfo> data;

	public int getStatus() {
		return status;
	}

	public List<WaterOutInfo> getData() {
		return data;
	}
}
