/*
 * Quartic ease-in-out: doubled input below 1 gives half of t⁴, and otherwise t is shifted by -2
 * and mirrored.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseInOutQuart implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        input *= 2;

        if(input < 1)
            return .5f * input * input * input * input;
        
        input-=2;

        // At input 1, t becomes 0 and -(0.5 × (0 - 2)) = 1.
        return -(float)(.5 * (input * input * input * input - 2));
    }
}
