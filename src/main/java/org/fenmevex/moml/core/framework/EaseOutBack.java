/*
 * Interpolator that delegates to the shared ease-out-back curve, which overshoots one before
 * settling there.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseOutBack implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        return InterpolatorFactory.easeOutBack(input);
    }
}
