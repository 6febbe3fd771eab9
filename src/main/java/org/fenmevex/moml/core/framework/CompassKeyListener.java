/*
 * On the back key, unregisters the compass listener from all sensors if it is registered and
 * clears isListening, so a later read registers it again; the key is never consumed.
 */
package org.fenmevex.moml.core.framework;

import android.view.KeyEvent;
import android.view.View;

final class CompassKeyListener implements View.OnKeyListener
{
	private CompassSensor owner = null;
	
	CompassKeyListener(CompassSensor owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(owner.sensorManager != null && owner.listener != null) {
				if(owner.isListening) {
					owner.isListening = false;
					owner.sensorManager.unregisterListener(owner.listener);	
				}
			}
			break;
		default:
			break;
		}
		return false;
	}
}
