package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * Two quarter circles joined in the middle: 0.5 gives 0.5.
 */
final class EaseInOutCircle implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        input *= 2;
        if (input < 1) {
            return -.5f * ((float)Math.sqrt(1 - input * input) - 1);
        }
        input -= 2;
        return .5f * ((float)Math.sqrt(1 - input * input) + 1);
    }
}
