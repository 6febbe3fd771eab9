/*
 * Runs the USB storage monitor's script callback, but only when a call context is set;
 * UsbStorageReceiver posts it after each broadcast.
 */
package org.fenmevex.moml.core.framework;

final class UsbStorageCallbackRunner implements Runnable
{
	private UsbStorageReceiver receiver = null;
	
	UsbStorageCallbackRunner(UsbStorageReceiver receiver)
	{
		this.receiver = receiver;
	}
	
	public final void run()
	{
		if(this.receiver.monitor.callContext != null) {
			this.receiver.monitor.context.getFuncManager().functionExecute(this.receiver.monitor.callContext, this.receiver.monitor.callbackFunc);
		}
	}
}
