package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Process-wide queue of image requests. Adding a request starts the ImageWorker threads on first
 * use and wakes them; each worker polls the queue and waits on it while it is empty.
 */
public final class AppLifecycle {
	private static final int WORKER_COUNT = 2;
	private static AppLifecycle instance;

	private LinkedList queue = new LinkedList();
	/** Requests handed to a worker and not yet released. */
	private ArrayList running = new ArrayList();
	private ImageWorker[] workers;

	public static synchronized AppLifecycle getInstance() {
		if (instance == null) {
			instance = new AppLifecycle();
		}
		return instance;
	}

	public final synchronized void add(ImageEntry entry) {
		if (!queue.contains(entry)) {
			queue.add(entry);
		}
		startWorkers();
		notifyAll();
	}

	/**
	 * Takes the oldest waiting request, or returns null when none waits.
	 */
	public final synchronized ImageEntry poll() {
		if (queue.isEmpty()) {
			return null;
		}
		ImageEntry entry = (ImageEntry) queue.removeFirst();
		running.add(entry);
		return entry;
	}

	/**
	 * Forgets a request, whether it still waits or a worker has taken it.
	 */
	public final synchronized void release(ImageEntry entry) {
		queue.remove(entry);
		running.remove(entry);
	}

	/**
	 * Drops every waiting request.
	 */
	public final synchronized void clear() {
		queue.clear();
		running.clear();
	}

	private void startWorkers() {
		if (workers != null) {
			return;
		}
		workers = new ImageWorker[WORKER_COUNT];
		for (int i = 0; i < WORKER_COUNT; i++) {
			workers[i] = new ImageWorker(this);
			workers[i].setDaemon(true);
			workers[i].start();
		}
	}
}
