/*
 * Exposes a proximity sensor to scripts as the object "device.proximity", forwarding every
 * reading, setting and callback to one ProximitySensor built in the constructor. getObjectApiInfo
 * builds one description of the callable names, each matching a public method here, and caches it
 * in a static field for the framework to look up.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.MOMLObject2;
import org.fenmevex.moml.core.framework.ProximitySensor;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLProximityDevice extends MOMLObject2 {
	
	
	public static final String CLASS_NAME = MOMLProximityDevice.class.getName();
	private ProximitySensor proximityDelegate;
	
	
	@Override
	public String getName() {
		return "device.proximity";
	}
	
	public static ObjectApiInfo objApiInfo = null;
	
	/**
	 * Builds the ObjectApiInfo only on the first call, registering each exposed name with its
	 * version strings and argument count. Later calls return the cached instance.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo == null) {
			
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.proximity","1.1.0.dev","1.1.0","",MOMLProximityDevice.class.getSuperclass());

		objApiInfo.registerMethod("updateInterval",null , true , 1,"1.1.0.dev","1.1.0","");
	objApiInfo.registerMethod("setUpdateInterval",null , 1,"1.1.0.dev","1.1.0","");
	objApiInfo.registerMethod("distance",null , 0,"1.1.0.dev","1.1.0","");
 	objApiInfo.registerMethod("updateFunction",null , 0,"1.1.0.dev","1.1.0","");
 	objApiInfo.registerMethod("name",null , 0,"1.1.0.dev","1.1.0","");
	
	objApiInfo.registerMethod("vendor",null , 0,"1.1.0.dev","1.1.0","");
	objApiInfo.registerMethod("version",null , 0,"1.1.0.dev","1.1.0","");
	objApiInfo.registerMethod("power",null , 0,"1.1.0.dev","1.1.0","");
	objApiInfo.registerMethod("maximumRange",null , 0,"1.1.0.dev","1.1.0","");
	objApiInfo.registerMethod("resolution",null , 0,"1.1.0.dev","1.1.0","");

		}
		return objApiInfo;
	}

	
	public MOMLProximityDevice(MOMLContext momlContext) {
		
		super(momlContext);
		// The delegate is created once per device object, so the readings, the update interval and
		// the callback below all go through the same instance.
		proximityDelegate = new ProximitySensor(momlContext);
	}
	
	public float distance() {
		return proximityDelegate.getProximity();
	}
	
	public int updateInterval() {
		return proximityDelegate.getSensorDelay();
	}
	
	/**
	 * Writes through to the sensor delay, which updateInterval reads back.
	 */
	public void setUpdateInterval(int val) {
		proximityDelegate.setSensorDelay(val);
	}
	
	/**
	 * Hands the script function name and its CallContext to the delegate, which keeps them.
	 */
	public void updateFunction(CallContext callContext, String name) {
		proximityDelegate.setCallback(callContext, name);
	}
	
	public String name() {
		return proximityDelegate.getName();
		
	}
	
	public String vendor() {
		return proximityDelegate.getVendor();
		
	}
	
	public int version() {
		return proximityDelegate.getVersion();
		
	} 
	
	public float power() {
		return proximityDelegate.getPower();
		
	}
	
	public float maximumRange() {
		return proximityDelegate.getMaximumRange();
		
	}
	
	public float resolution() {
		return proximityDelegate.getResolution();
		
	}
 	
	
}
