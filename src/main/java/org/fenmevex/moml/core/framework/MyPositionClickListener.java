/*
 * Click listener for the map's my-position button that passes the click to the map view's
 * myPositionSerch method.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIMapView;

/**
 * マップ上のマイポジションボタンがクリックされた時に呼び出されるインタフェース定義
 */
public final class MyPositionClickListener implements View.OnClickListener {
	private MOMLUIMapView mapView;
	
	/**
	 * マップ上のマイポジションボタンがクリックされた時に呼び出されるインタフェース定義を構築する
	 * @param mapView マップを表すMOMLUIMapViewクラス
	 */
	public MyPositionClickListener(MOMLUIMapView mapView) {
		this.mapView = mapView;
	}
	
	/**
	 * マイポジションがクリックされた時に呼び出される
	 */
	public void onClick(View v) {
		mapView.myPositionSerch();
	}
}
