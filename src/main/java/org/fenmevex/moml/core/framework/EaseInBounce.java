/*
 * Interpolator that delegates to the shared ease-in-bounce curve, the mirror image of the ease-out
 * bounce.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseInBounce implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        return InterpolatorFactory.easeInBounce(input);
    }
}
