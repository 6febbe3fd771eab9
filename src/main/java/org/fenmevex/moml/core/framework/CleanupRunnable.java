/*
 * Tears down a finished transition on the handler thread: hides and detaches the GL surface, frees
 * the renderer's bitmaps and effect, notifies the listener, then cancels any transition still
 * registered for either view.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.ViewGroup;

final class CleanupRunnable implements Runnable {

	private FinishAnimationRunnable task;

	CleanupRunnable(FinishAnimationRunnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.renderer.glView.setVisibility(View.INVISIBLE);

		ViewGroup parent = (ViewGroup) task.renderer.glView.getParent();
		parent.removeView(task.renderer.glView);

		task.renderer.release();

		if (task.renderer.listener != null) {
			task.renderer.listener.onFinish();
		}

		TransitionManager.cancelForView(task.renderer.fromView);
		TransitionManager.cancelForView(task.renderer.toView);

	}
}
