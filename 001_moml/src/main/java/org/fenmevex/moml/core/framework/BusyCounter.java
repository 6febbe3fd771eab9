package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

/**
 * Counts the loads in progress of a context. Tasks submitted while any load is running wait and
 * run, in order, when the count falls back to zero.
 */
public final class BusyCounter {
	private int count = 0;
	private ArrayList pending = new ArrayList();

	public final synchronized void increment() {
		count++;
	}

	public final void decrement() {
		Object[] tasks = null;
		synchronized (this) {
			if (count > 0) {
				count--;
			}
			if (count == 0 && pending.size() > 0) {
				tasks = pending.toArray();
				pending.clear();
			}
		}
		runTasks(tasks);
	}

	/**
	 * Runs the task now when nothing is loading, else when the last running load ends.
	 */
	public final void submit(Runnable task) {
		synchronized (this) {
			if (count > 0) {
				pending.add(task);
				return;
			}
		}
		task.run();
	}

	private static void runTasks(Object[] tasks) {
		if (tasks == null) {
			return;
		}
		for (int i = 0; i < tasks.length; i++) {
			((Runnable) tasks[i]).run();
		}
	}
}
