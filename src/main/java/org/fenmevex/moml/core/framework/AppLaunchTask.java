/*
 * Runnable that calls MOMLApplication.addLockScreen for the stored application with the flag true;
 * AppCloseTask makes the same call with false.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLApplication;

public final class AppLaunchTask implements Runnable {
	private MOMLApplication application;
	private final String name;

	public AppLaunchTask(MOMLApplication application, String name) {
		this.application = application;
		this.name = name;
	}

	public final void run() {
		MOMLApplication.addLockScreen(this.application, true);
	}
}
