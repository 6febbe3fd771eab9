package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.animation.Animation.AnimationListener;

import org.fenmevex.moml.framework.pub.core.MOMLInterpolationAnimation;

/**
 * Animates one view from its old place and size to its current layout: the view starts moved by
 * the added translation and scaled by the added factors (pivot at its top-left), and ends as laid
 * out.
 */
public final class InterpolationAnimator {
	private View view;
	private AnimationSet animationSet = new AnimationSet(true);

	public final void setView(View view) {
		this.view = view;
	}

	public final void addTranslate(float dx, float dy) {
		animationSet.addAnimation(new TranslateAnimation(dx, 0.0f, dy, 0.0f));
	}

	public final void addScale(float sx, float sy) {
		animationSet.addAnimation(new ScaleAnimation(sx, 1.0f, sy, 1.0f));
	}

	/**
	 * Starts the animation on the view; listener may be null.
	 */
	public final void start(AnimationListener listener) {
		animationSet.setDuration(MOMLInterpolationAnimation.ANIDURATION);
		if (listener != null) {
			animationSet.setAnimationListener(listener);
		}
		view.startAnimation(animationSet);
	}
}
