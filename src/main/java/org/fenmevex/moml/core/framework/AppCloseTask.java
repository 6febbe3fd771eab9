/*
 * Runnable that calls MOMLApplication.addLockScreen for the stored application with the flag
 * false; AppLaunchTask makes the same call with true.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLApplication;

public final class AppCloseTask implements Runnable {
	private MOMLApplication application;
	private final String name;

	public AppCloseTask(MOMLApplication application, String name) {
		this.application = application;
		this.name = name;
	}

	public final void run() {
		MOMLApplication.addLockScreen(this.application, false);
	}
}
