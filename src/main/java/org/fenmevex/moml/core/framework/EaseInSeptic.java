/*
 * Seventh-power ease-in returning t⁷; for example, 0.5 maps to 0.0078125, about 0.008.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseInSeptic implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        return input * input * input * input * input * input * input;
    }
}
