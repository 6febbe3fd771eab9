/*
 * Bounce ease-out built from four parabolas of curvature 8, each touching about 1 at its segment
 * boundary.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseOutBounceAlt implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        // Scaling by 1.1226 puts input 1 in the last segment, where 0.0791² × 8 + 0.95 ≈ 1.0.
        input *= 1.1226f;
        
        if(input < 0.3535f) {
            return squareScaled(input);
        } else if(input < 0.7408f) {
            return squareScaled(input - 0.54719f) + 0.7f;
        } else if(input < 0.9644f) {
            return squareScaled(input - 0.8526f) + 0.9f;
        } else {
            return squareScaled(input - 1.0435f) + 0.95f;
        }
    }
    
    private static float squareScaled(float v) {
        return v * v * 8;
    }
}
