package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for linear easing (0 -> 1 -> 0).
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class TriangleInterpolator2 implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// Rises to 1 at t=0.5 and falls back to 0 at t=1.
		if (t < 0.5) {
			return t * 2;
		} else {
			return (1 - t) * 2;
		}
	}
}
