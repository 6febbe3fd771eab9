package org.fenmevex.moml.core.framework;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

/**
 * Class for receiving key event discovering bluetooth devices.
 * 
 */
final class BluetoothKeyListener implements OnKeyListener {

	/**
	 * store relevant bluetooth helper object.
	 */
	private BluetoothHelper helper;

	/**
	 * constructor
	 * 
	 * @param _helper
	 *            relevant BluetoothHelper object.
	 */
	BluetoothKeyListener(BluetoothHelper _helper) {
		this.helper = _helper;
	}

	/**
	 * implemented method of onKeyListener for receiving key event.
	 */
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Clearing discovering before unregistering limits this to one unregister for each
			// registration made in startDiscovery.
			if (helper.adapter != null && helper.receiver != null && helper.discovering) {
				helper.discovering = false;
				helper.context.getMomlView().getContext().unregisterReceiver(helper.receiver);
			}
			break;
		}

		// Returning false leaves the back key unconsumed, so the view's normal handling still
		// runs.
		return false;
	}
}
