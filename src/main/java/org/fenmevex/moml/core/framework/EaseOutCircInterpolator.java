package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a circular (sqrt(1-t^2)) easing out:
//decelerating from zero velocity.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseOutCircInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// Shifted to -1..0 so the quarter circle runs from 0 to 1; t outside 0..2 gives NaN.
		t -= 1;
		return (float) Math.sqrt(1 - t * t);
	}
}
