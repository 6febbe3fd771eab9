/*
 * Runs on the handler's thread to hand a loaded stream to the owner thread's listener. It then
 * releases what InputStreamThread took for this delivery: one busy-counter count and the
 * "parser.sendInputStream" progress lock. The listener receives the stream even when it is null
 * because loading failed.
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;

final class InputStreamDelivery implements Runnable {
    private final InputStream inputStream;
    private InputStreamThread owner;

    InputStreamDelivery(InputStreamThread inputStreamThread, InputStream inputStream) {
        this.owner = inputStreamThread;
        this.inputStream = inputStream;
    }

    @Override
    public final void run() {
        owner.listener.onInputStream(owner.callContext, owner.resourcePath, owner.tag, inputStream);
        owner.momlContext.getBusyCounter().decrement();
        owner.momlContext.getApplicationInfo().hideProgressLockScreen("parser.sendInputStream");
    }
}
