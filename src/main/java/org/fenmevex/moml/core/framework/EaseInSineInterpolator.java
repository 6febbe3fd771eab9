package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a sinusoidal (sin(t)) easing in:
//accelerating from zero velocity.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseInSineInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {		
		return -((float) Math.cos(t * (Math.PI / 2))) + 1;
	}
}
