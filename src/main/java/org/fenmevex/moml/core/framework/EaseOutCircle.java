/*
 * Quarter-circle ease-out returning sqrt(1 - (t-1)²), so 0 maps to 0 and 1 to 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseOutCircle implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        input -= 1;
        return (float)Math.sqrt(1 - input * input);
    }
}
