// Stand-in for the Google Maps v1 add-on class Overlay, which is not served: something a MapView
// draws over the map and offers taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Offered a tap at view pixel (x, y); true if taken. */
	boolean handleTap(int x, int y, MapView mapView) {
		return false;
	}
}
