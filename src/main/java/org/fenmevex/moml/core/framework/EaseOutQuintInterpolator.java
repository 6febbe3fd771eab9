package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a quintic (t^5) easing out:
//decelerating from zero velocity.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseOutQuintInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// Shifted to -1..0; the odd power keeps the sign, so t=0 gives 0 and t=1 gives 1.
		t -= 1;
		return t * t * t * t * t + 1;
	}
}
