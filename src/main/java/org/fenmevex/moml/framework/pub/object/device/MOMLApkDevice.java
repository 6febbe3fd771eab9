/*
 * Exposes installed-app details to scripts as the object "device.apk". A shared method table,
 * built on first request, declares name, date and version, each taking one argument, and every
 * instance answers them through the InstalledAppInfo made from its MOMLContext.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.InstalledAppInfo;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script object "device.apk". Each getter passes its position index unchanged to the
 * InstalledAppInfo that this instance owns.
 */
public class MOMLApkDevice extends BaseObject {
	public static final String CLASS_NAME = MOMLApkDevice.class.getName();

	@Override
	public String getDefaultName() {
		return "device.apk";
	}

	/**
	 * Created once in the constructor and read by all three getters; never reassigned afterwards.
	 */
	private InstalledAppInfo apkInfo; 

	public MOMLApkDevice(MOMLContext context) {
		super(context);
		apkInfo = new InstalledAppInfo(context);
	}
	
	/**
	 * Shared by all instances and filled on the first getObjectApiInfo call; later calls return
	 * that same table.
	 */
	public static ObjectApiInfo objApiInfo = null;
	
	public static ObjectApiInfo getObjectApiInfo()
	{
		if( objApiInfo == null )
		{
			objApiInfo =  ObjectApiInfo.createObjectApiInfo( "device.apk", "1.1.0.dev", "1.1.0", "", MOMLApkDevice.class.getSuperclass());
			// Each method is registered with one argument, matching its single position parameter.
			objApiInfo.registerMethod("name", null, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("date", null, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("version", null, 1, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	public String name(int position) {
		return apkInfo.getAppLabel(position);
	}
	
	public String date(int position) {
		return apkInfo.getAppDate(position);
	}
	
	public String version(int position) {
		return apkInfo.getAppVersion(position);
	}
}
