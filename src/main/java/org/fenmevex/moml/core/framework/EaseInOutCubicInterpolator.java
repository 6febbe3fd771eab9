package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a cubic (t^3) easing in/out:
//acceleration until halfway, then deceleration.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseInOutCubicInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// Doubling the time makes each half span 0..2; at t=0.5 both branches give 0.5.
		t *= 2;
		if (t < 1) {
			return 0.5f * t * t * t;
		} else {
			// Shifted to -1..0 so the cube decelerates into 1.
			t -= 2;
			return 0.5f * (t * t * t + 2);
		}
	}
}
