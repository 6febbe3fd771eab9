/*
 * Drawable that forwards drawing, opacity, alpha and setBounds(Rect) to a wrapped drawable.
 * setBounds(int, int, int, int) is not overridden, so that form sets only the wrapper's own
 * bounds.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class DrawableWrapper extends Drawable {
	public DrawableWrapper(Drawable drawable) {
		super();
		
		lc_drawable = drawable;
	}

	@Override public final void draw(Canvas canvas) {
		lc_drawable.draw(canvas);
	}
	
	@Override public final int getOpacity() {
		return lc_drawable.getOpacity();
	}
	
	@Override public final void setAlpha(int alpha) {
		lc_drawable.setAlpha(alpha);
	}
	
	/**
	 * Empty, so color filters set on the wrapper never reach the wrapped drawable.
	 */
	@Override public final void setColorFilter(ColorFilter cf) {
	}
	
	@Override public final void setBounds(Rect bounds) {
		lc_drawable.setBounds(bounds);
	}
	
	
	private Drawable lc_drawable;
}
