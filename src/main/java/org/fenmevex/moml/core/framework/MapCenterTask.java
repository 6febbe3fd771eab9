/*
 * Runnable that animates the old-API map to the position reported by its my-location overlay.
 */
package org.fenmevex.moml.core.framework;

import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;

import org.fenmevex.moml.framework.pub.ui.MOMLUIMapView;

/**
 * マップをマイポジションへ移動する処理を行うクラス
 */
public final class MapCenterTask implements Runnable {
	private MOMLUIMapView mapView;
	
	/**
	 * マップをマイポジションへ移動する処理を行うクラスを構築する
	 * @param mapView マップを表すMOMLUIMapViewクラス
	 */
	public MapCenterTask(MOMLUIMapView mapView) {
		this.mapView = mapView;
	}
	
	@Override
	public void run() {
		MapController mapCont = MOMLUIMapView.getMapController(mapView);
		MyLocationOverlay overlay = MOMLUIMapView.getMyLocationOverlay(mapView);
		// The controller and the overlay are both fetched when the task runs, not when it is
		// built.
		mapCont
		   .animateTo(overlay.getMyLocation());
	}
}
