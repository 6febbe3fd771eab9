/*
 * Copies each new camera center and zoom of a Google Map into the map view, refreshes marker
 * visibility and dispatches a move event to the map's listeners.
 */
package org.fenmevex.moml.core.framework;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.fenmevex.moml.framework.pub.ui.MOMLUIMapView2;

public final class MapCameraListener implements GoogleMap.OnCameraChangeListener {
	private MOMLUIMapView2 mapView;
	
	public MapCameraListener(MOMLUIMapView2 mapView) {
		this.mapView = mapView;
	}
	
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		//センター座標の保存とズームレベルの変更
		LatLng llLatLng = cameraPosition.target;
		MOMLUIMapView2.storeCenterLatitude(mapView, llLatLng.latitude);
		MOMLUIMapView2.storeCenterLongitude(mapView, llLatLng.longitude);
		// The zoom is truncated to an int, so 12.7 is stored as 12.
		MOMLUIMapView2.storeZoomLevel(mapView, (int)cameraPosition.zoom);
		MOMLUIMapView2.refreshMarkerVisibility(mapView);
		// the script's map.addEventListener('move', ...) (see MOMLGpsDevice.address's sample)
		mapView.dispatchEvent("move", null);
	}
}
