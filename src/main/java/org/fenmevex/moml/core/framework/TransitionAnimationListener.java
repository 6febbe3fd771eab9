/*
 * Animation callback that hides the real source view when the animation starts, and posts a
 * TransitionCleanup when it ends. setup must run before the listener is attached, because both
 * callbacks read the fields it sets.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

final class TransitionAnimationListener implements AnimationListener {
	View fromView;
	View toView;
	View container;
	TransitionListener callback;
	ImageView fromImage;
	ImageView toImage;
	
	final AnimationListener setup(View fromView, View toView, View container, ImageView fromImage, ImageView toImage, TransitionListener callback) {
		this.fromView = fromView;
		this.toView = toView;
		this.container = container;
		this.callback = callback;
		this.fromImage = fromImage;
		this.toImage = toImage;
		return this;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		// Posting with zero delay runs cleanup on a later turn of the current thread's looper, not
		// inside the end callback itself.
		new Handler().postDelayed(new TransitionCleanup(this), 0);
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) { fromView.setVisibility(View.INVISIBLE); }
	
}
