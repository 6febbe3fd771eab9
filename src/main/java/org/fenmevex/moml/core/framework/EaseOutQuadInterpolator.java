package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a quadratic (t^2) easing out:
//decelerating from zero velocity.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseOutQuadInterpolator implements Interpolator {
	/* (non-Javadoc)
	 * @see android.animation.TimeInterpolator#getInterpolation(float)
	 */
	@Override
	public float getInterpolation(float input) {
		// -t(t - 2) equals 2t - t², so it starts at slope 2 and ends at slope 0. For example, 0.5
		// gives 0.75.
		return -input * (input - 2);
	}
}
