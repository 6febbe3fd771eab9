/*
 * Applies InterpolatorFactory's elastic ease-out curve to the whole progress range.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseOutInterpolator implements Interpolator {
	public float getInterpolation(float input) {
		return InterpolatorFactory.easeOutElastic(input);
	}
}
