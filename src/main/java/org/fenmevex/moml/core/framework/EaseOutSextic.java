/*
 * Sixth-power ease-out returning 1 - (t-1)⁶; for example, 0.5 maps to 1 - 0.015625 = 0.984375.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseOutSextic implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        input -= 1;
        return -(input * input * input * input * input * input - 1);
    }
}
