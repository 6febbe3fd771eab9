/*
 * Quartic ease-out returning 1 - (t-1)⁴; for example, 0.5 maps to 0.9375.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseOutQuart implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        input -= 1;
        return -(input * input * input * input - 1);
    }
}
