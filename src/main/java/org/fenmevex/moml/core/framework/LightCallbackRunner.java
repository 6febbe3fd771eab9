/*
 * Runs the light sensor's script callback, but only when a call context is set; LightListener
 * posts it to a Handler.
 */
package org.fenmevex.moml.core.framework;

final class LightCallbackRunner implements Runnable
{
	private LightListener listener = null;
	
	LightCallbackRunner(LightListener listener)
	{
		this.listener = listener;
	}

	public final void run()
	{
		if(this.listener.sensor.callContext != null) {
			this.listener.sensor.context.getFuncManager().functionExecute(this.listener.sensor.callContext, this.listener.sensor.callbackFunc);
		}
	}
}
