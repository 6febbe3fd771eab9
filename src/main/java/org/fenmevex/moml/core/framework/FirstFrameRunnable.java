/*
 * Runs shortly after the first GL frame. It restarts the clock, hides the source view and sets
 * state 1 so progress begins advancing.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class FirstFrameRunnable implements Runnable {
	private TransitionRenderer renderer;
	
	FirstFrameRunnable(TransitionRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void run() {
		renderer.startTime = System.currentTimeMillis();
		renderer.fromView.setVisibility(View.INVISIBLE);
		renderer.state = 1;
	}
}
