/*
 * Clears the listener's dispatching flag from the main UI handler so the next accelerometer event
 * is handled again.
 */
package org.fenmevex.moml.core.framework;

final class ClearFlagTask implements Runnable {
    private AccelerometerListener listener;
    ClearFlagTask(AccelerometerListener l) { listener = l; }
	@Override
	public final void run() {
		listener.dispatching = false;
	}
}
