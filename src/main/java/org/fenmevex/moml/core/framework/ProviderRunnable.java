/*
 * Runs a bound ResultProvider, stores its value in slot 0 of the shared result array, then wakes
 * one thread waiting on the bound lock. bind must be called before run and returns the same
 * object.
 */
package org.fenmevex.moml.core.framework;

public final class ProviderRunnable implements Runnable {
	
	private final Object[] result;
	private ResultProvider provider;
	private Object lock;

	public ProviderRunnable(Object[] result) {
		this.result = result;
	}
	
	public final Runnable bind(ResultProvider provider, Object lock) {
		this.provider = provider;
		this.lock = lock;
		return this;
	}

	@Override
	public final void run() {
		result[0] = provider.provide();
		synchronized (lock) {
			lock.notify();
		}
	}
}
