package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a quintic (t^5) easing in:
//accelerating from zero velocity.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseInQuintInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// Example: t=0.5 gives 0.03125, so almost all motion is near the end.
		return t * t * t * t * t;
	}
}
