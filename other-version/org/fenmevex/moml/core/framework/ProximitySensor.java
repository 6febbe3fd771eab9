package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * This class ProximitySensor class is for a sensor that detects the proximity of an object relative to the view screen of a device.
 * 
 */
public final class ProximitySensor {
	
	/**
	 * store MOMLContext.
	 */
	MOMLContext context = null;
	
	/**
	 * application context. 
	 */
	private Context appContext;
	
	/**
	 * manager for sensors(proximitySensor).
	 */
	private SensorManager sensorManager;
	
	/**
	 * sensor(proximitySensor).
	 */
	private Sensor sensor;
	
	/**
	 * latest proximity value.
	 */
	float proximityValue = 0;
	
	
	/**
	 * default value of sensor delay(param).
	 */
	private int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
	
	/**
	 * store callback script.
	 */
	String callbackName;
	
	/**
	 * indicate status of registering.
	 */
	private boolean registered;
	
	/**
	 *  store CallContext.
	 */
	CallContext callContext;
	
	/**
	 * listener for proximitySensor.
	 */
	private final SensorEventListener listener = new ProximitySensorListener(this);
	
	/**
	 * constructor for proximitySensor.
	 * 
	 * @param _context
	 * 			MOMLContext.
	 */
	public ProximitySensor(MOMLContext _context) {
		this.context = _context;
		// The Android context is taken once here, so the MOML view must already exist when this
		// object is built.
		this.appContext = this.context.getMomlView().getContext();		
	}
	
	
	/**
	 * Inner method for proximitySensor.<br>
	 * set sensor manager and proximity sensor.
	 */	
	private void initSensor() {
		// Runs once; later calls reuse the same manager and sensor.
		if(this.sensorManager == null) {
			this.sensorManager = (SensorManager)appContext.getSystemService(Context.SENSOR_SERVICE);
			
			// Null on devices without a proximity sensor. The info getters then return "" or 0.
			this.sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		}
	}
	
	/**
	 * inner method attach proximity sensor's listener to application.
	 */	
	private void register() {
		// A null manager makes this a no-op, so initSensor must run first, as getProximity does.
		if(sensorManager != null && !this.registered) {
			this.registered = true;
			
			// sensorDelay is read only here, so changing it after the first getProximity has no
			// effect on the active listener.
			this.sensorManager.registerListener(this.listener, this.sensor, sensorDelay);
		}
	}
	
	
	/**
	 * this method returns distance value in proximityValue.
	 * 
	 * @return distance value.
	 */
	public final float getProximity() {
		this.initSensor();	
		
		this.register();

		// Reading starts the sensor as a side effect, and 0 is returned until the first event
		// arrives.
		return proximityValue;
	}
	
	
	/**
	 * this method returns state of sensor delay.
	 * 
	 * @return sensor delay (SENSOR_DELAY_FASTEST, SENSOR_DELAY_GAME,
	 *         SENSOR_DELAY_UI, SENSOR_DELAY_NORMAL).<br>
	 *         default: SENSOR_DELAY_NORMAL <br>
	 */
	public final int getSensorDelay()	{
		return sensorDelay;
	}
	
	
	/**
	 * this method setter for sensor delay.
	 * 
	 *  @param value
	 *  			sensor delay.
	 */
	public final void setSensorDelay(int value)	{
		this.sensorDelay = value;
	}
	
	
	/**
	 * this method setter for callback.
	 * 
	 * @param _callContext
	 * 			CallContext
	 * @param _function
	 * 			callback script.
	 */
	public final void setCallback(CallContext _callContext, String _function) {
		this.callContext = _callContext;
		this.callbackName = _function;
	}
	
	/**
	 * this method returns name of proximitySensor.
	 * 
	 * @return name of proximitySensor.
	 */
	public final String getName()	{
		this.initSensor();
		
		if(this.sensor != null){
			return this.sensor.getName();
		}
		else
			return "";
	}

	/**
	 * this method returns vendor of proximitySensor.
	 * 
	 * @return vendor of proximitySensor.
	 */
	public final String getVendor()	{
		this.initSensor();
		
		if(this.sensor != null){
			return this.sensor.getVendor();
		}
		else
			return "";
	}
	
	/**
	 * this method returns version of proximitySensor.
	 * 
	 * @return version of proximitySensor.
	 */
	public final int getVersion()	{
		this.initSensor();
		
		if(this.sensor != null ) {
			return this.sensor.getVersion();
		}
		else {
			return 0;
		}
	}
	
	/**
	 * this method returns power of proximitySensor.
	 * 
	 * @return power of proximitySensor.
	 */
	public final float getPower()	{
		this.initSensor();

		if(this.sensor != null) {
			return this.sensor.getPower();
		}
		else{
			return 0;
		}
	}
	
	/**
	 * this method returns Maximum Range of proximitySensor.
	 * 
	 * @return Maximum Range of proximitySensor.
	 */
	public final float getMaximumRange()	{
		this.initSensor();
		
		if(this.sensor != null){
			return this.sensor.getMaximumRange();
		}
		else {
			return 0;
		}
	}
	/**
	 * this method returns resolution of proximitySensor.
	 * 
	 * @return resolution of proximitySensor.
	 */
	public final float getResolution()	{
		this.initSensor();
		
		if(this.sensor != null) {
			return this.sensor.getResolution();
		}
		else {
			return 0;
		}
	}

	/**
	 * unregisters the proximity sensor's listener; the next getProximity registers it again.
	 */
	public final void stop() {
		if (this.sensorManager != null) {
			this.registered = false;
			this.sensorManager.unregisterListener(this.listener);
		}
	}
}
