package com.ixlavik.intelligenceportal.step.stepdb;

public final class SumUtil {
	private SumUtil() {
	}

	public static float sum(float[] values) {
		float sum = 0;
		for (float value : values) {
			sum += value;
		}
		return sum;
	}
}
