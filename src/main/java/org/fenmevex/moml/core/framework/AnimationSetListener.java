package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * Listener of an AnimationController's whole set. The per-step AnimationCallbacks do the work
 * (hide, script), so the set itself needs nothing here.
 */
final class AnimationSetListener implements AnimationListener {
	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
	}
}
