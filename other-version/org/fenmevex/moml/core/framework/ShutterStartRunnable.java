/*
 * Posted by startAnimation with a 100 ms delay; it calls startThread on the shutter view, which
 * does nothing if a thread already exists.
 */
package org.fenmevex.moml.core.framework;

final class ShutterStartRunnable implements Runnable {
    private ShutterAnimationView shutter;

    ShutterStartRunnable(ShutterAnimationView shutter) {
        this.shutter = shutter;
    }

    @Override
    public final void run() {
        shutter.startThread();
    }
}
