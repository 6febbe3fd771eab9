// Stand-in for Google Play Services' maps.model.BitmapDescriptorFactory, which is not served.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		// a copy of its own: the caller may recycle its bitmap once the marker is made
		return new BitmapDescriptor(image.copy(image.getConfig(), false));
	}
}
