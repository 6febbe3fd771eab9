package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * Listener of a FadeEffect's or SlideEffect's animation: tells the effect's controller when the
 * animation has ended. The start is told by ViewEffectEngine before the effect plays.
 */
final class EffectAnimationListener implements AnimationListener {
	private final EffectController callback;

	EffectAnimationListener(EffectController callback) {
		this.callback = callback;
	}

	public final void onAnimationStart(Animation animation) {
	}

	public final void onAnimationEnd(Animation animation) {
		callback.onAnimationEnd();
	}

	public final void onAnimationRepeat(Animation animation) {
	}
}
