package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a quadratic (t^2) easing out:
//decelerating from zero velocity.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseOutQuadInterpolator2 implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// This is 2t - t², so t=0.5 already gives 0.75.
		return -t * (t - 2);
	}
}
