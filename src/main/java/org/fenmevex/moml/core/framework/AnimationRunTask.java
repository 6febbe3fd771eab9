/*
 * Runnable that plays the animator held by a MOMLAnimation once. It builds a fresh
 * AnimationManager for the animation's context and starts everything only if applying the animator
 * succeeded. It then clears the animator, so a later run does nothing.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLAnimation;

public final class AnimationRunTask implements Runnable {
	private MOMLAnimation animation;

	public AnimationRunTask(MOMLAnimation animation) {
		this.animation = animation;
	}

	public final void run() {
		if (MOMLAnimation.getAnimator(this.animation) != null) {
			AnimationManager animationManager = new AnimationManager(
				this.animation.getMomlContext());
			if (animationManager.applyAnimations(
			    MOMLAnimation.getAnimator(this.animation)) == true) {
				animationManager.startAll();
			}
			MOMLAnimation.clearAnimator(this.animation);
		}
	}
}
