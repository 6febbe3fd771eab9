package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a quartic (t^4) easing out:
//decelerating from zero velocity.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseOutQuartInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// Shifted to -1..0; the even power needs the negation to rise from 0 to 1.
		t -= 1;
		return -(t * t * t * t - 1);
	}
}
