/*
 * Receives orientation readings for a CompassSensor. Each reading's array is stored in the owner,
 * and the script callback runs when both the callback name and the call context are set. A
 * "compass" event carrying the azimuth is then dispatched.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

final class CompassListener implements SensorEventListener
{
	private CompassSensor owner = null;
	
	CompassListener(CompassSensor owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if(event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			owner.values = event.values;

			if(owner.callbackFunc != null) {
				if(owner.callContext != null) {
					owner.context.getFuncManager().functionExecute(owner.callContext, owner.callbackFunc);
				}
			}
			
			ArrayList<String> args = new ArrayList<String>();
			// The event arguments are a name/value pair: "azimuth", then values[0] as text.
			args.add("azimuth");
			args.add(Float.toString(owner.values[0]));
			owner.dispatcher.dispatchEvent("compass", args);
		}
	}
}
