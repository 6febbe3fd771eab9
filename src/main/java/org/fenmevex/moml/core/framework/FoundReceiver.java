/*
 * Handles Bluetooth device-found broadcasts for BluetoothScanner: it writes the device into
 * foundDevice as "name\naddress" and runs the script callback when one is set.
 */
package org.fenmevex.moml.core.framework;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FoundReceiver extends BroadcastReceiver
{
	private BluetoothScanner owner = null;

	FoundReceiver(BluetoothScanner owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cleared first, so any other action leaves foundDevice null when the callback runs.
		owner.foundDevice = null;

		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			owner.foundDevice = device.getName() + "\n" + device.getAddress();
		}
		
		if(owner.callbackFunc != null) {
			owner.context.getFuncManager().functionExecute(owner.callContext, owner.callbackFunc);
		}
	}
}
