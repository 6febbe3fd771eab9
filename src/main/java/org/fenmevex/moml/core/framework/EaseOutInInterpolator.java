/*
 * Runs elastic ease-out on the first half and elastic ease-in on the second, each stretched to
 * full input and squeezed into half the output.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseOutInInterpolator implements Interpolator {
	public float getInterpolation(float input) {
		float output;

		if (input < 0.5) {
			output = InterpolatorFactory.easeOutElastic((input * 2)) * 0.5f;
		} else {
			output = InterpolatorFactory.easeInElastic(((input - 0.5f) * 2)) * 0.5f + 0.5f;
		}

		return output;
	}
}
