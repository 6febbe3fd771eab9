package org.fenmevex.moml.core.framework;

import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;

import org.fenmevex.moml.framework.pub.ui.MOMLUIMapView;

/**
 * マップをマイポジションへ移動する処理を行うクラス
 */
public final class MapCenterTask2 implements Runnable {
	private MOMLUIMapView mapView;
	
	/**
	 * マップをマイポジションへ移動する処理を行うクラスを構築する
	 * @param mapView マップを表すMOMLUIMapViewクラス
	 */
	public MapCenterTask2(MOMLUIMapView mapView) {
		this.mapView = mapView;
	}
	
	@Override
	public void run() {
		MapController mapCont = MOMLUIMapView.getMapController(mapView);
		MyLocationOverlay overlay = MOMLUIMapView.getMyLocationOverlay(mapView);
		// Identical to MapCenterTask. It animates to the overlay's location, which getMyLocation
		// reports as null until a first fix.
		mapCont
		   .animateTo(overlay.getMyLocation());
	}
}
