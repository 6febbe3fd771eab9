/*
 * Handles zoom-button presses on the old-API map, capping zoom-in at level 20 for the normal map
 * and 16 for satellite view.
 */
package org.fenmevex.moml.core.framework;

import android.widget.ZoomButtonsController;

import org.fenmevex.moml.framework.pub.ui.MOMLUIMapView;

/**
 * マップ上でズームされた時に呼び出されるインタフェース定義
 */
public final class MapZoomListener implements ZoomButtonsController.OnZoomListener {
	private MOMLUIMapView mapView;
	
	/**
	 * マップ上でズームされた時に呼び出されるインタフェース定義を構築する
	 * @param mapView マップを表すMOMLUIMapViewクラス
	 */
	public MapZoomListener(MOMLUIMapView mapView) {
		this.mapView = mapView;
	}
	
	/**
	 * ズームされた時に呼び出される
	 * @param zoomIn ズームインか、ズームアウト状態か
	 */
	public void onZoom(boolean zoomIn) {
	//Zoomボタンを押した場合の制御 
		if (zoomIn) {
	//Zoomを拡大するが、Zoomの範囲を超えた場合の制御 
			if (!MOMLUIMapView.isSatellite(this.mapView)) {
				// At or past the cap the level is set to the cap instead of zooming, so 20 stays
				// 20 and 22 drops to 20, while 19 zooms in to 20.
				if (MOMLUIMapView.getMapView(this.mapView).getZoomLevel() >= 20) {
					MOMLUIMapView.getMapController(this.mapView).setZoom(20);
				} else {
					MOMLUIMapView.getMapController(this.mapView).zoomIn();
				}
			} else {
	
				if (MOMLUIMapView.getMapView(this.mapView).getZoomLevel() >= 16) {
					MOMLUIMapView.getMapController(this.mapView).setZoom(16);
				} else {
					MOMLUIMapView.getMapController(this.mapView).zoomIn();
				}
			}
		} else {
	// Zoomを縮小するが、Zoomの範囲を超えた場合の制御 
			MOMLUIMapView.getMapController(this.mapView).zoomOut();
		}
	}

	/**
	 * Visibility changes need no handling.
	 */
	public void onVisibilityChanged(boolean visible) {}
}
