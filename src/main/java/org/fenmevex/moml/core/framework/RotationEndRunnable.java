/*
 * Calls applyResize on the handler held by a RotateAnimationListener, running the deferred
 * relayout and resize animation of the rotate-and-resize mode.
 */
package org.fenmevex.moml.core.framework;

final class RotationEndRunnable implements Runnable {
    private RotateAnimationListener listener;

    RotationEndRunnable(RotateAnimationListener rotateAnimationListener) {
        this.listener = rotateAnimationListener;
    }

    @Override
    public final void run() {
        this.listener.handler.applyResize();
    }
}
