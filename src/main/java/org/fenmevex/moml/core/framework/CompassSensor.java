/*
 * Wraps the orientation sensor for scripts, covering azimuth, pitch and roll readings and sensor
 * metadata. The sensor manager and the default orientation sensor are looked up lazily. Reading an
 * angle, calling activate, or calling setCallback registers the CompassListener once, guarded by
 * isListening. The listener then keeps values current, runs the callback and dispatches compass
 * events through dispatcher. stop and the back key listener both unregister and clear isListening,
 * so the next read registers again.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class CompassSensor
{
	/*
	 * member variables
	 */
	MOMLContext context = null;
	BaseObject dispatcher = null;
	SensorManager sensorManager = null;
	private Sensor sensor = null;
	final SensorEventListener listener = new CompassListener(this);
	/**
	 * Holds azimuth, pitch and roll at indexes 0, 1 and 2; starts as zeros, so a read before the
	 * first sensor event returns 0.
	 */
	float[] values = new float[3];
	String callbackFunc = null;
	boolean isListening = false;
	CallContext callContext = null;

	public CompassSensor(MOMLContext context, BaseObject dispatcher)
	{
	    this.context = context;
	    this.dispatcher = dispatcher;
	    // the key listener is attached to the view so the back key stops listening
	    context.getMomlView().setOnKeyListener(new CompassKeyListener(this));
	}
	
	private void initSensor()
	{
		sensorManager = (SensorManager)context.getMomlView().getContext().getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}
	
	public final void setCallback(CallContext callContext, String callbackFunc)
	{
		this.callContext = callContext;
		this.callbackFunc = callbackFunc;
		if(sensorManager == null) {
			initSensor();
		}
		startListening();
	}
	
	/**
	 * Needs initSensor to have run first, and every caller ensures this; registration uses the
	 * normal delay.
	 */
	private void startListening()
	{
		if(!isListening) {
			isListening = true;
			sensorManager.registerListener(this.listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	public final float getAzimuth()
	{
		if(sensorManager == null) {
			initSensor();
		}
		startListening();
		return values[0];
    }

	public final float getPitch()
	{
		if(sensorManager == null) {
			initSensor();
		}
		startListening();
		return values[1];
    }
	
	public final float getRoll()
	{
		if(sensorManager == null) {
			initSensor();
		}
		startListening();
		return values[2];
    }

	/**
	 * The metadata getters only look up the sensor; unlike the angle getters, they do not start
	 * listening.
	 */
	public final String getSensorName()
	{
		if(sensorManager == null) {
			initSensor();
		}
		return sensor.getName();
	}
	
	public final String getVendor()
	{
		if(sensorManager == null) {
			initSensor();
		}
		return sensor.getVendor();
	}
	
	public final float getMaxRange()
	{
		if(sensorManager == null) {
			initSensor();
		}
		return sensor.getMaximumRange();
	}
	
	public final float getPower()
	{
		if(sensorManager == null) {
			initSensor();
		}
		return sensor.getPower();
	}
	
	public final float getResolution()
	{
		if(sensorManager == null) {
			initSensor();
		}
		return sensor.getResolution();
	}
	
	public final int getType()
	{
		if(sensorManager == null) {
			initSensor();
		}
		return sensor.getType();
	}

	public final int getVersion()
	{
		if(sensorManager == null) {
			initSensor();
		}
		return sensor.getVersion();
	}
	
	public final void activate()
	{
		if(sensorManager == null) {
			initSensor();
		}
		startListening();
	}
	
	public final void stop()
	{
		// Does nothing when the sensor was never initialized; otherwise unregisters from this
		// sensor only.
		if(sensorManager == null || sensor == null) {
			return;
		}
		if(isListening) {
			isListening = false;
			sensorManager.unregisterListener(listener, sensor);
		}
	}
}
