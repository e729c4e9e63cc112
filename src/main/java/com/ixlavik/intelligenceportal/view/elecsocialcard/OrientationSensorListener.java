/*
 * Collects gravity and magnetic-field readings into the CardRenderer and calls its orientation
 * calculation. The call happens only once both readings exist, the view has nonzero width and
 * height, and a card view is set. Until then, each event only logs which of those conditions hold.
 * Accuracy changes are ignored.
 */
package com.ixlavik.intelligenceportal.view.elecsocialcard;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class OrientationSensorListener implements SensorEventListener {
	final CardRenderer self;
	
	OrientationSensorListener(CardRenderer cp) {
		this.self = cp;
	}
	
	@Override
	public final void onSensorChanged(SensorEvent evt) {
		if (evt.sensor.getType() == Sensor.TYPE_GRAVITY) {
			this.self.gravityValues = evt.values;
		}
		
		if (evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			this.self.magneticValues = evt.values;
		}
		
		if (this.self.gravityValues == null || this.self.magneticValues == null
				|| this.self.viewWidth == 0 || this.self.viewHeight == 0 || this.self.cardView == null) {
			// Prints five true/false flags in a row, in the order gravity, magnetic, width,
			// height, view.
			System.out.println("---calculateOrientation-error--" + (this.self.gravityValues != null) + (this.self.magneticValues != null) + (this.self.viewWidth != 0) + (this.self.viewHeight != 0) + (this.self.cardView != null));
			return;
		}
		
		this.self.calculateOrientation();
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
}
