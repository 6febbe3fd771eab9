/*
 * Back out-in: ease-out-back scaled into 0..0.5 overshoots the midpoint, then ease-in-back shifted
 * into 0.5..1 dips below it.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseOutInBack implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        if(input < .5f)
            return InterpolatorFactory.easeOutBack(2 * input) * .5f;
        return InterpolatorFactory.easeInBack((input - .5f) * 2) * .5f + .5f;
    }
}
