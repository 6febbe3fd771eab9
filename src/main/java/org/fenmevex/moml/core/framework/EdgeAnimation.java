/*
 * Animates a view by bending its rectangle into a four-cornered shape: each frame maps the view's
 * corners to offset corners with setPolyToPoly on the transformation matrix. The offsets come from
 * the constructor or, for a known direction, are recomputed in initialize once the view size is
 * known. For type 31 or 33 the shape grows from the plain rectangle to the full offset as time
 * runs from 0 to 1; any other type starts fully offset and returns to the plain rectangle.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class EdgeAnimation extends Animation {
	private int type;
	private String direction;
	private float x0;
	private float y0;
	private float dx1;
	private float dy1;
	private float dx2;
	private float dy2;
	private float dx3;
	private float dy3;
	private int width;
	private int height;

	/**
	 * x0 and y0 place the top-left corner, and each dx, dy pair offsets the top-right,
	 * bottom-right and bottom-left corner in turn.
	 */
	public EdgeAnimation(int type, String str, float x0, float y0, float dx1, float dy1, float dx2, float dy2, float dx3, float dy3) {
		this.type = type;
		this.direction = str;
		this.x0 = x0;
		this.y0 = y0;
		this.dx1 = dx1;
		this.dy1 = dy1;
		this.dx2 = dx2;
		this.dy2 = dy2;
		this.dx3 = dx3;
		this.dy3 = dy3;
	}
	
	@Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.width = width;
        this.height = height;
        // Width and height must be stored before applyDirection, which uses them; the call
        // overwrites x0 and y0 with computed values.
        applyDirection(direction, x0, y0);
	}
	
	/**
	 * Sets all eight values for a known direction and keeps the constructor values for any other
	 * string. For "left" with height 100, x 10 and y 40, dx is (40 - 100) / 2 = -30, so at full
	 * offset the top-left corner moves down 40 and the bottom-left corner up 20.
	 */
	private void applyDirection(String direction, float x, float y) {
        if (direction.equals("left")) {
			float dx = (y - height) / 2;
			x0 = 0;
			y0 = -dx + x;
			dx1 = 0;
			dy1 = 0;
			dx2 = 0;
			dy2 = 0;
			dx3 = 0;
			dy3 = dx + x;
        } else if (direction.equals("right")) {
			float dx = (y - height) / 2;
			x0 = 0;
			y0 = 0;
			dx1 = 0;
			dy1 = -dx + x;
			dx2 = 0;
			dy2 = dx + x;
			dx3 = 0;
			dy3 = 0;
        } else if (direction.equals("top")) {
			float dy = (y - width) / 2;
			x0 = -dy + x;
			y0 = 0;
			dx1 = dy + x;
			dy1 = 0;
			dx2 = 0;
			dy2 = 0;
			dx3 = 0;
			dy3 = 0;
        } else if (direction.equals("bottom")) {
			float dy = (y - width) / 2;
			x0 = 0;
			y0 = 0;
			dx1 = 0;
			dy1 = 0;
			dx2 = dy + x;
			dy2 = 0;
			dx3 = -dy + x;
			dy3 = 0;
        } else if (direction.equals("leftTop")) {
			// The four corner directions move a single corner by (x, y) and leave the other three
			// in place.
			x0 = x;
			y0 = y;
			dx1 = 0;
			dy1 = 0;
			dx2 = 0;
			dy2 = 0;
			dx3 = 0;
			dy3 = 0;
        } else if (direction.equals("rightTop")) {
			x0 = 0;
			y0 = 0;
			dx1 = x;
			dy1 = y;
			dx2 = 0;
			dy2 = 0;
			dx3 = 0;
			dy3 = 0;
        } else if (direction.equals("leftBottom")) {
			x0 = 0;
			y0 = 0;
			dx1 = 0;
			dy1 = 0;
			dx2 = 0;
			dy2 = 0;
			dx3 = x;
			dy3 = y;
        } else if (direction.equals("rightBottom")) {
			x0 = 0;
			y0 = 0;
			dx1 = 0;
			dy1 = 0;
			dx2 = x;
			dy2 = y;
			dx3 = 0;
			dy3 = 0;
		}
	}
	
	@Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        
        if (type == 31 || type == 33) {
			float from[] = new float[] {
		    		0.0f, 0.0f,
		      		width, 0.0f,
		      		width, height,
		      		0.0f, height
			};
			float to[] = new float[] {
					x0 * interpolatedTime, y0 * interpolatedTime,
		      		width + dx1 * interpolatedTime, dy1 * interpolatedTime,
		      		width + dx2 * interpolatedTime, height + dy2 * interpolatedTime,
		      		dx3 * interpolatedTime, height + dy3 * interpolatedTime
			};
	        t.getMatrix().setPolyToPoly(from, 0, to, 0, 4);
        } else {
			float from[] = new float[] {
		    		0.0f, 0.0f,
		      		width, 0.0f,
		      		width, height,
		      		0.0f, height
			};
			float to[] = new float[] {
					x0 * (1-interpolatedTime), y0 * (1-interpolatedTime),
		      		width + dx1 * (1-interpolatedTime), dy1 * (1-interpolatedTime),
		      		width + dx2 * (1-interpolatedTime), height + dy2 * (1-interpolatedTime),
		      		dx3 * (1-interpolatedTime), height + dy3 * (1-interpolatedTime)
			};
	        t.getMatrix().setPolyToPoly(from, 0, to, 0, 4);
        }
    }
}
