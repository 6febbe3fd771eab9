/*
 * Image element whose background is drawn as a rounded, optionally filtered shape. updateImage
 * reads roundValue, roundRect, filterType, gradient and defaultImg, then chooses one of three
 * paths: a '#' color becomes a gradient bitmap with rounded corners, an image drawable is rounded
 * and filtered, and with no defaultImg the drawable is used as it is. imageFilter later reuses the
 * stored corner settings and defaultImg to apply another filter to the image path without a full
 * update.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.FilterRenderer;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLUIShapeImage extends MOMLUIImage {

	private FilterRenderer shapeDrawer = null;
	private MOMLContext momlContext = null;

	private String roundValue = "0";
	private String[] roundRect = { "true", "true", "true", "true" };
	private Bitmap shapedBitmap = null;
	private Bitmap stateBitmap = null;
	/**
	 * Stored so imageFilter can tell whether the background came from a color or from an image.
	 */
	private String defaultImg  = null;
	public static ObjectApiInfo	objApiInfo;
	
	public static ObjectApiInfo	getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("SHAPEIMAGE", "1.1.2", "1.1.2", "", MOMLUIShapeImage.class.getSuperclass());
			
			// Exposes imageFilter to scripts with one argument.
			objApiInfo.registerMethod("imageFilter", null, 1, "1.1.2", "1.1.2", "");
		}
		return objApiInfo;
	}
	
	public MOMLUIShapeImage(MOMLContext momlContext,
							MOMLUIFrameLayout inFrameLayout, ElementBuilder elem) {
		super(momlContext, inFrameLayout, elem);
		this.shapeDrawer = new FilterRenderer(getWindowContext());
		this.momlContext = momlContext;
	}

	@Override
	public void updateImage(String name, Drawable dw, String cfgImg) {
		super.preUpdateImage(name, dw);

		if (getAttrValue("roundValue") != null
				&& !getAttrValue("roundValue").isEmpty()) {
			roundValue = getAttrValue("roundValue");
		}

		String filterType = getAttrValue("filterType");

		if (getAttrValue("roundRect") != null) {
			roundRect = splitByDelimiter(getAttrValue("roundRect"), ",");
		}
		
		defaultImg = getAttrValue("defaultImg");
		String gradient = getAttrValue("gradient");

		CallContext ctx = new CallContext(MOMLUIShapeImage.this);
		
		// A color default is drawn at the element's MOML size and then rounded, with no filter.
		if (defaultImg != null && defaultImg.charAt(0) == '#') {
			GradientDrawable defaultGradient = FilterRenderer.createGradientDrawable(
					defaultImg, gradient);
			shapedBitmap = shapeDrawer.drawableToBitmap(defaultGradient,
					(int)getMOMLWidth(ctx), (int)getMOMLHeight(ctx));
			stateBitmap = shapeDrawer.filterBitmap(shapedBitmap,
					roundValue, roundRect, null);
			BitmapDrawable bitDw = new BitmapDrawable(getResources(),
					stateBitmap);
			getImgView().setBackgroundDrawable(bitDw);
		} else if (defaultImg != null && defaultImg.charAt(0) != '#' ) {
			// With an image defaultImg and no drawable yet, the background is left as it is.
			if (defaultDw != null) {
				Drawable imgStateImg = shapeDrawer.filterDrawable(defaultDw,
						roundValue, roundRect, filterType);
				getImgView().setBackgroundDrawable(imgStateImg);
			}
		} else {
			getImgView().setBackgroundDrawable(defaultDw);	
		}
	
		// Sizing runs after the background is set, so auto width and height can be taken from the
		// new image.
		initAutoWidthHeight(getImgView());

		super.postUpdateImage(name, cfgImg);

	}

	private static String[] splitByDelimiter(String target, String delimiter) {
		return target.split(delimiter);
	}

	/**
	 * Builds a pressed/normal selector from two bitmaps.
	 */
	public StateListDrawable bitmapImageChange(Bitmap default_bitmap,
			Bitmap press_bitmap) {

		BitmapDrawable default_img = new BitmapDrawable(default_bitmap);
		BitmapDrawable press_img = new BitmapDrawable(press_bitmap);

		StateListDrawable st_dw = new StateListDrawable();
		// StateListDrawable uses the first matching entry, so the pressed state must be added
		// before the not-pressed state.
		st_dw.addState(new int[] { android.R.attr.state_pressed }, press_img);
		st_dw.addState(new int[] { -android.R.attr.state_pressed }, default_img);
		return st_dw;
	}

	@Override
	public void imageFilter(String filterType) {
		// Applies only to image defaults; the filter type is not stored, so the next updateImage
		// goes back to the filterType attribute.
		if (defaultImg != null && defaultImg.charAt(0) != '#' ) {
			Drawable imgStateImg = shapeDrawer.filterDrawable(defaultDw,
					roundValue, roundRect, filterType);
			getImgView().setBackgroundDrawable(imgStateImg);
		}
	}

}
