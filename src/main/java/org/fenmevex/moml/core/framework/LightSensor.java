/*
 * Wraps the default light sensor for scripts. initSensor looks up the manager and the sensor once
 * and registers the LightListener at the current rate. startListening registers again only while
 * listening is false, and stop unregisters the listener and clears the flag. The listener updates
 * lightValue and posts the callback set by setCallback; the metadata getters return empty text or
 * zero when there is no light sensor.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class LightSensor
{
	/*
	 * member variables
	 */
	MOMLContext context = null;
	private SensorManager sensorManager = null;
	private Sensor sensor = null;
	private final SensorEventListener listener = new LightListener(this);
	float lightValue = 0;
	/**
	 * Passed as the sampling rate to registerListener; 0 equals
	 * SensorManager.SENSOR_DELAY_FASTEST. setRate affects only later registrations.
	 */
	private int rate = 0;
	private boolean listening;
	String callbackFunc = null;
	CallContext callContext = null;
	
	public LightSensor(MOMLContext context)
	{
		this.context = context;
	}
	
	private void initSensor()
	{
		if(sensorManager == null) {
			sensorManager = (SensorManager)context.getMomlView().getContext().getSystemService(Context.SENSOR_SERVICE);
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			sensorManager.registerListener(this.listener, sensor, rate);
		}
	}
	
	private void startListening()
	{
		if(sensorManager != null && !listening) {
			listening = true;
			sensorManager.registerListener(this.listener, sensor, rate);
		}
	}
	
	public final float getLux()
	{
		// initSensor must come before startListening, which does nothing while sensorManager is
		// null.
		this.initSensor();
		this.startListening();
		// Returns 0 until the first sensor event arrives.
		return lightValue;
	}
	
	public final int getRate()
	{
		return rate;
	}
	
	public final void setRate(int rate)
	{
		// Takes effect at the next registration; a listener that is already registered keeps its
		// old rate.
		this.rate = rate;
	}
	
	public final void setCallback(CallContext callContext, String callbackFunc)
	{
		this.callContext = callContext;
		this.callbackFunc = callbackFunc;
	}

	public final String getName()
	{
		this.initSensor();
		if(sensor != null) {
			return sensor.getName();
		}
		return "";
	}
	
	public final String getVendor()
	{
		this.initSensor();
		if(sensor != null) {
			return sensor.getVendor();
		}
		return "";
	}
	
	public final int getVersion()
	{
		this.initSensor();
		if(sensor != null) {
			return sensor.getVersion();
		}
		return 0;
	}

	public final float getPower()
	{
		this.initSensor();
		if(sensor != null) {
			return sensor.getPower();
		}
		return 0;
	}
	
	public final float getMaxRange()
	{
		this.initSensor();
		if(sensor != null) {
			return sensor.getMaximumRange();
		}
		return 0;
	}

	public final float getResolution()
	{
		this.initSensor();
		if(sensor != null) {
			return sensor.getResolution();
		}
		return 0;
	}

	/**
	 * Unregisters the listener; the next reading registers it again.
	 */
	public final void stop()
	{
		if(sensorManager != null) {
			listening = false;
			sensorManager.unregisterListener(this.listener);
		}
	}
}
