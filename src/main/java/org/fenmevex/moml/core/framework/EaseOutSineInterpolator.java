package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a sinusoidal (sin(t)) easing out:
//decelerating from zero velocity.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseOutSineInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// A quarter sine wave: 0 at t=0, 1 at t=1, steepest at the start.
		return (float) Math.sin(t * (Math.PI / 2));
	}
}
