package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * This class LightSensor class is for a sensor that detects the ambient light level in SI lux units.
 * 
 */
public final class LightSensor {

	/**
	 * store MOMLContext.
	 */
	MOMLContext context = null;

	/**
	 * manager for sensors(lightSensor).
	 */
	private SensorManager sensorManager;

	/**
	 * sensor(lightSensor).
	 */
	private Sensor sensor;

	/**
	 * latest light level value.
	 */
	float lightValue = 0;

	/**
	 * default value of sensor delay(param).
	 */
	private int sensorDelay = SensorManager.SENSOR_DELAY_FASTEST;

	/**
	 * store callback script.
	 */
	String callbackName;

	/**
	 * indicate status of registering.
	 */
	private boolean registered;

	/**
	 * store CallContext.
	 */
	CallContext callContext;

	/**
	 * listener for lightSensor.
	 */
	private final SensorEventListener listener = new LightSensorListener(this);

	/**
	 * constructor for LightSensor.
	 * 
	 * @param _context
	 *            MOMLContext.
	 */
	public LightSensor(MOMLContext _context) {
		this.context = _context;
	}

	/**
	 * Inner method for lightSensor(contain sensor manager listener).<br>
	 * set lightSensor value as manager.<br>
	 * set register listener.<br>
	 * set sensor delay.
	 */
	private void initSensor() {
		// Guarded by sensorManager so the service lookup happens once. getLight and all the info
		// getters pass through here.
		if (this.sensorManager == null) {
			this.sensorManager = (SensorManager) this.context.getMomlView().getContext().getSystemService(Context.SENSOR_SERVICE);

			// Null on devices without a light sensor. The info getters then return "" or 0.
			this.sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			this.sensorManager.registerListener(this.listener, this.sensor, sensorDelay);
		}
	}

	/**
	 * inner method attach lightSensor listener to application.
	 */
	private void register() {
		// A null sensorManager makes this a no-op, so initSensor must run first, as getLight does.
		if (this.sensorManager != null && !this.registered) {
			this.registered = true;

			// sensorDelay is read only when registering, so setSensorDelay after the first
			// registration does not change the active rate.
			this.sensorManager.registerListener(this.listener, this.sensor, sensorDelay);
		}
	}

	/**
	 * this method returns light level value that unit is SI lux.
	 * 
	 * @return light value in lux.
	 */
	public final float getLight() {
		this.initSensor();

		this.register();

		// Returns 0 until the first event arrives; the value is in lux, taken from values[0].
		return this.lightValue;
	}

	/**
	 * this method returns state of sensor delay.
	 * 
	 * @return sensor delay (SENSOR_DELAY_FASTEST, SENSOR_DELAY_GAME,
	 *         SENSOR_DELAY_UI, SENSOR_DELAY_NORMAL).<br>
	 *         default: SENSOR_DELAY_FASTEST <br>
	 */
	public final int getSensorDelay() {
		return this.sensorDelay;
	}

	/**
	 * this method setter for sensor delay.
	 * 
	 * @param value
	 *            sensor delay.
	 */
	public final void setSensorDelay(int value) {
		// Only affects registrations made after this call.
		this.sensorDelay = value;
	}

	/**
	 * this method setter for callback.
	 * 
	 * @param _callContext
	 *            CallContext
	 * @param _function
	 *            callback script.
	 */
	public final void setCallback(CallContext _callContext, String _function) {
		this.callContext = _callContext;
		this.callbackName = _function;
	}

	/**
	 * this method returns name of lightSensor.
	 * 
	 * @return name of lightSensor.
	 */
	public final String getName() {
		this.initSensor();

		if (this.sensor != null) {
			return this.sensor.getName();
		} else {
			return "";
		}
	}

	/**
	 * this method returns vendor of lightSensor.
	 * 
	 * @return vendor of lightSensor.
	 */
	public final String getVendor() {
		this.initSensor();

		if (this.sensor != null) {
			return this.sensor.getVendor();
		} else {
			return "";
		}
	}

	/**
	 * this method returns version of lightSensor.
	 * 
	 * @return version of lightSensor.
	 */
	public final int getVersion() {
		this.initSensor();

		if (this.sensor != null) {
			return this.sensor.getVersion();
		} else {
			return 0;
		}
	}

	/**
	 * this method returns power of lightSensor.
	 * 
	 * @return power of lightSensor.
	 */
	public final float getPower() {
		this.initSensor();

		if (this.sensor != null) {
			return this.sensor.getPower();
		} else {
			return 0;
		}
	}

	/**
	 * this method returns Maximum Range of lightSensor.
	 * 
	 * @return Maximum Range of lightSensor.
	 */
	public final float getMaximumRange() {
		this.initSensor();

		if (this.sensor != null)
			return this.sensor.getMaximumRange();
		else
			return 0;
	}

	/**
	 * this method returns resolution of lightSensor.
	 * 
	 * @return resolution of lightSensor.
	 */
	public final float getResolution() {
		this.initSensor();

		if (this.sensor != null) {
			return this.sensor.getResolution();
		} else
			return 0;
	}

	/**
	 * unregisters the lightSensor listener; the next getLight registers it again.
	 */
	public final void stop() {
		if (this.sensorManager != null) {
			this.registered = false;
			this.sensorManager.unregisterListener(this.listener);
		}
	}
}
