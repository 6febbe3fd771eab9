package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a cubic (t^3) easing in:
//accelerating from zero velocity.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseInCubicInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// Example: t=0.5 gives 0.125.
		return t * t * t;
	}
}
