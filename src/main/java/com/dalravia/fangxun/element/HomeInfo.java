package com.dalravia.fangxun.element;

/**
 * One summary panel of the flood home screen: up to four counts and the time they were taken.
 */
public class HomeInfo {
	private String key1;
	private String key2;
	private String key3;
	private String key4;
	private String gettime;

	public String getKey1() {
		return key1;
	}

	public String getKey2() {
		return key2;
	}

	public String getKey3() {
		return key3;
	}

	public String getKey4() {
		return key4;
	}

	public String getGettime() {
		return gettime;
	}
}
