package com.dorvilix.traffic.app.model;

import java.util.List;

/**
 * Real-time state of a line: its buses and the farthest distance (m) at which a bus may be rated.
 */
public class LineStatRealInfo {
	private int evaMaxDis;
	private List<LineInfo> busPredicts;

	public int getEvaMaxDis() {
		return evaMaxDis;
	}

	public List<LineInfo> getBusPredicts() {
		return busPredicts;
	}
}
