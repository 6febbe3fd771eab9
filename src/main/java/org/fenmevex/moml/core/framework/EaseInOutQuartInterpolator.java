package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a quartic (t^4) easing in/out:
//acceleration until halfway, then deceleration.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseInOutQuartInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// Doubled time; at t=0.5 the else branch gives -0.5 * (1 - 2) = 0.5, matching the first
		// half.
		t *= 2;
		if (t < 1) {
			return 0.5f * t * t * t * t;
		} else {
			t -= 2;
			return -0.5f * (t * t * t * t - 2);
		}
	}
}
