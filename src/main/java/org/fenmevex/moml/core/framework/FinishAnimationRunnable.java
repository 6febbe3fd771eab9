/*
 * Posted once progress reaches 1: reveals the destination view, then queues cleanup as a separate
 * message on the same handler.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class FinishAnimationRunnable implements Runnable {

	TransitionRenderer renderer;

	FinishAnimationRunnable(TransitionRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void run() {
		renderer.toView.setVisibility(View.VISIBLE);

		Runnable cleanup = new CleanupRunnable(this);

		renderer.handler.post(cleanup);
	}
}
