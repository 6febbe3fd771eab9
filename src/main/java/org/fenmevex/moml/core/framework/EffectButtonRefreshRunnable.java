/*
 * Runs a deferred refresh of an effect button and then clears its refresh-pending flag.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIEffectButton;

public final class EffectButtonRefreshRunnable implements java.lang.Runnable {

	private MOMLUIEffectButton button;

	public EffectButtonRefreshRunnable(MOMLUIEffectButton button) {
		this.button = button;
	}

	@Override
	public final void run() {
		this.button.refresh();
		// Cleared only after refresh returns, not before it.
		MOMLUIEffectButton.clearRefreshPending(this.button);
	}

}
