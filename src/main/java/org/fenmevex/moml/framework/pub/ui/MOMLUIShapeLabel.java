/*
 * Paints the image view's background from the defaultImg attribute. A value starting with '#' is
 * turned into a gradient with the gradient attribute, rendered to a bitmap at the element's size
 * and rounded. Any other value rounds the drawable held in defaultDw through the filter renderer.
 * Without defaultImg, defaultDw is used as is. The parent's preUpdateImage and postUpdateImage
 * calls wrap this work.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.FilterRenderer;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLUIShapeLabel extends MOMLUILabel {
	private FilterRenderer shapeDrawer = null;
	private MOMLContext context = null;
	private Bitmap gradient = null;
	private Bitmap returnimg = null;
	
	public MOMLUIShapeLabel(MOMLContext momlContext, MOMLUIFrameLayout parent, ElementBuilder elemBuilder) {
		super(momlContext, parent, elemBuilder);
		
		// defaultImg 값이 지정되어 있으면 기본 배경색을 투명으로 설정한다.
		if (elemBuilder.getAttrValue("defaultImg") != null) {
			getCtrlView().setBackgroundColor(Color.TRANSPARENT);
		}		
		
		shapeDrawer = new FilterRenderer(getWindowContext());		
		context = momlContext;
	}

	@Override
	public void updateImage(String path, Drawable dw, String id) {
		super.preUpdateImage(path, dw);	
		
		String shape = null;
		shape = getAttrValue("filterType");
		// Falls back to "0" when roundValue is absent or empty, so the renderer always receives a
		// value.
		String roundval = "0";
		if (getAttrValue("roundValue") != null && !getAttrValue("roundValue").isEmpty()) {
		    roundval = getAttrValue("roundValue");
		}		
		// By default all four corners are rounded; otherwise the list comes from the attribute,
		// for example "true,false,true,false".
		String[] roundrect = {"true", "true", "true", "true"};
		if (getAttrValue("roundRect") != null) {
		    roundrect = splitString(getAttrValue("roundRect"), ",");
		}		
		String defaultImg = getAttrValue("defaultImg");
        String gradncolorStr = getAttrValue("gradient");

		CallContext callContext = new CallContext(this);
		// A leading '#' marks a color value; the gradient bitmap takes the width and height the
		// element resolves now, so a later resize does not redraw it.
		if (defaultImg != null && defaultImg.charAt(0) == '#') {
		    GradientDrawable gradnDW = shapeDrawer.createGradientDrawable(defaultImg, gradncolorStr);
		    gradient = shapeDrawer.drawableToBitmap(gradnDW, (int) getMOMLWidth(callContext), (int) getMOMLHeight(callContext));
		    returnimg = shapeDrawer.filterBitmap(gradient, roundval, roundrect, null);  
		    BitmapDrawable bmpDW = new BitmapDrawable(getResources(), returnimg);
		    getImgView().setBackgroundDrawable(bmpDW);
		} else if (defaultImg != null && defaultImg.charAt(0) != '#') {
			// When defaultDw is null, the background is left as it was.
			if(null != defaultDw) {
				Drawable filteredDW = shapeDrawer.filterDrawable(defaultDw, roundval, roundrect, shape);
				getImgView().setBackgroundDrawable(filteredDW);
			}
		} else {
            getImgView().setBackgroundDrawable(defaultDw);
		}		

		super.postUpdateImage(path, id);
		
	}
		
	/**
	 * String.split takes a regular expression, and "," matches itself literally.
	 */
	private static String[] splitString(String source, String value) {
		return source.split(value);
	}

}
