package com.ixlavik.intelligenceportal.step.stepdb;

import com.ixlavik.intelligenceportal.IpApplication;

/**
 * Opens the step database once in the application's context, so its table exists before the
 * first count is read.
 */
public final class DatabaseInit {
	private DatabaseInit() {
	}

	public static void init() {
		StepDao.Helper.get(IpApplication.getInstance()).getWritableDatabase();
	}
}
