/*
 * Completion callback for a view's script load. On success it advances to the target node, and in
 * every case it releases the busy count.
 */
package org.fenmevex.moml.core.framework;

final class LoadCallback implements ChangeListener {

	private NavigationWindowManager navigator;

	LoadCallback(NavigationWindowManager manager) {
		navigator = manager;
	}

	@Override
	public void onChanged(boolean success) {

		if (success) {
			navigator.onNodeChanged();
		}
		navigator.momlContext.getBusyCounter().decrement();
	}
}
