/*
 * Runs when the GL transition ends. It resumes the surfaces paused by the starter, frees uncached
 * views, unlocks input, hides the old container and fires onFinishTransition.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class TransitionEndCallback implements TransitionListener {

	private TransitionStarter task;

	TransitionEndCallback(TransitionStarter task) {
		this.task = task;
	}

	@Override
	public void onFinish() {
		task.owner.momlContext.surfaceManager.onResume();

		task.owner.releaseUnused();

		task.owner.momlContext.getApplicationInfo()
				.hideTransparentLockScreen("navigation");

		if (task.fromNode != null
				&& task.fromNode.getContainer() != null) {
			task.fromNode.getContainer().setPreVisibility(task.fromNode.getContainer(),
					View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
		}

		task.owner.fireNavigationEvent("onFinishTransition");

		// Cleared before the replay so that selectItem does not defer the queued selection again.
		task.owner.transitioning = false;

		// apply a selection requested while the transition was running
		task.owner.selectItem(task.owner.pendingId);

	}
}
