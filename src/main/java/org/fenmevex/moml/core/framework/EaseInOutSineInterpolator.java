package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a sinusoidal (sin(t)) easing in/out:
//acceleration until halfway, then deceleration.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseInOutSineInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// Gives 0 at t=0, 0.5 at t=0.5 and 1 at t=1, because cos runs from 1 to -1.
		return -0.5f * ((float) (Math.cos(Math.PI * t) - 1));
	}
}
