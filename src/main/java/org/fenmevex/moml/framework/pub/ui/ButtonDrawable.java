/*
 * Wraps another Drawable and forwards drawing, opacity, alpha, bounds and intrinsic size to it, so
 * the wrapped image can be used wherever a Drawable is expected.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ButtonDrawable extends Drawable {
	private Drawable drawable;
	
	public ButtonDrawable(Drawable d) {
		this.drawable = d;		
	}

	@Override
	public void draw(Canvas canvas) {
		this.drawable.draw(canvas);
	}

	@Override
	public int getOpacity() {
		return this.drawable.getOpacity();
	}

	@Override
	public void setAlpha(int alpha) {
		this.drawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}
	
	/**
	 * Bounds are stored on both the wrapper and the wrapped drawable, so getBounds on this object
	 * matches the area where the wrapped drawable actually draws.
	 */
	@Override
	public void setBounds(Rect bounds) {
		super.setBounds(bounds);
		this.drawable.setBounds(bounds);
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		this.drawable.setBounds(left, top, right, bottom);
	}
	
    @Override
    public int getIntrinsicWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.drawable.getIntrinsicHeight();
    }	
}
