/*
 * Passes each progress value to MOMLMisc.computeTransitionValue together with the easing name
 * given at construction; the name has no setter, so it stays fixed for the instance.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

import org.fenmevex.moml.framework.util.MOMLMisc;

final class NamedEasingInterpolator implements Interpolator {
	private String easingName;
	public NamedEasingInterpolator(String name) {
		this.easingName = name;
	}
	/* (non-Javadoc)
	 * @see android.animation.TimeInterpolator#getInterpolation(float)
	 */
	@Override
	public float getInterpolation(float input) {
		return MOMLMisc.computeTransitionValue(input, easingName);
	}
}
