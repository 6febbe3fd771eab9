// Stand-in for Google Play Services' maps.model.LatLngBounds, which is not served: a rectangle
// of latitude and longitude.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		if (point == null) return false;
		if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) return false;
		if (southwest.longitude <= northeast.longitude) {
			return point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
		}
		// the rectangle crosses the 180th meridian
		return point.longitude >= southwest.longitude || point.longitude <= northeast.longitude;
	}
}
