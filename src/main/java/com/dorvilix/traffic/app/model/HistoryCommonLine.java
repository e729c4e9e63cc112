/*
 * Serializable data holder for a saved trip between two places, where each end has a place name, a
 * latitude, a longitude and an int flag. The fields are public, so they can be read and written
 * directly as well as through the getters and setters, which only get or set.
 */
package com.dorvilix.traffic.app.model;

import java.io.Serializable;

public class HistoryCommonLine implements Serializable {
	/**
	 * Coordinate fields hold 0.0 and place names hold null until they are set.
	 */
	public double endLon;
	public int endFlag;
	public double startLon;
	public String startPlace;
	public int startFlag;
	public double startLat;
	public String endPlace;
	public double endLat;

	public double getStartLat() {
		return startLat;
	}
	public void setStartLat(double startLat) {
		this.startLat = startLat;
	}
	public int getStartFlag() {
		return startFlag;
	}
	public void setStartFlag(int startFlag) {
		this.startFlag = startFlag;
	}
	public double getEndLat() {
		return endLat;
	}
	public void setEndLat(double endlat) {
		this.endLat = endlat;
	}
	public int getEndFlag() {
		return endFlag;
	}
	public void setEndFlag(int endFlag) {
		this.endFlag = endFlag;
	}
	public String getStartPlace() {
		return startPlace;
	}
	public void setStartPlace(String startPlace) {
		this.startPlace = startPlace;
	}
	public double getStartLon() {
		return startLon;
	}
	public void setStartLon(double startLon) {
		this.startLon = startLon;
	}
	public String getEndPlace() {
		return endPlace;
	}
	public void setEndPlace(String endPlace) {
		this.endPlace = endPlace;
	}
	public double getEndLon() {
		return endLon;
	}
	public void setEndLon(double endLon) {
		this.endLon = endLon;
	}

}
