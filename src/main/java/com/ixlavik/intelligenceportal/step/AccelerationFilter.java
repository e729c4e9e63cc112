package com.ixlavik.intelligenceportal.step;

/**
 * State of StepService's gravity-projection step filter: the last 50 accelerometer samples per
 * axis, the last 10 projections, the previous summed magnitude and the time of the last step.
 */
final class AccelerationFilter {
	int count;
	final float[] xHistory = new float[50];
	final float[] yHistory = new float[50];
	final float[] zHistory = new float[50];
	int index;
	final float[] projHistory = new float[10];
	float lastMagnitude;
	long lastTriggerTime;
	StepCounter counter;
}
