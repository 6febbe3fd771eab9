/*
 * Lets scripts run the device vibrator through "device.vibrator", whose only registered method
 * takes one argument.
 */
package org.fenmevex.moml.framework.pub.object.device;

import android.content.Context;
import android.os.Vibrator;

import org.fenmevex.moml.core.framework.MOMLObject2;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLVibratorDevice  extends MOMLObject2{
	
	public MOMLVibratorDevice(MOMLContext momlContext) {
		super(momlContext);
	}

	@Override
	public String getName() {
		return "device.vibrator";
	}

	public static ObjectApiInfo objApiInfo = null;
	
	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo == null) {
		
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.vibrator","1.1.0","1.1.0","",MOMLVibratorDevice.class.getSuperclass());
		
	objApiInfo.registerMethod("vibrate",null , 1,"1.1.0","1.1.0","");

		}
		return objApiInfo;
	}

	
	/**
	 * The duration arrives as a string and is parsed to milliseconds. A non-numeric value makes
	 * Integer.parseInt throw NumberFormatException. The Vibrator service is fetched from the
	 * window context on each call.
	 */
	public  void vibrate(String duration) {
		Vibrator v = (Vibrator) this.getWindowContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(Integer.parseInt( duration ));
	}

	
}
