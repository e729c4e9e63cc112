package com.dorvilix.traffic.app.model;

import com.dorvilix.traffic.app.vo.Station;

import java.util.ArrayList;

/**
 * A line found by keyword, with its stations.
 */
public class SearchInfo {
	private String lineId;
	private ArrayList<Station> stats;

	public String getLineId() {
		return lineId;
	}

	public ArrayList<Station> getStats() {
		return stats;
	}
}
