// Stand-in for the Google Maps v1 add-on class MapController, which is not served: moves and
// zooms its MapView.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	/** Centres the map on point; a null point is ignored. */
	public void animateTo(GeoPoint point) {
		if (point != null) {
			mapView.setCenter(point);
		}
	}

	public boolean zoomIn() {
		int before = mapView.getZoomLevel();
		return mapView.setZoom(before + 1) != before;
	}

	public boolean zoomOut() {
		int before = mapView.getZoomLevel();
		return mapView.setZoom(before - 1) != before;
	}
}
