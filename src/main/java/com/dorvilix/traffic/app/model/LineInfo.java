package com.dorvilix.traffic.app.model;

/**
 * Prediction for one bus (equipment) of a line.
 */
public class LineInfo {
	private String equId;
	private EvaInfo evaluate;

	public String getEquId() {
		return equId;
	}

	public EvaInfo getEvaluate() {
		return evaluate;
	}
}
