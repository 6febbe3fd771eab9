/*
 * Stores each light reading's first value as lightValue. When a callback name is set, it posts a
 * LightCallbackRunner with zero delay to a Handler on the current thread's looper.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

final class LightListener implements SensorEventListener
{
	LightSensor sensor = null;
	
	LightListener(LightSensor sensor)
	{
		this.sensor = sensor;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	    return;
	}

	public final void onSensorChanged(SensorEvent event)
	{
		sensor.lightValue = event.values[0];
		if(sensor.callbackFunc != null) {
			new Handler().postDelayed(new LightCallbackRunner(this), 0);
		}
	}
}
