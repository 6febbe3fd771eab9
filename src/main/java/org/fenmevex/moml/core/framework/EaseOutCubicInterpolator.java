package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a cubic (t^3) easing out:
//decelerating from zero velocity.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseOutCubicInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// Shifted to -1..0; t=0.5 gives 1 - 0.125 = 0.875.
		t -= 1;
		return t * t * t + 1;		
	}
}
