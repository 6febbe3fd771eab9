package org.fenmevex.moml.core.framework;

/**
 * Posted when the count falls to zero, when a runnable is queued and one second after: releases the
 * runnables that may run (all of them at zero, else those whose time ran out).
 */
final class DelayedFlushTask implements Runnable {
	private BusyCounter counter;

	DelayedFlushTask(BusyCounter counter) {
		this.counter = counter;
	}

	@Override
	public final void run() {
		counter.flushExpired();
	}
}
