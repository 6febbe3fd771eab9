package org.fenmevex.moml.core.framework;

/**
 * Posted when the count falls to zero: releases every waiting runnable.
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
