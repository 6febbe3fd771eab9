/*
 * Sine ease-in-out -0.5(cos(πt) - 1), which passes through 0.5 at t = 0.5 and reaches 1 at t = 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseInOutSine implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        return -.5f * (float)(Math.cos(Math.PI * input) - 1);
    }
}
