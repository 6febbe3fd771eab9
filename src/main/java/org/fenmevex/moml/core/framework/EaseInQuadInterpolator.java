package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a quadratic (t^2) easing in:
//accelerating from zero velocity.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseInQuadInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// Example: t=0.5 gives 0.25.
		return t * t;
	}
}
