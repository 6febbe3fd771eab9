package org.fenmevex.moml.core.framework;

/**
 * Posted one second after a runnable is queued: releases the runnables whose time ran out.
 */
final class ExpireCheckTask implements Runnable {
	private BusyCounter counter;

	ExpireCheckTask(BusyCounter counter) {
		this.counter = counter;
	}

	@Override
	public final void run() {
		counter.flushExpired();
	}
}
