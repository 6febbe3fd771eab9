package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for an exponential (2^t) easing in:
//accelerating from zero velocity.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseInExpoInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// At t=0 this gives 1/1024 rather than 0; at t=1 it is exactly 1.
		return (float) Math.pow(2, (10 * (t - 1)));
	}
}
