/*
 * Interpolator that delegates to the shared ease-in-back curve, which dips below zero before
 * reaching one.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseInBack implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        return InterpolatorFactory.easeInBack(input);
    }
}
