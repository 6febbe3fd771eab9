/*
 * Turns a click on a marker's info window into an onAnnTouched event, with the same key/value list
 * layout as AnnotationDialogListener.
 */
package org.fenmevex.moml.core.framework;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.ui.MOMLUIMapView2;

public final class MapInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
	private MOMLUIMapView2 mapView;
	
	public MapInfoWindowClickListener(MOMLUIMapView2 mapView) {
		this.mapView = mapView;
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
			//マーカークリック時処理
			ArrayList list = new ArrayList();
			list.add("index");
			// The index value is always the string 0 here, whichever marker was clicked.
			list.add("0");
			list.add("title");
			list.add(marker.getTitle());
			mapView.dispatchEvent("onAnnTouched", list);
	}
}
