/*
 * Converts each accelerometer event into g units, stores the readings on the owning
 * AccelerometerReader, runs its script callback and fires "accelerometer" and "onChange" events
 * with the readings. The dispatching flag drops events that arrive before the previous dispatch's
 * ClearFlagTask has run on the main UI handler.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

final class AccelerometerListener implements SensorEventListener {
	boolean dispatching = false;
	private AccelerometerReader owner;
	
	AccelerometerListener(AccelerometerReader r) { owner = r; }
	
    public final void onSensorChanged(SensorEvent event) {
    	if (dispatching) return;
    	
    	dispatching = true;
        // Get the Android Accelerometer X,Y and Z values.
    	owner.accelX = event.values[0] / -9.8F;
    	owner.accelY = event.values[1] / -9.8F;
    	owner.accelZ = event.values[2] / -9.8F;
        
        long now = System.currentTimeMillis();
        if (owner.lastTime != 0) {
        	try {
	        	long deltaT = now - owner.lastTime;
        	} catch(Exception e) {};
        }
        owner.lastTime = now;
        owner.lastX = owner.accelX;
        owner.lastY = owner.accelY;
        owner.lastZ = owner.accelZ;
        
        // The callback runs before either event is dispatched, and only when setCallback left a
        // non-null path.
        if (owner.callbackPath != null) {
        	owner.context.getFuncManager().functionExecute(owner.callContext, owner.callbackPath);
        }
        
        // Alternating name/value strings, with speed always "0.0"; the same list goes to both
        // events.
        ArrayList params = new ArrayList();
        params.add("x");
        params.add(Float.toString(owner.lastX));
        params.add("y");
        params.add(Float.toString(owner.lastY));
        params.add("z");
        params.add(Float.toString(owner.lastZ));
        params.add("speed");
        params.add(Float.toString(0.0F));
        
        owner.device.dispatchEvent("accelerometer", params);
        owner.device.dispatchEvent("onChange", params);
        
        // A zero delay still defers the clear to a later turn of the main looper, so events
        // arriving before then are skipped.
        owner.device.getMomlContext().mainUIHandler.postDelayed(new ClearFlagTask(this), 0);
    }
    
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
