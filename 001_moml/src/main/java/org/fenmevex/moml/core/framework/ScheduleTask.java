package org.fenmevex.moml.core.framework;

/**
 * Posted when a runnable is queued while nothing loads: releases it.
 */
final class ScheduleTask implements Runnable {
	private BusyCounter counter;

	ScheduleTask(BusyCounter counter) {
		this.counter = counter;
	}

	@Override
	public final void run() {
		counter.flushExpired();
	}
}
