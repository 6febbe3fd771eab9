/*
 * Reports USB storage connection state to scripts as "device.usb" through a UsbStorageMonitor
 * built from the window and MOML contexts. status returns the monitor's current state string.
 * updateFunction gives the monitor a script callback together with its call context.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.UsbStorageMonitor;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * USB接続情報を提供するオブジェクトです。
 */
public class MOMLUSBDevice extends BaseObject {
	
	/**
	 * クラス名
	 */
	public final static String CLASS_NAME = MOMLUSBDevice.class.getName();
	
	/**
	 * Created in the constructor and used by both script methods.
	 */
	private UsbStorageMonitor usbHandler;
	
    @Override
    public String getDefaultName() {
        return "device.usb";
    }
    
    public static ObjectApiInfo objApiInfo = null;
    public static ObjectApiInfo getObjectApiInfo() {
        if (objApiInfo == null) {
        	objApiInfo = ObjectApiInfo.createObjectApiInfo(
            		"device.usb",
            		"1.1.0.dev",
            		"1.1.0",
            		"",
            		MOMLUSBDevice.class.getSuperclass());
            objApiInfo.registerMethod("status",null,0, "1.1.0.dev", "1.1.0", "");
            // Counted as one script argument, the callback name; the CallContext reaches the Java
            // method separately.
            objApiInfo.registerMethod("updateFunction",null,true,1, "1.1.0.dev", "1.1.0", "");
        }
        return objApiInfo;
    }
    
    public MOMLUSBDevice(MOMLContext momlContext) {
		super(momlContext);
		usbHandler = new UsbStorageMonitor(getWindowContext(), getMomlContext());
	}
	
	/**
     * USBの接続状態を返します。
     * @return USBの接続状態
     */
    public String status() {
		return usbHandler.getState();
    }

    public void updateFunction( final CallContext callContext, final String callbackFunction) {
    	usbHandler.setCallback(callContext, callbackFunction);
	}
    
}
