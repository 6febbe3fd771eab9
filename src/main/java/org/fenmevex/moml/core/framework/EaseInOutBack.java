/*
 * Back ease-in-out: the first half runs ease-in-back on doubled input scaled into 0..0.5, and the
 * second half runs ease-out-back shifted into 0.5..1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseInOutBack implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        if(input < .5f)
            return InterpolatorFactory.easeInBack(2 * input) * .5f;
        return InterpolatorFactory.easeOutBack((input - .5f) * 2) * .5f + .5f;
    }
}
