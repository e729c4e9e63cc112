package com.dorvilix.traffic.app.vo;

/**
 * A place the user searched often.
 */
public class CommonPlace {
	private String name;

	public String getName() {
		return name;
	}
}
