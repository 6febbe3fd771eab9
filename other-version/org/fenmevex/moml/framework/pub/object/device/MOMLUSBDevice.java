/*
 * Exposes USB status to scripts as "device.usb". Both the status query and callback registration
 * go to a USBDelegate created with the window context and the MOML context. getObjectApiInfo
 * caches one description that registers these two callable names.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.MOMLObject2;
import org.fenmevex.moml.core.framework.USBDelegate;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLUSBDevice extends MOMLObject2 {

	public static final String CLASS_NAME = MOMLUSBDevice.class.getName();
	
	private USBDelegate usbDelegate;
	
	@Override
	public String getName() {
		return "device.usb";
	}
	
	public static ObjectApiInfo objApiInfo = null;
	
	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo == null) {
			
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.usb","1.1.0.dev","1.1.0","",MOMLUSBDevice.class.getSuperclass());
		
			objApiInfo.registerMethod("status",null , 0,"1.1.0.dev","1.1.0","");
			objApiInfo.registerMethod("updateFunction",null , true , 1,"1.1.0.dev","1.1.0","");
			
		}
		return objApiInfo;
	}

	
	public MOMLUSBDevice(MOMLContext momlContext) {
		
		super(momlContext);
		// Both contexts come from the superclass, which is why they are read only after super has
		// run.
		usbDelegate = new USBDelegate(this.getWindowContext(), this.getMomlContext() );
	}

	public String status() {
		return usbDelegate.getStatus();
	}
	
	/**
	 * Passes the script function name and its CallContext to the delegate.
	 */
	public void updateFunction(CallContext callContext, String func) {
		usbDelegate.setCallback(callContext,func);
	}


}
