/*
 * Runnable that calls MOMLApplication.removeLockScreen for the stored application with the flag
 * true; AppDisableTask makes the same call with false.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLApplication;

public final class AppEnableTask implements Runnable {
	private MOMLApplication application;
	private final String name;

	public AppEnableTask(MOMLApplication application, String name) {
		this.application = application;
		this.name = name;
	}

	public final void run() {
		MOMLApplication.removeLockScreen(this.application, true);
	}
}
