/*
 * Sets the monitor's state from UMS connect or disconnect broadcasts. When a callback name is set,
 * it posts a UsbStorageCallbackRunner with zero delay on the current thread's looper.
 */
package org.fenmevex.moml.core.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

final class UsbStorageReceiver extends BroadcastReceiver
{
	UsbStorageMonitor monitor = null;
	
	UsbStorageReceiver(UsbStorageMonitor monitor)
	{
		this.monitor = monitor;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(Intent.ACTION_UMS_CONNECTED.equals(action)) {
			this.monitor.state = "connected";
		}
		else if(Intent.ACTION_UMS_DISCONNECTED.equals(action)) {
			this.monitor.state = "disconnected";
		}
		
		// Runs for any received action, even one matching neither branch, which leaves state
		// unchanged.
		if(this.monitor.callbackFunc != null) {
			new Handler().postDelayed(new UsbStorageCallbackRunner(this), 0);
		}
	}
}
