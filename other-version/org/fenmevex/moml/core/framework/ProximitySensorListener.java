package org.fenmevex.moml.core.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Class for Receiving proximity sensors value.
 * 
 */
final class ProximitySensorListener implements SensorEventListener{
	
	/**
	 * current proximity sensor.
	 */
	ProximitySensor owner;
	
	/**
	 * constructor.
	 * 
	 * @param _owner
	 * 			current proximity sensor.
	 */
	ProximitySensorListener( ProximitySensor _owner) {
		this.owner = _owner;
	}
	
	/**
	 * implemented method when proximity value changed.<br>
	 * 
	 */
	public final void onSensorChanged(SensorEvent event ) {
		// values[0] holds the proximity reading.
		this.owner.proximityValue = event.values[0];
		
		if (this.owner.callbackName != null) {
			// Deferred by a 0 ms post on the current thread's looper, so ProximitySensorCallback
			// runs after onSensorChanged returns. Only callbackName is checked.
			new Handler().postDelayed(new ProximitySensorCallback(this), 0);
		}
	}
	
	/**
	 * implemented method when accuracy value changed. This method does nothing.
	 * 
	 */
	 public final void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
