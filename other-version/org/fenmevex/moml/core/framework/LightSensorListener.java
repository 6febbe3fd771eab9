package org.fenmevex.moml.core.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Class for Receiving light sensors value.
 * 
 */
final class LightSensorListener implements SensorEventListener {

	/**
	 * current light sensor.
	 */
	LightSensor owner;

	/**
	 * constructor.
	 * 
	 * @param _owner
	 *            current light sensor.
	 */
	LightSensorListener(LightSensor _owner) {
		this.owner = _owner;
	}

	/**
	 * implemented method when light value changed.<br>
	 */
	public final void onSensorChanged(SensorEvent event) {
		this.owner.lightValue = event.values[0];

		// Only callbackName is checked here, not callContext.
		if (this.owner.callbackName != null) {
			// new Handler() binds to the looper of the thread delivering the event. The 0 ms post
			// runs LightSensorCallback after this method returns rather than inside it.
			new Handler().postDelayed(new LightSensorCallback(this), 0);
		}
	}

	/**
	 * implemented method when accuracy value changed. This method does nothing.
	 */
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
