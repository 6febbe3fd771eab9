/*
 * Sixth-power ease-in-out: doubled input below 1 gives half of t⁶, and otherwise t shifts by -2.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseInOutSextic implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        input *= 2;

        if(input < 1)
            return .5f * input * input * input * input * input * input;
        
        input -= 2;

        // An even power stays positive, so it is subtracted from 2; input 1 gives exactly 1.
        return (float)(-.5 * (input * input * input * input * input * input - 2));
    }
}
