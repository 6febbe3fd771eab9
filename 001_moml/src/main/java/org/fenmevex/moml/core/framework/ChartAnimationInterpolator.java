package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * Shared easing of the chart fill-in animations: a cubic ease-out, so series and bars grow fast
 * and settle gently. 0 gives 0 and 1 gives 1.
 */
final class ChartAnimationInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		t -= 1;
		return t * t * t + 1;
	}
}
