/*
 * Button whose background is a rounded, optionally filtered shape, built from a color gradient or
 * an image for both normal and pressed states. Each updateImage call reads the roundValue,
 * roundRect, filter and gradient attributes, draws both states as bitmaps at the element's MOML
 * size, and sets a pressed-state selector as the image view's background. When an image default
 * has no pressedImg, a darkened copy is used as the pressed drawable. The base class
 * preUpdateImage/postUpdateImage calls bracket this work.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import org.fenmevex.moml.core.framework.DrawableWrapper;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.FilterRenderer;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIShapeButton extends MOMLUIButton {

	private FilterRenderer shapeDrawer = null;
	private MOMLContext momlContext = null;

	/**
	 * Corner radius as a string; keeps its last value when a later update has an empty roundValue.
	 */
	private String roundValue = "0";
	/**
	 * One flag per corner, all rounded by default; roundRect "true,false,true,false" yields four
	 * entries in the same order.
	 */
	private String[] roundRect = { "true", "true", "true", "true" };
	private Bitmap defaultBitmap = null;
	private Bitmap defaultStateBitmap = null;
	private Bitmap pressedBitmap = null;
	private Bitmap pressedStateBitmap = null;

	public MOMLUIShapeButton(MOMLContext momlContext,
			MOMLUIFrameLayout inFrameLayout, ElementBuilder elem) {
		super(momlContext, inFrameLayout, elem);

		if (elem.getAttrValue("defaultImg") != null) {
			View	ctrlView = getCtrlView();
			
			// Makes the control view transparent so that only the drawn shape shows.
			ctrlView.setBackgroundColor(Color.TRANSPARENT);
		}
		this.shapeDrawer = new FilterRenderer(getWindowContext());
		this.momlContext = momlContext;
	}

	@Override
	protected final void onInitialUpdate() {
		super.onInitialUpdate();
	}
	
	@Override
	public void updateImage(String name, Drawable dw, String btnImg) {
		// Must run first: it sets the defaultDw and pressedDw that the shape drawing below depends
		// on.
		super.preUpdateImage(name, dw);
		
		if (name.equals("defaultImg")) {
			String pressedImg	= MOMLUIShapeButton.this.getAttrValue("pressedImg");
			if (!MOMLMisc.isNotEmpty(pressedImg)) {
				if (dw instanceof BitmapDrawable) {
					Resources	resources = getResources();
					BitmapDrawable	baseDrawable = (BitmapDrawable)dw;
					BitmapDrawable	newDrawable = new BitmapDrawable(resources, baseDrawable.getBitmap());
					// LightingColorFilter gives each channel c × 0xCC / 0xFF + 1, so 255 becomes
					// 205, a uniform darkening of about 20%. A new BitmapDrawable is used so the
					// filter does not affect the default drawable.
					newDrawable.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0x00000001));
					
					pressedDw = new DrawableWrapper(newDrawable);
				}
			}
		}

		if (getAttrValue("roundValue") != null
				&& !getAttrValue("roundValue").isEmpty()) {
			roundValue = getAttrValue("roundValue");
		}

		String getFilterType = getAttrValue("defaultFilterType");
		String getPressedFilterType = getAttrValue("pressedFilterType");
		String gradient = getAttrValue("gradient");

		if (getAttrValue("roundRect") != null) {
			roundRect = splitByDelimiter(getAttrValue("roundRect"), ",");
		}

		String defaultImg = getAttrValue("defaultImg");
		String pressedImg = getAttrValue("pressedImg");

		StateListDrawable pressedSelector = null;

		CallContext	ctx = new CallContext(MOMLUIShapeButton.this);
		
		// A selector is built only when both state drawables exist; otherwise the current
		// background stays.
		if (defaultDw != null && pressedDw != null) {

			// A leading '#' marks a color: it is drawn as a gradient at the element size, with no
			// filter, before the corners are rounded.
			if (defaultImg != null && defaultImg.charAt(0) == '#') {

				if ((pressedImg == null) || pressedImg.isEmpty()  ) {
					// Without pressedImg, the pressed state reuses the default color, so a color
					// button looks the same when pressed.
					pressedImg = defaultImg;
				}

				GradientDrawable defaultGradient = FilterRenderer.createGradientDrawable(defaultImg, gradient);
				defaultBitmap = shapeDrawer.drawableToBitmap(defaultGradient, (int)getMOMLWidth(ctx), (int)getMOMLHeight(ctx));
				defaultStateBitmap = shapeDrawer.filterBitmap(defaultBitmap, roundValue, roundRect, null);

				if (pressedImg.charAt(0) == '#') {
					GradientDrawable pressedGradient = FilterRenderer.createGradientDrawable(pressedImg, gradient);
					pressedBitmap = shapeDrawer.drawableToBitmap(pressedGradient, (int)getMOMLWidth(ctx), (int)getMOMLHeight(ctx));
					pressedStateBitmap = shapeDrawer.filterBitmap(pressedBitmap, roundValue, roundRect, null);
				} else {
					// An image pressed state uses pressedFilterType, while color states always
					// pass null.
					pressedBitmap = shapeDrawer.drawableToBitmap(pressedDw, (int)getMOMLWidth(ctx), (int)getMOMLHeight(ctx));
					pressedStateBitmap = shapeDrawer.filterBitmap(pressedBitmap, roundValue, roundRect, getPressedFilterType);
				}
				pressedSelector = shapeDrawer.createPressedSelector(defaultStateBitmap, pressedStateBitmap);

			} else {

				defaultBitmap = shapeDrawer.drawableToBitmap(defaultDw, (int)getMOMLWidth(ctx), (int)getMOMLHeight(ctx));
				// Image default: the drawable is drawn at the element size and filtered with
				// defaultFilterType.
				defaultStateBitmap = shapeDrawer.filterBitmap(defaultBitmap, roundValue, roundRect, getFilterType);
				if (pressedImg != null && !pressedImg.isEmpty() && pressedImg.charAt(0) == '#') {
					GradientDrawable pressedGradient = FilterRenderer.createGradientDrawable(pressedImg, gradient);
					pressedBitmap = shapeDrawer.drawableToBitmap(pressedGradient, (int)getMOMLWidth(ctx), (int)getMOMLHeight(ctx));
					pressedStateBitmap = shapeDrawer.filterBitmap(pressedBitmap, roundValue, roundRect, null);
				} else {
					pressedBitmap = shapeDrawer.drawableToBitmap(pressedDw, (int)getMOMLWidth(ctx), (int)getMOMLHeight(ctx));
					pressedStateBitmap = shapeDrawer.filterBitmap(pressedBitmap, roundValue, roundRect, getPressedFilterType);
				}
				pressedSelector = shapeDrawer.createPressedSelector(defaultStateBitmap, pressedStateBitmap);
			}
		}

		if (pressedSelector != null) {
			getImgView().setBackgroundDrawable(pressedSelector);
		}

		// Lets the base class finish its work after the background is replaced.
		super.postUpdateImage(name, btnImg);
	}

	private static String[] splitByDelimiter(String target, String delimiter) {
		return target.split(delimiter);
	}

	@Override
	public void setOnClickListener(OnClickListener callBack) {
		// Clicks go to the control view, which is the view whose background was made transparent.
		getCtrlView().setOnClickListener(callBack);
	}

}
