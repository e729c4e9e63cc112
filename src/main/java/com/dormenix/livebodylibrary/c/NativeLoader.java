/*
 * Loads two native libraries once, when the class is first initialized.
 */
package com.dormenix.livebodylibrary.c;

public class NativeLoader {
	private static final String TAG = "a";
	private static NativeLoader instance;

	static {
		// A missing library is only printed, so class initialization still succeeds.
		try {
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("face_utility");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	public static NativeLoader getInstance() {
		return instance;
	}
}
