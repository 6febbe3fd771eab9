/*
 * Quarter-circle ease-in returning 1 - sqrt(1 - t²), so 0 maps to 0 and 1 to 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseInCircle implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        return -((float)Math.sqrt(1 - input * input) - 1);
    }
}
