package com.dorvilix.traffic.app.vo;

import java.io.Serializable;

/**
 * A bus station as the bus server lists it; passed to the map screen under "st".
 */
public class Station implements Serializable {
	private static final long serialVersionUID = 1L;
	private String statId;
	private String statName;
	private double lat;
	private double lon;
	private int distance;

	public String getStatId() {
		return statId;
	}

	public String getStatName() {
		return statName;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public int getDistance() {
		return distance;
	}
}
