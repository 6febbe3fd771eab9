/*
 * Elastic ease-out: a sine wave with period 0.3 whose amplitude decays as 2 to the power -10t,
 * oscillating around 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class ElasticOutInterpolator implements Interpolator {
	/* (non-Javadoc)
	 * @see android.animation.TimeInterpolator#getInterpolation(float)
	 */
	@Override
	public float getInterpolation(float input) {
	    // The endpoints are returned exactly, because at 1 the formula only comes close to 1.
	    if (input == 0f || input == 1f)
	        return input;

	    float p = .3f;
	    return (float)(Math.pow(2, -10 * input) * Math.sin((input - p / 4) * Math.PI * 2 / p) + 1);
	}
}
