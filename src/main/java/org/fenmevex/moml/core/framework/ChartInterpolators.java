/*
 * Hands out one lazily created shared instance whose getInterpolator returns the easing curve used
 * for chart animations, an ease-out cubic that maps progress t in [0,1] to (t-1)^3+1. The named
 * easing curves, including the platform BounceInterpolator, are static fields built once when the
 * class loads. The accessor returns only the instance field, not any of the static curves.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

/**
 * Singleton holding the easing interpolators and providing the one used for
 * chart animations.
 */
public final class ChartInterpolators {
  
	/**
	 * Stays null until the first getInstance call; every later call returns the same object, so
	 * all callers share one interpolator field.
	 */
	private static ChartInterpolators instance = null;
	  public static ChartInterpolators getInstance() {
	    if (instance == null) {
	      instance = new ChartInterpolators();
	    }
	    return instance;
	  }
	
	/**
	 * Static, so each curve object exists once per class load no matter how many times getInstance
	 * is called.
	 */
	private static final Interpolator easeOutSine = new EaseOutSineInterpolator();
	private static final Interpolator easeInSine = new EaseInSineInterpolator();
	private static final Interpolator easeInOutSine = new EaseInOutSineInterpolator();
	
	private static final Interpolator easeOutQuad = new EaseOutQuadInterpolator();
	private static final Interpolator easeInQuad = new EaseInQuadInterpolator();
	private static final Interpolator easeInOutSqrt = new EaseInOutSqrtInterpolator();

	private static final Interpolator easeOutCubic = new EaseOutCubicInterpolator();
	private static final Interpolator easeInCubic = new EaseInCubicInterpolator();
	private static final Interpolator easeInOutCubic = new EaseInOutCubicInterpolator();

	private static final Interpolator easeOutCirc = new EaseOutCircInterpolator();
	private static final Interpolator easeInCirc = new EaseInCircle();
	private static final Interpolator easeInOutCirc = new EaseInOutCircInterpolator();

	private static final Interpolator easeOutQuart = new EaseOutQuartInterpolator();
	private static final Interpolator easeInQuart = new EaseInQuartInterpolator();
	private static final Interpolator easeInOutQuart = new EaseInOutQuartInterpolator();

	private static final Interpolator easeOutQuint = new EaseOutQuintInterpolator();
	private static final Interpolator easeInQuint = new EaseInQuintInterpolator();
	private static final Interpolator easeInOutQuint = new EaseInOutQuintInterpolator();

	private static final Interpolator easeOutExpo = new EaseOutExpoInterpolator();
	private static final Interpolator easeInExpo = new EaseInExpoInterpolator();
	private static final Interpolator easeInOutExpo = new EaseInOutExpoInterpolator();

	private static final Interpolator triangle = new TriangleInterpolator2();
	private static final Interpolator bounceOut = new BounceInterpolator();

	// interpolator used for chart animations
	private Interpolator interpolator = new EaseOutCubicInterpolator();

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private ChartInterpolators() {		
	}

	/**
	 * Get the interpolator.
	 * 
	 * @return The current time interpolator.
	 */
	public Interpolator getInterpolator() {
		// With the default ease-out cubic, half of the elapsed time gives (0.5-1)^3+1 = 0.875, so
		// most of the motion happens early.
		return interpolator;
	}

	

	
}
