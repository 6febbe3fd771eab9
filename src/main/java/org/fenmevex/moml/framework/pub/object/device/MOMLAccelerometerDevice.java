/*
 * Gives scripts an accelerometer object whose public methods each forward one call to a single
 * AccelerometerReader. getObjectApiInfo builds a static method table once and shares it across all
 * instances; the names registered there match the public methods below. The reader is created in
 * the constructor, so every method relies on a completed construction.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.AccelerometerReader;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script object "device.accelerometor". Every reading and control call is forwarded to the
 * AccelerometerReader that this instance creates in its constructor.
 */
public class MOMLAccelerometerDevice extends BaseObject
{
	public static final String CLASS_NAME = MOMLAccelerometerDevice.class.getName();
	
	private AccelerometerReader	accelerometer;
    
	@Override
	public String getDefaultName()
	{
		return "device.accelerometor";
	}

	public MOMLAccelerometerDevice(MOMLContext context)
	{
		super(context);
		getMomlContext().getId();
		// The reader receives both the context and this object; the rest of this class only reads
		// from it or forwards controls to it.
		accelerometer = new AccelerometerReader(context, this);
	}
	
	/**
	 * Static and lazily filled: it stays null until the first getObjectApiInfo call, and later
	 * calls return the same table.
	 */
	public static ObjectApiInfo objApiInfo = null;
	
	public static ObjectApiInfo getObjectApiInfo()
	{
		if( objApiInfo == null )
		{			
			// The declared API is tied to the superclass (BaseObject) and given the version string
			// "1.1.0" twice plus an empty string.
			objApiInfo =  ObjectApiInfo.createObjectApiInfo( "device.accelerometor", "1.1.0", "1.1.0", "", MOMLAccelerometerDevice.class.getSuperclass());
			// updateFunction is registered with the extra true flag; the other methods are not.
			objApiInfo.registerMethod("updateInterval", null, 0, "1.1.0", "1.1.0", "");
			// The count argument matches the script-visible argument count of each method: 1 for
			// setUpdateInterval and updateFunction, 0 for the rest. For updateFunction, that count
			// leaves out its CallContext parameter.
			objApiInfo.registerMethod("setUpdateInterval", null, 1, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("x", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("y", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("z", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("speed", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("updateFunction", null, true, 1, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("name", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("vendor", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("version", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("power", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("maximumRange", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("resolution", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("start", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("stop", null, 0, "1.1.0", "1.1.0", "");
		}
		return objApiInfo;
	}

    public float x() {
    	return accelerometer.getAccelX();
    }
    
    public float y() {
    	return accelerometer.getAccelY();
    }
    
    public float z() {
    	return accelerometer.getAccelZ();
    }

    public float speed() {
    	// The reader gives a double here, unlike the float axis values.
    	double result;
    	result = accelerometer.getSpeed();
    	// A NaN or infinite reading is reported as 0, so scripts get a finite number. Otherwise
    	// the checked reading is returned as a float.
    	if(Double.isNaN(result) || Double.isInfinite(result))
    		return 0;
    	else
    		return (float) result;
    }
    
	/**
	 * Returns the reader's sample rate unchanged, so it uses whatever unit setUpdateInterval
	 * passes to the reader.
	 */
	public int updateInterval()
	{
		return accelerometer.getSampleRate();
	}
	
	public void setUpdateInterval(int interval)
	{
		accelerometer.setSampleRate(interval);
	}
    	
	/**
	 * The caller's CallContext is stored with the function name, so the name can be resolved from
	 * the scope of the script that registered it.
	 */
	public void updateFunction(CallContext callContext, String functionName)
	{
		accelerometer.setCallback(callContext, functionName);
	}
	
    public String name()
    {
    	return accelerometer.getSensorName();
    }
    
    public String vendor()
    {
    	return accelerometer.getVendor();
    }

    public int version()
    {
    	return accelerometer.getVersion();
    }

    public float power()
    {
    	return accelerometer.getPower();
    }
    
    public float maximumRange()
    {
    	return accelerometer.getMaximumRange();
    }
    
    public float resolution()
    {
    	return accelerometer.getResolution();
    }
    
    
    public void start()
    {
    	accelerometer.start();
    }
    
    public void stop()
    {
    	accelerometer.stop();
    }
}
