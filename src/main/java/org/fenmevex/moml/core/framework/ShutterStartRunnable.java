/*
 * Posted 100 ms after openShutter; starts the blade animation thread, which returns at once if one
 * already exists.
 */
package org.fenmevex.moml.core.framework;

/**
 * 셔터 애니메이션을 시작하는 Runnable.
 *
 */
final class ShutterStartRunnable implements Runnable {

	private ShutterAnimationView view;

	ShutterStartRunnable (ShutterAnimationView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.startAnimationThread();
	}
	
}
