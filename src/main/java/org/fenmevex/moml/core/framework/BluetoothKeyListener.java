/*
 * Stops the Bluetooth scan's device-found broadcasts when the back key reaches the view, by
 * clearing the scanner's discovering flag and unregistering its receiver.
 */
package org.fenmevex.moml.core.framework;

import android.view.KeyEvent;
import android.view.View;

final class BluetoothKeyListener implements View.OnKeyListener
{
	private BluetoothScanner owner = null;
	
	BluetoothKeyListener(BluetoothScanner owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(owner.adapter != null && owner.receiver != null && owner.discovering) {
				owner.discovering = false;
				owner.context.getMomlView().getContext().unregisterReceiver(owner.receiver);
			}
			break;
		default:
			break;
		}
		// Returning false leaves the key unconsumed, so the view's default back handling still
		// runs.
		return false;
	}
}
