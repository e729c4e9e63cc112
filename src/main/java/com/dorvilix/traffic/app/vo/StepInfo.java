package com.dorvilix.traffic.app.vo;

import java.io.Serializable;

/**
 * One described step of a route.
 */
public class StepInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String desc;

	public String getDesc() {
		return desc;
	}
}
