package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for an exponential (2^t) easing out:
//decelerating from zero velocity.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseOutExpoInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// At t=1 this gives 1 - 1/1024, just short of 1; at t=0 it is exactly 0.
		return -((float)Math.pow(2, (-10 * t))) + 1;
	}
}
