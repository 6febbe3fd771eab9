/*
 * forView binds the view and returns this for chaining; start and repeat do nothing, so the view
 * stays visible until the fade-out ends.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * Leaves a web view control button gone once its fade-out ends.
 */
public final class FadeOutAnimationListener implements AnimationListener {
	private View view;

	public final FadeOutAnimationListener forView(View view) {
		this.view = view;
		return this;
	}

	public final void onAnimationStart(Animation animation) {
	}

	public final void onAnimationEnd(Animation animation) {
		// With no view bound, the end is ignored.
		if (view != null) view.setVisibility(View.GONE);
	}

	public final void onAnimationRepeat(Animation animation) {
	}
}
