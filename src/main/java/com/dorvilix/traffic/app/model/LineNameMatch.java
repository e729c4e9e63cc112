package com.dorvilix.traffic.app.model;

/**
 * A station or place matched by name. Flag 1 marks a map POI with its point in glat/glon; any
 * other flag a bus station with its point in slat/slon.
 */
public class LineNameMatch {
	private String statName;
	private int flag;
	private double glat;
	private double glon;
	private double slat;
	private double slon;

	public String getStatName() {
		return statName;
	}

	public void setStatName(String statName) {
		this.statName = statName;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setGlat(double glat) {
		this.glat = glat;
	}

	public void setGlon(double glon) {
		this.glon = glon;
	}

	public void setSlat(double slat) {
		this.slat = slat;
	}

	public void setSlon(double slon) {
		this.slon = slon;
	}

	public double getLat() {
		return flag == 1 ? glat : slat;
	}

	public double getLon() {
		return flag == 1 ? glon : slon;
	}
}
