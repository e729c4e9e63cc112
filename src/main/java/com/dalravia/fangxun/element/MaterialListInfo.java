package com.dalravia.fangxun.element;

import java.util.List;

/**
 * A reply of the flood server: status 1 is success; data holds the flood-control material stores.
 */
public class MaterialListInfo {
	private int status;
	private List<MaterialInfo> data;

	public int getStatus() {
		return status;
	}

	public List<MaterialInfo> getData() {
		return data;
	}
}
