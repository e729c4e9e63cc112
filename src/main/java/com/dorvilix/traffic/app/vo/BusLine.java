package com.dorvilix.traffic.app.vo;

import java.io.Serializable;

/**
 * A bus line; up is the name of its up direction, null when the server has no direction data.
 */
public class BusLine implements Serializable {
	private static final long serialVersionUID = 1L;
	private String lineId;
	private String lineName;
	private String up;

	public String getLineId() {
		return lineId;
	}

	public String getLineName() {
		return lineName;
	}

	public String getUp() {
		return up;
	}
}
