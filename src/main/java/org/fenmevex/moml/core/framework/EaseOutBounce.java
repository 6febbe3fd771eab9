/*
 * Interpolator that delegates to the shared four-segment ease-out-bounce curve defined in the
 * factory.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseOutBounce implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        return InterpolatorFactory.easeOutBounce(input);
    }
}
