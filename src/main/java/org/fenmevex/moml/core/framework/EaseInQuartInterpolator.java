package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a quartic (t^4) easing in:
//accelerating from zero velocity.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseInQuartInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// Example: t=0.5 gives 0.0625, so most of the motion comes late.
		return t * t * t * t;
	}
}
