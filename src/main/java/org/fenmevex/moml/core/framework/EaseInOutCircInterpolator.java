package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a circular (sqrt(1-t^2)) easing in/out:
//acceleration until halfway, then deceleration.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseInOutCircInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		t *= 2;
		if (t < 1) {
			return (float) (-0.5 * (Math.sqrt(1 - t * t) - 1));
		}
		t -= 2;
		return (float) (0.5 * (Math.sqrt(1 - t * t) + 1));
	}
}
