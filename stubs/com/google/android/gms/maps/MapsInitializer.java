// Stand-in for Google Play Services' maps.MapsInitializer, which is not served: nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
	public static int initialize(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
