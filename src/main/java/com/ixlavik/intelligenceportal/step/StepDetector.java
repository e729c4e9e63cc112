/*
 * Turns raw accelerometer samples into step events. Each sample's three axes are scaled and
 * averaged, and turning points in that average are tracked. A step goes to every StepListener in
 * listeners when the swing between the latest low and high is large, is consistent with the
 * previous swing, and comes more than 300 ms after the last step.
 */
package com.ixlavik.intelligenceportal.step;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 加速传感器计步方式
 */
public final class StepDetector implements SensorEventListener {
	private static final long STEP_DELTA_MS = 300; // 两次计步之间的最小间隔(毫秒)
	private static final int AXIS_HISTORY = 2;

	/**
	 * These fields are static, so the last-step time is shared by every detector instance.
	 */
	private static long lastTriggerTime = 0;
	private static long lastSampleTime = 0;
	public static int sampleCount = 0;

	private float[] avgHistory = new float[6];
	private float[][] axisHistory = new float[AXIS_HISTORY][6];
	private float[] deltaHistory = new float[6];
	private float[] slopeHistory = new float[6];

	private int lastAxis = -1;

	float threshold = 5.0f;
	private float scale = 240;
	private float[] offsetParams = new float[2];
	private static long lastStepTime = 0;

	public StepDetector() {
		offsetParams[0] = -12.236594f;
		offsetParams[1] = -4.000f;
	}

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	private static long currentTime;

	ArrayList<StepListener> listeners = new ArrayList<StepListener>();

	@Override
	public final void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		synchronized (this) {
			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

				float vSum = 0;
				for (int i = 0; i < 3; i++) {
					final float v = scale + event.values[i] * offsetParams[1];
					vSum += v;
				}
				final float averageV = vSum / 3;

				final float direction = (averageV > avgHistory[0]) ? 1 : (averageV < avgHistory[0]) ? -1 : 0;
				// A reversal of slope marks the previous average as an extremum: index 0 stores
				// the point before a rise and index 1 the point before a fall. Two flat samples in
				// a row also pass this test, because -0 equals 0.
				if (direction == -slopeHistory[0]) {
					final int maximaIndex = direction > 0 ? 0 : 1;
					axisHistory[maximaIndex][0] = avgHistory[0];

					final float diff = Math.abs(axisHistory[maximaIndex][0] - axisHistory[1 - maximaIndex][0]);

					// This is true unless the last counted step came from the opposite extremum.
					// For example, lastAxis 0 with maximaIndex 1 blocks the step.
					final boolean isAlternating = lastAxis != 1 - maximaIndex;
					final boolean isNotContra = diff > deltaHistory[0] * 2.0F / 3.0F;
					final boolean isPreviousLargeEnough = deltaHistory[0] > diff / 3.0F;

					// Example with threshold 5: a diff of 6 after a previous swing of 5 passes,
					// since 6 > 3.33 and 5 > 2.
					if (diff > threshold) {
						if (isNotContra && isPreviousLargeEnough && isAlternating) {
							currentTime = System.currentTimeMillis();
							final boolean isNotInHysteresis = currentTime - lastTriggerTime > STEP_DELTA_MS;
							if (isNotInHysteresis) {
								lastAxis = maximaIndex;
								// Notify pedometer for a step.

								for (StepListener stepListener : listeners) {
									stepListener.onStepDetected();
								}
								lastTriggerTime = currentTime;
							}
						} else {
							lastAxis = -1;
						}
					}
					deltaHistory[0] = diff;

				}
				slopeHistory[0] = direction;

				avgHistory[0] = averageV;
			}
		}

	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		// you should check sensor
	}

}
