// Stand-in for Google Play Services' GooglePlayServicesUtil, which is not served. The stand-ins
// under com.google.android.gms are always present, so it always answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
