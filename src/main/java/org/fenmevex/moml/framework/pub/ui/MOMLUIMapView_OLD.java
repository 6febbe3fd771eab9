/*
 * A map element built on the legacy MapView. The constructor that takes a parent creates a
 * clickable, non-satellite map with built-in zoom controls at zoom 15 and adds it as a child. The
 * other constructor only applies the scroll attribute and creates no map.
 */
package org.fenmevex.moml.framework.pub.ui;

import com.google.android.maps.MapView;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLUIMapView_OLD extends MOMLUIElement {	
	private MapView		mapView	 = null; 		// 지도뷰

	public MOMLUIMapView_OLD(MOMLContext momlContext, ElementBuilder uiElement) {
		// This constructor passes no parent.
		super(momlContext, null, uiElement);
		if(uiElement != null) {
			setScrollView(uiElement.getAttrValue("scroll"));
		}
	}
	
	public MOMLUIMapView_OLD(MOMLContext momlContext, MOMLUIFrameLayout parent,
			ElementBuilder uiElement) {
		super(momlContext, parent, uiElement);
		if(uiElement != null)
		{
			this.uiElement = uiElement;
			
			// 화면에 보여질 지도를 작성
			mapView = new MapView(getWindowContext(), "YOUR_MAPS_API_KEY");
			mapView.setBuiltInZoomControls(true); // 내장된 줌 컨트롤을 사용하는 것으로 결정
			mapView.setSatellite(false); // 인공위성뷰말고 기본뷰로 출력되도록 지정
			mapView.setClickable(true); // 화면에 나타난 지도를 클릭해서 사용할 수 있도록 허용
            mapView.getController().setZoom(15);
			this.addView(mapView);
		}
	}	


	/**
	 * Only delegates to the superclass layout.
	 */
	@Override
	protected void onLayout(boolean b,int l, int t, int r, int bt) {
		super.onLayout(b,l, t, r, bt);
	}





	/**
	 * Returns null for every attribute, so this element defines no defaults of its own.
	 */
	@Override
	protected final String getDefaultAttrValue(String attrName) {
		return null;
	}
}
