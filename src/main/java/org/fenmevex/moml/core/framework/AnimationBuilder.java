/*
 * Builds a decelerating AnimationSet that brings a MOMLUIFrameLayout from an offset scale and
 * position back to its normal state. Callers add a scale and/or translate step, set the target
 * view, then call start. Each step lasts one second, and every step uses the set's
 * DecelerateInterpolator because the set is created with shared interpolation.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class AnimationBuilder {
	private MOMLUIFrameLayout view;
	private AnimationSet animationSet = new AnimationSet(true);
	private ScaleAnimation scaleAnimation;
	private TranslateAnimation translateAnimation;

	public AnimationBuilder() {
		animationSet.setInterpolator(new DecelerateInterpolator());
	}

	/**
	 * Scales from (fx, fy) up to full size 1; e.g., addScale(0.5f, 0.5f) grows the view from half
	 * size. A second call adds another scale to the set; the field keeps only the latest one.
	 */
	public final void addScale(float fx, float fy) {
		scaleAnimation = new ScaleAnimation(fx, 1, fy, 1);
		this.scaleAnimation.setDuration(1000L);
		this.animationSet.addAnimation(this.scaleAnimation);
	}

	/**
	 * Moves the view from an offset of (x, y) pixels back to its laid-out position (0, 0).
	 */
	public final void addTranslate(float x, float y) {
		this.translateAnimation = new TranslateAnimation(x, 0, y, 0);
		this.translateAnimation.setDuration(1000L);
		this.animationSet.addAnimation(this.translateAnimation);
	}

	public final void setView(MOMLUIFrameLayout view) {
		this.view = view;
	}

	/**
	 * An empty set is never attached. setView must have been called first. The set is attached
	 * with setAnimation rather than started here, and a non-null listener replaces any earlier
	 * one.
	 */
	public final void start(Animation.AnimationListener listener) {
		if (this.animationSet.getAnimations().size() <= 0) {
			return;
		}
		if (listener != null) {
			this.animationSet.setAnimationListener(listener);
		}
		this.view.setAnimation(this.animationSet);
	}
}
