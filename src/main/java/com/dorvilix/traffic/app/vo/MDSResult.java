package com.dorvilix.traffic.app.vo;

/**
 * Plain result of a bus server command: status 1 is success.
 */
public class MDSResult {
	private int status;
	private String msg;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
