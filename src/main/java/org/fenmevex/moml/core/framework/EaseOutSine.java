/*
 * Sine ease-out sin(tπ/2), which rises quickly from 0 and flattens toward 1 at t = 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseOutSine implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        return (float)Math.sin(input * (Math.PI / 2));
    }
}
