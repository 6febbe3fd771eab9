// Stand-in for Google Play Services' maps.Projection, which is not served. Plain linear projection:
// 256 px span 360 degrees at zoom 0, doubling with each zoom level.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	static double pixelsPerDegree(float zoom) {
		return 256.0 * Math.pow(2, zoom) / 360.0;
	}

	/**
	 * Package-private and gives a PointF; Google's Projection offers toScreenLocation, which gives
	 * a Point.
	 */
	PointF toScreen(LatLng p) {
		double s = pixelsPerDegree(camera.zoom);
		return new PointF((float) (width / 2.0 + (p.longitude - camera.target.longitude) * s),
				(float) (height / 2.0 - (p.latitude - camera.target.latitude) * s));
	}

	public VisibleRegion getVisibleRegion() {
		double s = pixelsPerDegree(camera.zoom);
		double dLat = height / 2.0 / s;
		double dLon = Math.min(180.0, width / 2.0 / s);
		LatLng c = camera.target;
		double west = c.longitude - dLon;
		double east = c.longitude + dLon;
		if (west < -180) west += 360;
		if (east > 180) east -= 360;
		return new VisibleRegion(new LatLngBounds(new LatLng(c.latitude - dLat, west), new LatLng(c.latitude + dLat, east)));
	}
}
