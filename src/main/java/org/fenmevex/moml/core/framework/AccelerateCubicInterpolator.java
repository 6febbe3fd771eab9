/*
 * Maps animation progress t to t cubed, so motion starts slowly and speeds up; 0.5 gives 0.125.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class AccelerateCubicInterpolator implements Interpolator {
	/* (non-Javadoc)
	 * @see android.animation.TimeInterpolator#getInterpolation(float)
	 */
	@Override
	public float getInterpolation(float input) {
		return input * input * input;
	}
}
