/*
 * Exponential ease-out 1 - 2^(-10t); input 1 gives about 0.999 rather than exactly one.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseOutExpo implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        return -(float)Math.pow(2, -10 * input) + 1;
    }
}
