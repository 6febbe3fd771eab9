package org.fenmevex.moml.core.framework;

/**
 * Makes the task that runs an element's event script later on the UI thread.
 */
final class EventRunnableFactory {
	private final MOMLUIElement owner;

	EventRunnableFactory(MOMLUIElement owner) {
		this.owner = owner;
	}

	final Runnable createRunnable(final String key) {
		return new Runnable() {
			public void run() {
				owner.runAction(key);
			}
		};
	}
}
