package org.fenmevex.moml.core.framework;

/**
 * A runnable waiting in a BusyCounter, with the time it was queued and how long it may wait.
 */
final class PendingAction {
	final Runnable runnable;
	final long startMillis;
	/** The BusyCounter rechecks one second after queueing, so this is one second as well. */
	final long durationMillis = 1000;

	PendingAction(Runnable runnable) {
		this.runnable = runnable;
		this.startMillis = System.currentTimeMillis();
	}
}
