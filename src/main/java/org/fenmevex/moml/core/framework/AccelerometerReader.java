/*
 * Owns the accelerometer registration for one MOML accelerometer device and holds the latest
 * readings that AccelerometerListener writes into its package-private fields. The sensor manager
 * and default accelerometer are looked up lazily. start, or any axis or speed getter, registers
 * the listener if it is not yet registered, and stop unregisters it. The sensor-description
 * getters only look the sensor up and do not register.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.device.MOMLAccelerometerDevice;

public final class AccelerometerReader {
	MOMLContext context = null;
	
	MOMLAccelerometerDevice device;
	/**
	 * Latest reading in g, written by the listener; zero until the first event, so a getter that
	 * has just registered returns the earlier or initial value.
	 */
	float accelX = 0;
	float accelY = 0;
	float accelZ = 0;
	
	float lastX = 0;
	float lastY = 0;
	float lastZ = 0;	
	/**
	 * Millisecond time of the previous event; 0 means none since the last start.
	 */
	long lastTime = 0;
	
	private SensorManager sensorManager;
	private Sensor sensor;
	private boolean registered;
	/**
	 * Only read when registering, so setSampleRate takes effect on the next registration after
	 * stop.
	 */
	private int sampleRate = SensorManager.SENSOR_DELAY_UI;
	private final SensorEventListener listener = new AccelerometerListener(this);
	
	/**
	 * Full function path run on each event; the listener checks only that it is non-null.
	 */
	String callbackPath;
	CallContext callContext;
	
	public AccelerometerReader(MOMLContext con, MOMLAccelerometerDevice dv) {
		context = con;
		device = dv;
	}
	
	private void initSensor() {
        if (this.sensorManager == null) {
            this.sensorManager = (SensorManager) context.getMomlView().getContext().getSystemService(Context.SENSOR_SERVICE);
            this.sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
	}
   
	private void startListening() {
        // The registered flag keeps repeated start and getter calls from registering the same
        // listener twice.
        if (this.sensorManager == null || registered) return;
        this.sensorManager.registerListener(listener, this.sensor, sampleRate);
        registered = true;
    }
    
    private void stopListening() {
    	if (this.sensorManager == null || !registered) return;
    	this.sensorManager.unregisterListener(listener);
        registered = false;
    }
    
    public final void start() {
    	lastTime = 0;
        this.initSensor();
        this.startListening();
    }

    public final void stop() {
        this.stopListening();
    }
	
	public final float getAccelX() {
	    this.initSensor();
	    this.startListening();
		return accelX;
	}

	public final float getAccelY() {
		this.initSensor();
	    this.startListening();
		return accelY;
	}
	
	public final float getAccelZ() {
		this.initSensor();
	    this.startListening();
		return accelZ;
	}

	public final float getSpeed() {
		this.initSensor();
	    this.startListening();
		return 0;
	}
	
	public final int getSampleRate() {
		return sampleRate;
	}
	
	public final void setSampleRate(int rate) {
		sampleRate = rate;
	}
	
	public final void setCallback(CallContext c, String functionName) {
		callContext = c;
		// With a call context the name is resolved to its full container path; without one it is
		// stored as given.
		if (c != null) callbackPath = context.getFuncManager().getFunctionContainerFullPath(c, functionName);
		else callbackPath = functionName;
	}
	
	public final String getSensorName() {
		this.initSensor();
		// Returns "" here, and 0 in the numeric getters below, when the device has no
		// accelerometer.
		if(this.sensor != null)
			return this.sensor.getName();
		else
			return "";
	}
	
	public final String getVendor() {
		this.initSensor();
		if(this.sensor != null)
			return this.sensor.getVendor();
		else
			return "";
	}
	
	public final int getVersion() {
		this.initSensor();
		if(this.sensor != null)
			return this.sensor.getVersion();
		else
			return 0;
	}
	
	public final float getPower() {
		this.initSensor();
		if(this.sensor != null)
			return this.sensor.getPower();
		else
			return 0;
	}
	
	public final float getMaximumRange() {
		this.initSensor();
		if(this.sensor != null)
			return this.sensor.getMaximumRange();
		else
			return 0;		
	}
	
	public final float getResolution() {
		this.initSensor();
		if(this.sensor != null)
			return sensor.getResolution();
		else
			return 0;
	}

}
