/*
 * Touch listener that forwards every touch on its view to the switch's inner SwitchView. It always
 * reports the event as consumed, so the view gets the whole gesture.
 */
package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLBaseSwitch;

public final class SwitchTouchListener implements View.OnTouchListener {
	private MOMLBaseSwitch switchView;

	public SwitchTouchListener(final MOMLBaseSwitch switchView) {
		this.switchView = switchView;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		MOMLBaseSwitch.getSwitchView(this.switchView).onTouchEvent(event);
		return true;
	}
}
