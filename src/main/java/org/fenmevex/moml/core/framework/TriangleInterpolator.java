/*
 * Rises linearly from 0 to 1 over the first half, then falls back to 0; for example, 0.75 gives
 * 0.5.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class TriangleInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        return input < .5 ? (2 * input) : (1 - (2 * (input - .5f)));
    }
}
