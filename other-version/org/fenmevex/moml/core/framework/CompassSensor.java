package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Class for compass sensor.<br>
 * 
 */
public final class CompassSensor {

	/**
	 * store MOMLContext.
	 */
	MOMLContext context = null;

	/**
	 * manager for sensors(contain compass).
	 */
	SensorManager sensorManager = null;

	/**
	 * sensor(contain compass).
	 */
	private Sensor sensor;

	/**
	 * latest orientation values of the compass.
	 */
	float[] values = new float[3];

	/**
	 * store callback script
	 */
	String callbackName = null;

	/**
	 * indicate status of registering.
	 */
	boolean registered = false;

	/**
	 * store CallContext
	 */
	CallContext callContext = null;

	/**
	 * raise event for compass.
	 */
	MOMLObject2 eventDispatcher;

	/**
	 * listener for compass.
	 */
	final SensorEventListener listener = new CompassSensorListener(this);

	/**
	 * constructor for compass sensor.
	 * 
	 * @param _context
	 *            MOMLContext.
	 * @param _eventDispatcher
	 *            MOMLObject2 for use dispatcher.
	 */
	public CompassSensor(MOMLContext _context, MOMLObject2 _eventDispatcher) {
		new CompassKeyListener(this);
		this.context = _context;
		this.eventDispatcher = _eventDispatcher;
	}

	/**
	 * inner method of <code>CompassSensor</code>.<br>
	 * 
	 */
	private void initSensor() {
		// Reached lazily from the public methods. A non-null sensorManager shows that this has
		// already run.
		sensorManager = (SensorManager) context.getMomlView().getContext().getSystemService(Context.SENSOR_SERVICE);
		// TYPE_ORIENTATION reports three angles in degrees: values[0] azimuth, values[1] pitch,
		// values[2] roll.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	/**
	 * setter for callback.
	 * 
	 * @param callContext
	 *            CallContext.
	 * @param functionName
	 *            callback script.
	 */
	public final void setCallback(CallContext callContext, String functionName) {
		this.callContext = callContext;
		this.callbackName = functionName;
		if (this.sensorManager == null) {
			initSensor();
		}
		// Setting a callback also starts listening, so the script is called on each orientation
		// change without a separate start().
		this.register();
	}

	/**
	 * inner method that attach compass sensor listener to application.
	 */
	private void register() {
		// The registered flag limits registration to once per listener. stop() and
		// CompassKeyListener both clear it.
		if (!this.registered) {
			this.registered = true;

			sensorManager.registerListener(this.listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * this method returns degree about its direction.
	 * 
	 * @return azimuth degree.
	 */
	public final float getAzimuth() {
		if (this.sensorManager == null) {
			initSensor();
		}

		this.register();

		// Reading a value starts the sensor as a side effect. Until the first event arrives the
		// array still holds its initial zeros, so 0 is returned.
		return this.values[0];
	}

	/**
	 * this method returns pitch degree.
	 * 
	 * @return pitch degree.
	 */
	public final float getPitch() {
		if (this.sensorManager == null) {
			initSensor();
		}

		this.register();

		return this.values[1];
	}

	/**
	 * this method returns roll degree.
	 * 
	 * @return roll degree.
	 */
	public final float getRoll() {
		if (this.sensorManager == null) {
			initSensor();
		}

		this.register();

		return this.values[2];
	}

	/**
	 * this method returns name of compass sensor.
	 * 
	 * @return name of compass sensor.
	 */
	public final String getSensorName() {
		if (this.sensorManager == null) {
			initSensor();
		}

		return this.sensor.getName();
	}

	/**
	 * this method returns vendor of compass sensor.
	 * 
	 * @return vendor of compass sensor.
	 */
	public final String getVendor() {
		if (this.sensorManager == null) {
			initSensor();
		}

		return this.sensor.getVendor();
	}

	/**
	 * this method returns max range of compass sensor.
	 * 
	 * @return max range of compass sensor.
	 */
	public final float getMaximumRange() {
		if (this.sensorManager == null) {
			initSensor();
		}

		return this.sensor.getMaximumRange();
	}

	/**
	 * this method returns power of compass sensor.
	 * 
	 * @return power of compass sensor.
	 */
	public final float getPower() {
		if (this.sensorManager == null) {
			initSensor();
		}

		return this.sensor.getPower();
	}

	/**
	 * this method returns resolution of compass sensor.
	 * 
	 * @return resolution of compass sensor.
	 */
	public final float getResolution() {
		if (this.sensorManager == null) {
			initSensor();
		}

		return this.sensor.getResolution();
	}

	/**
	 * this method returns type of compass sensor.
	 * 
	 * @return type of compass sensor.
	 */
	public final int getType() {
		if (this.sensorManager == null) {
			initSensor();
		}

		return this.sensor.getType();
	}

	/**
	 * this method returns version of compass sensor.
	 * 
	 * @return version of compass sensor.
	 */
	public final int getVersion() {
		if (this.sensorManager == null) {
			initSensor();
		}

		return this.sensor.getVersion();
	}

	/**
	 * calling this method starts compass sensor.
	 */
	public final void start() {
		if (this.sensorManager == null) {
			initSensor();
		}

		this.register();
	}

	/**
	 * calling this method stops compass sensor.
	 */
	public final void stop() {
		if (this.sensorManager != null && this.sensor != null) {
			if (this.registered) {
				this.registered = false;

				// Removes the listener only from this sensor, while the back-key path removes it
				// from all sensors.
				this.sensorManager.unregisterListener(this.listener, this.sensor);
			}
		}
	}
}
