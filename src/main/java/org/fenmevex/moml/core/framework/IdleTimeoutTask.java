/*
 * Runnable that PulseTask posts to the UI handler after each pulse cycle; it calls onIdleTimeout.
 */
package org.fenmevex.moml.core.framework;

final class IdleTimeoutTask implements Runnable {

	private PulseTask owner;

	IdleTimeoutTask(PulseTask owner) {
		this.owner = owner;
	}
	
	public final void run() {
		owner.view.onIdleTimeout();
	}
}
