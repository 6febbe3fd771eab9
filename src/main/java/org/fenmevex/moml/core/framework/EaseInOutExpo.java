/*
 * Exponential ease-in-out that doubles the input so each half spans 0..1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseInOutExpo implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        input *= 2;
        float ret;

        // Below the midpoint the rising exponential is halved; above it the mirrored curve 0.5(2 -
        // 2^(-10(t-1))) reaches about 0.9995 at input 1.
        if(input < 1)
            ret = (float)(.5 * Math.pow(2, 10 * (input - 1)));
        else
            ret = .5f * (-(float)Math.pow(2, -10 * (input - 1)) + 2);
        
        return ret;
    }
}
