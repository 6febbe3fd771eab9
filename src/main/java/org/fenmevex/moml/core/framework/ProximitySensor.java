/*
 * Wraps the default proximity sensor for scripts. The Android context is taken from the view at
 * construction, and initSensor looks up the manager and the sensor once without registering.
 * getDistance registers the ProximityListener at the current rate; the listener then updates
 * distance and posts the callback set by setCallback. The metadata getters return empty text or
 * zero when there is no proximity sensor, and they never start listening.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class ProximitySensor
{
	/*
	 * member variables
	 */
	MOMLContext context = null;
	private Context androidContext = null;
	private SensorManager sensorManager = null;
	private Sensor sensor = null;
	private final SensorEventListener listener = new ProximityListener(this);
	/**
	 * The last value reported by the sensor, or 0 before any event.
	 */
	float distance = 0;
	/**
	 * Defaults to the normal delay and is passed unchanged to registerListener.
	 */
	private int rate = SensorManager.SENSOR_DELAY_NORMAL;
	private boolean listening;
	String callbackFunc = null;
	CallContext callContext = null;
	
	public ProximitySensor(MOMLContext context)
	{
		this.context = context;
		// The view must exist when this object is built, since its context is read only here.
		this.androidContext = context.getMomlView().getContext();
	}
	
	private void initSensor()
	{
		if(sensorManager == null) {
			sensorManager = (SensorManager)androidContext.getSystemService(Context.SENSOR_SERVICE);
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		}
	}
	
	/**
	 * listening is cleared only by stop. Once getDistance registers, setRate has no further
	 * effect until then.
	 */
	private void startListening()
	{
		if(sensorManager != null && !listening) {
			listening = true;
			sensorManager.registerListener(this.listener, sensor, rate);
		}
	}
	
	public final float getDistance()
	{
		// If initSensor leaves sensorManager null, startListening does nothing and the stored
		// distance, initially 0, is returned.
		this.initSensor();
		this.startListening();
		return distance;
	}
	
	public final int getRate()
	{
		return rate;
	}
	
	public final void setRate(int rate)
	{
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
