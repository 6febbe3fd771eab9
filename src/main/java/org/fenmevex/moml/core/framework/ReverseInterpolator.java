/*
 * Returns 1 - t, so an animation runs from its end back to its start.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class ReverseInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        return 1f - input;
    }
}
