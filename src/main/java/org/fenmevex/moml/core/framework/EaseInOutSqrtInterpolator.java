package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

//Easing equation function for a square root (sqrt(t)) easing in/out:
//fast at start and end, slow around halfway.
//t: current time (0 <= t <= 1)
//returns: the correct alpha
final class EaseInOutSqrtInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		// Two mirrored square-root halves that meet at 0.5 when t=0.5. The slope is steepest at
		// both ends, e.g. t=0.25 gives about 0.354.
		if(t < 0.5)
			return (float) Math.sqrt(2 * t) / 2;
		else
			return 1 - (float) Math.sqrt(2 - 2 * t) / 2;
	}

}
