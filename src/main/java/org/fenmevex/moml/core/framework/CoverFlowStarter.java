/*
 * Runnable that starts the given cover flow when run, so the start can be posted to a handler or
 * thread.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelCoverFlow;

public final class CoverFlowStarter implements Runnable {
	private MOMLUIAccelCoverFlow flow;

	public CoverFlowStarter(final MOMLUIAccelCoverFlow flow) {
		this.flow = flow;
	}

	@Override
	public void run() {
		this.flow.start();
	}
}
