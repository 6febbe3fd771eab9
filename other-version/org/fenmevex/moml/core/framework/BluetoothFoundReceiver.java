package org.fenmevex.moml.core.framework;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * receiver for founded bluetooth devices.<br>
 * 
 */
final class BluetoothFoundReceiver extends BroadcastReceiver {
	/**
	 * store relevant BluetoothHelper object.
	 */
	private BluetoothHelper helper;

	/**
	 * constructor
	 * 
	 * @param _helper
	 *            relevant BluetoothHelper object.
	 */
	BluetoothFoundReceiver(BluetoothHelper _helper) {
		this.helper = _helper;
	}

	/**
	 * implemented method of BroadcastReceiver for receiving founded device
	 */
	public final void onReceive(Context context, Intent intent) {
		// Cleared first so that a broadcast with another action leaves foundDevice null instead of
		// keeping the previous device.
		this.helper.foundDevice = null;

		String action = intent.getAction();

		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			StringBuilder sb = new StringBuilder();
			// A device with no name gives the text "null" before the newline.
			sb.append(device.getName() + "\n" + device.getAddress());
			
			this.helper.foundDevice = sb.toString();
		}
		// Runs on every broadcast, whether a device was found or not. A null callContext is not
		// checked here.
		if (this.helper.callbackName != null) {
			this.helper.context.getFuncManager().functionExecute(this.helper.callContext, this.helper.callbackName);
		}
	}
}
