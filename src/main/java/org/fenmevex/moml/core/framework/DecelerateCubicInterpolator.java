/*
 * Decelerating cubic: t is shifted to t-1 and (t-1) cubed plus 1 is returned, so 0.5 gives 0.875.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class DecelerateCubicInterpolator implements Interpolator {
	/* (non-Javadoc)
	 * @see android.animation.TimeInterpolator#getInterpolation(float)
	 */
	@Override
	public float getInterpolation(float input) {
		input -= 1.0f;
		return input * input * input + 1;
	}

}
