/*
 * Quartic ease-in returning t⁴; for example, 0.5 maps to 0.0625.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseInQuart implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        return input * input * input * input;
    }
}
