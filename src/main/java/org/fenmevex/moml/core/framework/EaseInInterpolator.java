/*
 * Applies InterpolatorFactory's elastic ease-in curve to the whole progress range.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseInInterpolator implements Interpolator {
	public float getInterpolation(float input) {
		return InterpolatorFactory.easeInElastic(input);
	}
}
