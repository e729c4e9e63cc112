package com.ixlavik.intelligenceportal.step;

import android.content.Context;

import com.ixlavik.intelligenceportal.step.stepdb.StepDao;

/**
 * Today's pedometer figures as the web pages ask for them.
 */
public final class StepUtil {
	private StepUtil() {
	}

	/** Today's step count (0 when nothing was counted yet). */
	public static int getStepCount(Context context) {
		return new StepDao(context).readTodayStepsClamped();
	}

	/** When today's count was last written, "" when nothing was counted yet. */
	public static String getRecordTime(Context context) {
		return new StepDao(context).readTodayRecordTime();
	}
}
