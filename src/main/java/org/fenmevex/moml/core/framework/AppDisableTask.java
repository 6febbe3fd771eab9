/*
 * Runnable that calls MOMLApplication.removeLockScreen for the stored application with the flag
 * false; AppEnableTask makes the same call with true.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLApplication;

public final class AppDisableTask implements Runnable {
	private MOMLApplication application;
	private final String name;

	public AppDisableTask(MOMLApplication application, String name) {
		this.application = application;
		this.name = name;
	}

	public final void run() {
		MOMLApplication.removeLockScreen(this.application, false);
	}
}
