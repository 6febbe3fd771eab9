/*
 * Runs the proximity sensor's script callback with its call context; ProximityListener posts it
 * only when a callback name is set.
 */
package org.fenmevex.moml.core.framework;

final class ProximityCallbackRunner implements Runnable
{
	private ProximityListener listener = null;

	ProximityCallbackRunner(ProximityListener listener)
	{
		this.listener = listener;
	}
	
	public final void run()
	{
		this.listener.sensor.context.getFuncManager().functionExecute(this.listener.sensor.callContext, this.listener.sensor.callbackFunc);
	}
}
