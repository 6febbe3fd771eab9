package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for an exponential (2^t) easing in/out:
//acceleration until halfway, then deceleration.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseInOutExpoInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// t is doubled inside the condition, so both branches see 0..2. At t=0.5 the else branch
		// gives 0.5.
		if ((t *= 2) < 1) {
			return 0.5f * (float) Math.pow(2, (10 * (t - 1)));
		} else {
			return 0.5f * (-((float) Math.pow(2, (-10 * (t - 1)))) + 2);
		}
	}
}
