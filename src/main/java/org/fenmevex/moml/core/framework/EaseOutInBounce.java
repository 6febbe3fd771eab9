/*
 * Bounce out-in: ease-out-bounce on doubled input fills 0..0.5, then ease-in-bounce shifted into
 * 0.5..1 finishes the curve.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseOutInBounce implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        if(input < .5f)
            return InterpolatorFactory.easeOutBounce(2 * input) * .5f;
        return InterpolatorFactory.easeInBounce((input - .5f) * 2) * .5f + .5f;
    }
}
