package com.dorvilix.traffic.app.vo;

import java.util.List;

/**
 * One way from start to end (bus, drive or bike), as a list of steps.
 */
public class TrafficPolicy {
	private List<StepInfo> steps;

	public List<StepInfo> getSteps() {
		return steps;
	}
}
