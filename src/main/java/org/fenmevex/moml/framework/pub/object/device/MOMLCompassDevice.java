/*
 * Exposes an orientation sensor to scripts as the object "device.compass". The CompassSensor built
 * in the constructor supplies the readings and sensor details. Scripts hand it a callback through
 * saveFuncName and switch it on and off with start and stop, and onDestroyObject stops it again
 * when the object is torn down. A shared method table, built on the first request, lists the
 * methods scripts can call with their argument counts.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.CompassSensor;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script object "device.compass". It wraps a CompassSensor that is given this object and the
 * context.
 */
public class MOMLCompassDevice extends BaseObject {
	public static final String CLASS_NAME = MOMLCompassDevice.class.getName();

	@Override
	public String getDefaultName() {
		return "device.compass";
	}
	
	/**
	 * Assigned once in the constructor; saveFuncName, every getter, start, stop and
	 * onDestroyObject all dereference it.
	 */
	private CompassSensor compass = null;

	/**
	 * Registered with one argument; the CallContext parameter is not counted.
	 */
	public void saveFuncName(CallContext momlContext, String name)
	{
		// Passes the call context and the script function name to the sensor unchanged.
		compass.setCallback(momlContext, name);
	}

	public MOMLCompassDevice(MOMLContext context) {
		super(context);
		compass = new CompassSensor(context, this);
	}

	public static ObjectApiInfo objApiInfo = null;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if( objApiInfo == null )
		{
			// Every compass entry uses the version pair "1.1.0.dev" and "1.1.0" with an empty last
			// field.
			objApiInfo =  ObjectApiInfo.createObjectApiInfo( "device.compass", "1.1.0.dev", "1.1.0", "", MOMLCompassDevice.class.getSuperclass());
			// Only this entry uses the overload with the extra true flag; every other compass
			// entry declares zero arguments.
			objApiInfo.registerMethod("saveFuncName", null, true, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("orientationX", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("orientationY", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("orientationZ", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("name", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("vendor", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("maximumRange", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("power", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("type", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("version", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("start", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("stop", null, 0, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}

	/**
	 * orientationX, orientationY and orientationZ return azimuth, pitch and roll, in that order.
	 */
	public float orientationX() {
		return compass.getAzimuth();
	}

	public float orientationY() {
		return compass.getPitch();
	}

	public float orientationZ() {
		return compass.getRoll();
	}

	public String name() {
		return compass.getSensorName();
	}

	public String vendor() {
		return compass.getVendor();
	}
	
	public float maximumRange() {
		return compass.getMaxRange();
	}
	
	public float power() {
		return compass.getPower();
	}
	
	public float resolution() {
		return compass.getResolution();
	}
    
	public int type() {
		return compass.getType();
	}

	public int version() {
		return compass.getVersion();
	}

	/**
	 * start calls activate on the sensor, while stop and onDestroyObject both call compass.stop,
	 * so the sensor can be stopped twice for one object.
	 */
	public void start() {
		compass.activate();
	}
	
	public void stop() {
		compass.stop();
	}
	
	/**
	 * Stops the sensor when the object is destroyed, even if a script never called stop(). The
	 * base cleanup runs first.
	 */
	@Override
	public void onDestroyObject()
	{
		super.onDestroyObject();
		compass.stop();
	}
}
