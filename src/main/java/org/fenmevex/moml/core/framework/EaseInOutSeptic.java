/*
 * Seventh-power ease-in-out: doubled input below 1 gives half of t⁷, and otherwise t shifts by -2
 * and the odd power is offset by 2.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseInOutSeptic implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        input *= 2;

        if(input < 1)
            return .5f * input * input * input * input * input * input * input;
        
        input-=2;

        // Input 0.75 becomes -0.5 here, giving 0.5 × (-0.0078125 + 2) ≈ 0.996.
        return (float)(.5 * (input * input * input * input * input * input * input + 2));
    }
}
