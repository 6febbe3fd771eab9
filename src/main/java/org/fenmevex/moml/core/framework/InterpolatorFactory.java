/*
 * Holds the shared easing maths and a lazily created singleton that hands out interpolators by
 * name. The package-level static curves are called by the small easing classes. The constructor
 * fills the linear and the two circle fields. getInterpolator returns the shared linear instance
 * for null, empty or "linear" names and a new named-easing interpolator for any other name.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

public final class InterpolatorFactory {
    /*package*/ static float easeInBack(float value) {
        // s = 1.70158 sets the dip; at value 0.5 the result is 0.25 × (1.35079 - 1.70158) ≈
        // -0.0877.
        final float s = 1.70158f;

        return (float)(Math.pow(value, 2.0d) * ((s + 1) * value - s));
    }

    /*package*/ static float easeOutBack(float value) {
        // Shifting by -1 turns the curve around, so it passes above 1 before ending at exactly 1.
        value -= 1;
        final float s = 1.70158f;

        return (float)(Math.pow(value, 2.0d) * ((s + 1) * value + s) + 1);
    }

    /*package*/ static float easeOutBounce(float value) {
        // Four parabolas with coefficient 7.5625 (= 2.75²) split at 1/2.75, 2/2.75 and 2.5/2.75,
        // and the later ones dip to 0.75, 0.9375 and 0.984375. Input 1 gives 7.5625 ×
        // (0.125/2.75)² + 0.984375 = 1.
        if(value < 1 / 2.75f)
            return (float)(7.5625 * Math.pow(value, 2.0));
        if(value < 2 / 2.75f)
            return (float)(7.5625 * Math.pow(value - 1.5f / 2.75f, 2.0) + .75);
        if(value < 2.5f / 2.75f)
            return (float)(7.5625 * Math.pow(value - 2.25f / 2.75f, 2.0) + .9375);
        return (float)(7.5625 * Math.pow(value - 2.625f / 2.75f, 2.0) + .984375);
    }

    /*package*/ static float easeInBounce(float value) {
        // Rotates the ease-out bounce about (0.5, 0.5), so the bounces come at the start.
        return 1 - easeOutBounce(1 - value);
    }

    /*package*/ static float easeOutElastic(float val) {
        // The endpoints are returned as given, so 0 and 1 stay exact.
        if (val == 0 || val == 1)
            return val;

        final float amplitude = 1;
        final float period = .3f;

        // A quarter-period shift makes the sine -1 near zero, so the curve starts at 0; the swing
        // halves every 0.1 as 2^(-10t) decays.
        float fraction = period / 4;

        return (float)(amplitude * Math.pow(2, -10 * val) * Math.sin((val - fraction) * Math.PI * 2 / period) + 1);
    }

    /*package*/ static float easeInElastic(float value) {
        // Mirrors the elastic ease-out about (0.5, 0.5).
        return 1 - easeOutElastic(1 - value);
    }

    private Interpolator linear;
    public Interpolator easeOutCircle;
    public Interpolator easeInCircle;

    private static InterpolatorFactory instance;
    /**
     * Created on the first call; later calls return that same instance.
     */
    public static InterpolatorFactory getInstance() {
        if(instance == null) {
            instance = new InterpolatorFactory();
        }
        return instance;
    }
    
    private InterpolatorFactory() {
        new EaseOutSine();
        new EaseInSine();
        new EaseInOutSine();
        new EaseOutQuadInterpolator();
        new AccelerateQuadInterpolator();
        new DecelerateCubicInterpolator();
        new AccelerateCubicInterpolator();
        new AccelerateDecelerateCubicInterpolator();
        new AccelerateDecelerateQuadInterpolator();
        easeOutCircle = new EaseOutCircle();
        easeInCircle = new EaseInCircle();
        new EaseInOutCircInterpolator();
        new EaseOutQuart();
        new EaseInQuart();
        new EaseInOutQuart();
        new EaseOutQuint();
        new EaseInQuint();
        new EaseInOutQuint();
        new EaseOutSextic();
        new EaseInSextic();
        new EaseInOutSextic();
        new EaseOutSeptic();
        new EaseInSeptic();
        new EaseInOutSeptic();
        new EaseOutExpo();
        new EaseInExpo();
        new EaseInOutExpo();
        new TriangleInterpolator();
        linear = new LinearInterpolator();
        new EaseOutBounceAlt();
        new ReverseInterpolator();
        new EaseInBack();
        new EaseOutBack();
        new EaseInOutBack();
        new EaseOutInBack();
        new EaseInBounce();
        new EaseOutBounce();
        new EaseInOutBounce();
        new EaseOutInBounce();
        new EaseInInterpolator();
        new EaseOutInterpolator();
        new EaseInOutInterpolator();
        new EaseOutInInterpolator();
        new ElasticOutInterpolator();
    }

    /**
     * Null, empty and "linear" share one linear instance; any other name, known or not, gets a
     * fresh NamedEasingInterpolator on each call.
     */
    public final Interpolator getInterpolator(String interpType) {
        if(interpType == null || "".equals(interpType) || "linear".equals(interpType))
            return linear;
        else
            return new NamedEasingInterpolator(interpType);
    }
}
