package org.fenmevex.moml.core.framework;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Runs one step of the resource update off the UI thread. Task 0 installs (fresh install: fetch
 * the server version list), task 1 starts (read the local list, then compare with the server's),
 * task 2 downloads the given paths that need it and reports to the handler.
 */
public final class ResUpdateThread extends Thread {
	private ResourceManager2 manager;
	private int task;
	private Handler handler;
	private ArrayList<String> paths;

	public ResUpdateThread(ResourceManager2 manager, int task) {
		this.manager = manager;
		this.task = task;
	}

	public ResUpdateThread(ResourceManager2 manager, int task, Handler handler, ArrayList<String> paths) {
		this(manager, task);
		this.handler = handler;
		this.paths = paths;
	}

	@Override
	public final void run() {
		if (task == 0) {
			manager.installApplication();
		} else if (task == 1) {
			manager.initMOMLResFileManager();
		} else if (task == 2 && paths != null) {
			manager.renewResource(handler, paths);
		}
	}
}
