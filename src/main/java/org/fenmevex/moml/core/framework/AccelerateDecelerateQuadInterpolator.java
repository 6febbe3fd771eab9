package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class AccelerateDecelerateQuadInterpolator implements Interpolator {
	/* (non-Javadoc)
	 * @see android.animation.TimeInterpolator#getInterpolation(float)
	 */
	@Override
	public float getInterpolation(float input) {
		// Quadratic ease-in on the first half, mirrored ease-out on the second. 0.5 gives 0.5.
		input *= 2.0;
		if (input < 1) {
			return 0.5f * input * input;
		}

		input -= 1;
		return -0.5f * (input * (input - 2) - 1);
	}
}
