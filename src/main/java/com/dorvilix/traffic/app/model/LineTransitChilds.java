package com.dorvilix.traffic.app.model;

import java.io.Serializable;

/**
 * One leg of a transit plan: walk, or ride a line from one station to another.
 */
public class LineTransitChilds implements Serializable {
	private static final long serialVersionUID = 1L;
	private String lineName;
	private String startStat;
	private String endStat;
	private int stopNum;
	private int dis;

	public String getLineName() {
		return lineName;
	}

	public String getStartStat() {
		return startStat;
	}

	public String getEndStat() {
		return endStat;
	}

	public int getStopNum() {
		return stopNum;
	}

	public int getDis() {
		return dis;
	}
}
