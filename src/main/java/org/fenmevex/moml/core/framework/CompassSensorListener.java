package org.fenmevex.moml.core.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

/**
 * Class for receiving compass sensor datas.
 * 
 */
final class CompassSensorListener implements SensorEventListener {

	/**
	 * current object.
	 */
	private CompassSensor owner;

	/**
	 * constructor.
	 * 
	 * @param _owner
	 *            is current object.
	 */
	CompassSensorListener(CompassSensor _owner) {
		this.owner = _owner;
	}

	/**
	 * implemented method when compass sensor value is changed.<br>
	 */
	public final void onSensorChanged(SensorEvent event) {
		if (Sensor.TYPE_ORIENTATION == event.sensor.getType()) {
			// Stores a reference to the event's array; no copy is made.
			this.owner.values = event.values;

			// The script callback runs before the "compass" event is dispatched, and it needs both
			// a name and a CallContext.
			if (owner.callbackFunc != null && owner.callContext != null) {
				this.owner.context.getFuncManager().functionExecute(owner.callContext, this.owner.callbackFunc);
			}

			ArrayList<String> list = new ArrayList<String>();
			list.add("azimuth");
			list.add(Float.toString(owner.values[0]));
			// The event carries only the azimuth, as the pair "azimuth" and its value.
			this.owner.dispatcher.dispatchEvent("compass", list);
		}
	}

	/**
	 * implemented method when compass sensor accuracy is changed.<br>
	 */
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
