/*
 * Posted by MessageLoop.quitLoop; throwing inside the looper's dispatch ends the innermost
 * runLoop.
 */
package org.fenmevex.moml.core.framework;

final class LoopQuitTask implements Runnable {
    private MessageLoop loop;

    LoopQuitTask(MessageLoop loop) {
        this.loop = loop;
    }

    @Override
    public final void run() {
        throw new LoopQuitException();
    }
}
