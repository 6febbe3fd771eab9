/*
 * Sine ease-in 1 - cos(tπ/2), rising from 0 at t = 0 to 1 at t = 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseInSine implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        return -(float)Math.cos(input * (Math.PI / 2)) + 1;
    }
}
