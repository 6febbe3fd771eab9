/*
 * Runnable that starts the given accelerometer cover flow when it is run.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelCoverFlow;

public final class FlowStarter implements Runnable {
    private MOMLUIAccelCoverFlow flow;

    public FlowStarter(MOMLUIAccelCoverFlow flow) {
        this.flow = flow;
    }

    @Override
    public final void run() {
        flow.start();
    }
}
