/*
 * Exponential ease-in 2^(10(t-1)), where input 0 gives 2^-10 ≈ 0.001 rather than exactly zero.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseInExpo implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        return (float)Math.pow(2, 10 * (input - 1));
    }
}
