/*
 * Eases in and out with two cubic halves that meet at the midpoint, rescaled to half the output
 * each: 0.25 gives 0.0625, 0.75 gives 0.9375.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class AccelerateDecelerateCubicInterpolator implements Interpolator {
	/* (non-Javadoc)
	 * @see android.animation.TimeInterpolator#getInterpolation(float)
	 */
	@Override
	public float getInterpolation(float input) {
    	input *= 2.0;
        if (input < 1) {
        	return 0.5f * input * input * input;
        }

        input -= 2;
        return 0.5f * (input * input * input + 2);
	}
}
