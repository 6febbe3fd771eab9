/*
 * Seventh-power ease-out returning (t-1)⁷ + 1; for example, 0.5 maps to 1 - 0.0078125 = 0.9921875.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseOutSeptic implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        input -= 1;
        return input * input * input * input * input * input * input + 1;
    }
}
