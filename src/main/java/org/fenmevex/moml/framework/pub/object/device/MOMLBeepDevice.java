/*
 * Lets scripts play the device notification sound through the object "device.beep". The shared
 * method table, built on first request, registers only playBeep, with no arguments.
 */
package org.fenmevex.moml.framework.pub.object.device;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLBeepDevice extends BaseObject {
	@Override
	public String getDefaultName()
	{
		return "device.beep";
	}
	
	public static ObjectApiInfo objApiInfo = null;
	
	public static ObjectApiInfo getObjectApiInfo()
	{
		if( objApiInfo == null )
		{
			objApiInfo =  ObjectApiInfo.createObjectApiInfo( "device.beep", "1.0.2.dev", "1.0.2", "", MOMLBeepDevice.class.getSuperclass());
			objApiInfo.registerMethod("playBeep", null, 0, "1.0.2.dev", "1.0.2", "");
		}
		return objApiInfo;
	}
	
	public MOMLBeepDevice(MOMLContext context) {
		super(context);
	}

	/**
	 * Plays the notification sound currently set on the device, using the window context. Each
	 * call creates a new Ringtone.
	 */
	public void playBeep() {
		// When no notification sound is set the URI can be null, and getRingtone can return null;
		// the null check below then makes the call do nothing.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(getWindowContext(),RingtoneManager.TYPE_NOTIFICATION);
		Ringtone ringtone = RingtoneManager.getRingtone(getWindowContext(), uri);
		if (ringtone != null) {
			ringtone.play();
		}
	}
}
