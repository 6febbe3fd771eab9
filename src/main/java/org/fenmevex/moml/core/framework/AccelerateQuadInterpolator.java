/*
 * Maps progress t to t squared, accelerating from rest; 0.5 gives 0.25, and 1 stays 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class AccelerateQuadInterpolator implements Interpolator {
	/* (non-Javadoc)
	 * @see android.animation.TimeInterpolator#getInterpolation(float)
	 */
	@Override
	public float getInterpolation(float input) {
		return input * input;
	}
}
