/*
 * Exposes battery state to scripts as "device.battery" and delegates each getter to a BatteryInfo
 * created from the context in the constructor. getObjectApiInfo builds and caches a static
 * registry of the ten callable methods. updateFunction hands a script callback to that
 * BatteryInfo, and onDestroyObject stops it.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BatteryInfo;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLBatteryDevice extends BaseObject {
	public static final String CLASS_NAME = MOMLBatteryDevice.class.getName();

	@Override
	public String getDefaultName() {
		return "device.battery";
	}

	private BatteryInfo batteryInfo; 
	
	public MOMLBatteryDevice(MOMLContext context) {
		super(context);
		batteryInfo= new BatteryInfo(context);
	}
	
	public static ObjectApiInfo objApiInfo = null;
	
	public static ObjectApiInfo getObjectApiInfo()
	{
		if( objApiInfo == null )
		{
			objApiInfo =  ObjectApiInfo.createObjectApiInfo( "device.battery", "1.1.0.dev", "1.0.2", "", MOMLBatteryDevice.class.getSuperclass());
			objApiInfo.registerMethod("health", null, 0, "1.0.2.dev", "1.0.2", "");
			objApiInfo.registerMethod("level", null, 0, "1.0.2.dev", "1.0.2", "");
			objApiInfo.registerMethod("plugged", null, 0, "1.0.2.dev", "1.0.2", "");
			objApiInfo.registerMethod("present", null, 0, "1.0.2.dev", "1.0.2", "");
			// This is the only entry with a non-empty last string, and the Java method it names is
			// marked @Deprecated.
			objApiInfo.registerMethod("maximumLevel", null, 0, "1.0.2.dev", "1.0.2", "1.1.0");
			objApiInfo.registerMethod("status", null, 0, "1.0.2.dev", "1.0.2", "");
			objApiInfo.registerMethod("technology", null, 0, "1.0.2.dev", "1.0.2", "");
			objApiInfo.registerMethod("temperature", null, 0, "1.0.2.dev", "1.0.2", "");
			objApiInfo.registerMethod("voltage", null, 0, "1.0.2.dev", "1.0.2", "");
			// Uses the registerMethod overload with the extra true and count 1. The Java method
			// takes a CallContext ahead of its one string argument.
			objApiInfo.registerMethod("updateFunction", null, true, 1, "1.0.2.dev", "1.0.2", "");
		}
		return objApiInfo;
	}
	
	public String health() {
		return batteryInfo.getHealth();
	}
	
	// level as a percentage of the maximum level
	public int level() {
		// Multiplying before dividing keeps the integer result meaningful. Example: a level of 45
		// on a scale of 50 gives 4500 / 50 = 90, whereas 45 / 50 would truncate to 0.
		return (batteryInfo.getLevel() * 100 / batteryInfo.getScale());
	}
	
	public String plugged() {
		return batteryInfo.getPlugged();
	}
	
	public String present() {
		return batteryInfo.isPresent();
	}
	
	@Deprecated
	public int maximumLevel() {
		return batteryInfo.getScale();
	}
	
	public String status() {
		return batteryInfo.getStatus();
	}
	
	public String technology() {
		return batteryInfo.getTechnology();
	}
	
	public int temperature() {
		return batteryInfo.getTemperature();
	}
	
	public int voltage() {
		return batteryInfo.getVoltage();
	}
	public void updateFunction(CallContext callContext, String functionName) 
	{	
		// The call context and function name are stored in the same BatteryInfo that
		// onDestroyObject later stops.
		batteryInfo.setCallback(callContext, functionName);	
	}

	/**
	 * Releases the battery receiver when the object is destroyed. The base cleanup runs first.
	 */
	@Override
	public void onDestroyObject()
	{
		super.onDestroyObject();
		batteryInfo.stop();
	}
}
