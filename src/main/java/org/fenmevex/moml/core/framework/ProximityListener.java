/*
 * Stores each proximity reading's first value as distance. When a callback name is set, it posts a
 * ProximityCallbackRunner with zero delay to a Handler on the current thread's looper.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

final class ProximityListener implements SensorEventListener
{
	ProximitySensor sensor = null;
	
	ProximityListener(ProximitySensor sensor)
	{
		this.sensor = sensor;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	    return;
	}

	public final void onSensorChanged(SensorEvent event)
	{
		sensor.distance = event.values[0];
		if(sensor.callbackFunc != null) {
			new Handler().postDelayed(new ProximityCallbackRunner(this), 0);
		}
	}
}
