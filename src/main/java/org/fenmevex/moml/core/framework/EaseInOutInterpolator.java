/*
 * Runs elastic ease-in on the first half and elastic ease-out on the second, each stretched to
 * full input and squeezed into half the output.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseInOutInterpolator implements Interpolator {
	public float getInterpolation(float input) {
		float output;

		if (input < 0.5) {
			output = InterpolatorFactory.easeInElastic(input * 2) * 0.5f;
		} else {
			output = InterpolatorFactory.easeOutElastic(((input - 0.5f) * 2)) * 0.5f + 0.5f;
		}

		return output;
	}
}
