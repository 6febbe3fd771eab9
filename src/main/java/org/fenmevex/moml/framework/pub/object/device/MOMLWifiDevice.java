/*
 * Exposes Wi-Fi information to scripts under the object name "device.wifi" by forwarding each call
 * to a WifiDelegate built from this object's MOMLContext. The static getObjectApiInfo builds the
 * table of method names the framework may call, and each registered name matches a public method
 * below. saveFuncName passes a callback name to the delegate, findApList asks the delegate to
 * scan, and apList and apCount read the delegate's scan results.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.WifiDelegate;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

@Deprecated
public class MOMLWifiDevice extends BaseObject {
	public static final String CLASS_NAME = MOMLWifiDevice.class.getName();
	@Override
	public String getDefaultName() {
		return "device.wifi";
	}
	/**
	 * Set once in the constructor and never replaced, so every accessor below reads through the
	 * same delegate bound to this object's context.
	 */
	private WifiDelegate wifiDelegate = null;
	public MOMLWifiDevice(MOMLContext context) {
		super(context);
		wifiDelegate = new WifiDelegate(context);
	}
	
	public static ObjectApiInfo objApiInfo;
	/**
	 * Fills the static objApiInfo on the first call and returns that same instance on every later
	 * call, so the registration runs once per class load.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo == null) {
			// The info is created against the superclass (BaseObject), not against this class.
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.wifi", "1.1.0", "1.1.0", "1.1.0", MOMLWifiDevice.class.getSuperclass()); 
			// Only saveFuncName is registered with the extra boolean and 1 where the others pass
			// 0, and it is the only method here taking a script-supplied argument.
			objApiInfo.registerMethod("saveFuncName", null, true, 1, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("networkEnabled", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("ipAddress", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("macAddress", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("SSID", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("BSSID", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("linkSpeed", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("apList", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("apCount", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("findApList", null, 0, "1.1.0", "1.1.0", "");
			
		}
		return objApiInfo;
	}

	/**
	 * Nothing is kept in this object; the calling context and function name go straight to the
	 * delegate's setCallback.
	 */
	public void saveFuncName(CallContext context, String funcName) {
		wifiDelegate.setCallback(context, funcName);
	}
	
	public String networkEnabled() {
		return wifiDelegate.getWifiState();
	}
	
	public String ipAddress() {
		return wifiDelegate.getIpAddress();
	}
	
	public String macAddress() {
		return wifiDelegate.getMacAddress();
	}
	
	public String SSID() {
		return wifiDelegate.getSsid();
	}
	
	public String BSSID() {
		return wifiDelegate.getBssid();
	}
	
	public String linkSpeed() {
		return wifiDelegate.getLinkSpeed();
	}
	
	public int apCount() {
		return wifiDelegate.getScanResultCount();
	}
	
	/**
	 * Returns nothing itself; results are read afterwards through apList and apCount.
	 */
	public void findApList() {
		wifiDelegate.scan();
	}
	
	public String apList() {
		return wifiDelegate.getScanResults();
	}
	
	
}
