package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * Shows a web view control button for its fade-in and keeps it shown afterwards.
 */
public final class FadeInAnimationListener implements AnimationListener {
	private View view;

	/** The view must be visible for the fade-in to be drawn at all. */
	public final FadeInAnimationListener forView(View view) {
		this.view = view;
		view.setVisibility(View.VISIBLE);
		return this;
	}

	public final void onAnimationStart(Animation animation) {
		if (view != null) view.setVisibility(View.VISIBLE);
	}

	public final void onAnimationEnd(Animation animation) {
		if (view != null) view.setVisibility(View.VISIBLE);
	}

	public final void onAnimationRepeat(Animation animation) {
	}
}
