/*
 * Runnable that PulseTask posts when a pulse ends; it calls the chart's onAnimationFinished.
 */
package org.fenmevex.moml.core.framework;

final class AnimationEndTask implements Runnable {

	private PulseTask owner;

	AnimationEndTask(PulseTask owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.view.onAnimationFinished();
	}
}
