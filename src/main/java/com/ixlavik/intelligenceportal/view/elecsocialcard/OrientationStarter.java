package com.ixlavik.intelligenceportal.view.elecsocialcard;

/**
 * Runnable that logs and starts the renderer's animation, but only if orientationInited is still
 * false when it runs.
 */
final class OrientationStarter implements Runnable {
	final CardRenderer self;
	
	OrientationStarter(CardRenderer cp) {
		this.self = cp;
	}
	
	public final void run() {
		if (!self.orientationInited) {
			System.out.println("----startAnimation--orientationInited--");
			self.startAnimation();
		}
	}
}
