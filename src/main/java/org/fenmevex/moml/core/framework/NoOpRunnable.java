/*
 * Runnable whose run method does nothing and returns at once.
 */
package org.fenmevex.moml.core.framework;

final class NoOpRunnable implements Runnable {
	@Override
	public final void run() {
		return;
	}
}
