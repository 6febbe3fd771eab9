/*
 * Decides at startup whether the app may run on this device and exits the process when it may not.
 * A checkDevice result of 0 exits, 1 allows; any other result allows unless the initializer class
 * can be loaded, in which case the ANDROID_ID must equal one of the listed entries.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.provider.Settings;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class LicenseChecker {
	
	private static String initializerClassName = "MOMLUIInitializer";
	
	public static boolean verifyDevice(Context context) {
		
		int result = MOMLContext.checkDevice(context);
		if (result == 0) {
			System.exit(-1);
			return false;
		} else if (result == 1) {
			return true;
		}
		Class initializerClass = null;
		try {
			initializerClass = Class.forName("org.fenmevex.moml.framework.core." + initializerClassName);
		} catch (Exception ex) {
		}
		if (initializerClass == null) {
			return true;
		}
		
		String mAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Android ids of the devices allowed to run
		String[] idArr = {"~", "9774d56d682e549c", "84121a79dc669a08", "d845d8ce2ae92ec7",
				"c3d884c38321c993", "7edb4fc98099eb8e", "d63cf6ae638e1ee7"};
		String deviceid = mAndroidID;
		// The loop compares against all seven entries; a null or empty id skips it and reaches the
		// exit.
		if (MOMLMisc.isNotEmpty(deviceid)) {
			for (int i = 0; i < 7; i++) {
				if (deviceid.equals(idArr[i])) {
					return true;
				}
			}
		}
		System.exit(-1);
		
		return false;
	}
}
