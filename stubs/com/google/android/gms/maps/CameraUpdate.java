// Stand-in for Google Play Services' maps.CameraUpdate, which is not served: a change of camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final LatLng target; // null keeps the centre
	private final float zoom; // negative keeps the zoom

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition from) {
		return new CameraPosition(target != null ? target : from.target, zoom >= 0 ? zoom : from.zoom);
	}
}
