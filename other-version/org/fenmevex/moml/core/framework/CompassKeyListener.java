package org.fenmevex.moml.core.framework;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

/**
 * Class for receiving key event using compass sensor.
 * 
 */
final class CompassKeyListener implements OnKeyListener {

	/**
	 * current compass sensor.
	 */
	private CompassSensor owner;

	/**
	 * constructor.
	 * 
	 * @param _owner
	 *            current compass sensor.
	 */
	CompassKeyListener(CompassSensor _owner) {
		this.owner = _owner;
	}

	/**
	 * implemented method for receiving key event from device.
	 */
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (owner.sensorManager != null && owner.listener != null) {
				if (owner.registered) {
					owner.registered = false;

					// Without a sensor argument, the listener is removed from every sensor it is
					// registered with.
					owner.sensorManager.unregisterListener(owner.listener);
				}
			}
			break;
		}
		// Returning false leaves the back key unconsumed.
		return false;
	}
}
