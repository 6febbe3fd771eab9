/*
 * Identity interpolator that returns the input unchanged, so progress stays proportional to time.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class LinearInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        return input;
    }
}
