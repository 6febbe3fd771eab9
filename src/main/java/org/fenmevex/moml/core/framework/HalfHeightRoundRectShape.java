/*
 * A rounded-rectangle shape with no inner cutout that lays itself out at half the height it is
 * given.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.shapes.RoundRectShape;

public final class HalfHeightRoundRectShape extends RoundRectShape {

	public HalfHeightRoundRectShape(float[] radii) {
		super(radii, null, null);
	}
	
	@Override
	protected final void onResize(float w, float h) {
		super.onResize(w, h / 2);
	}
}
