/*
 * Runnable queued on the busy counter that starts the GL transition between two nodes' containers.
 * prepare stores the effect and both nodes and returns the starter itself. run unlocks the screen
 * and stops if either container is missing or the source is detached. Otherwise it pauses surfaces
 * and hands off to TransitionManager with an end callback.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

final class TransitionStarter implements Runnable {

	private String effect;

	private String direction;

	private ViewNode toNode;
	
	public ViewNode fromNode;

	NavigationWindowManager owner;

	TransitionStarter(NavigationWindowManager owner) {
		this.owner = owner;
	}

	public Runnable prepare(String effect, String direction,
			ViewNode srcNode, final ViewNode targetNode) {
		this.effect = effect;
		this.direction = direction;

		this.fromNode = srcNode;
		this.toNode = targetNode;

		return this;
	}

	@Override
	public void run() {
		MOMLUIFrameLayout srcView = fromNode != null ? fromNode.container : null;
		MOMLUIContainer targetView = toNode != null ? toNode.container : null;

		if ((srcView == null) || (targetView == null) || (srcView.getParent() == null)) {
			owner.navigationWindow.getMomlContext().getApplicationInfo()
					.hideTransparentLockScreen("navigation");
			return;
		}


		TransitionListener listener = new TransitionEndCallback(this);


		// Resumed again in TransitionEndCallback.onFinish.
		owner.momlContext.surfaceManager.onPause();

		TransitionManager.transition(this.effect, this.direction, owner.frameLayout,
				srcView, targetView, listener);
		
	}
}
