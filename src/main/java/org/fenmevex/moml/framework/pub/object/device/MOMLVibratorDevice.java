/*
 * Lets scripts run the device vibrator as "device.vibrator". vibrate looks up the Vibrator service
 * from the window context on each call and runs it for the requested duration.
 */
package org.fenmevex.moml.framework.pub.object.device;

import android.content.Context;
import android.os.Vibrator;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * バイブ機能へのAPIを提供する<br>
 * <table border="1" width="50%" summary="">
 * <tr><th>method name</th><th>description</th></tr>
 * <tr><td>vibrate()</td><td>バイブを動作させる。</td></tr>
 * </table>
 */
public class MOMLVibratorDevice extends BaseObject {
    public MOMLVibratorDevice(MOMLContext momlContext) {
        super(momlContext);
    }

    @Override
    public String getDefaultName() {
        return "device.vibrator";
    }
    
    public static ObjectApiInfo objApiInfo = null;
    public static ObjectApiInfo getObjectApiInfo() {
        if (objApiInfo == null) {
        	objApiInfo = ObjectApiInfo.createObjectApiInfo(
            		"device.vibrator",
            		"1.1.0",
            		"1.1.0",
            		"",
            		MOMLVibratorDevice.class.getSuperclass());
            // Takes one script argument, the duration, which arrives as a string.
            objApiInfo.registerMethod("vibrate",null,1, "1.1.0", "1.1.0", "");
        }
        return objApiInfo;
    }
    
	/**
	 * バイブを動作させる。
     * @param time バイブ持続時間[ms]
	 */
    public void vibrate(String time) {
    	Vibrator vibrator = (Vibrator)getWindowContext().getSystemService(Context.VIBRATOR_SERVICE);
    	// The string must be a decimal integer of milliseconds, such as "500". Any other text
    	// makes parseInt throw NumberFormatException before the vibrator starts.
    	vibrator.vibrate(Integer.parseInt(time));
    }
    
}
