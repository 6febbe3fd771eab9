/*
 * Redirects touches on a SelectableButtonLayout to its inner button, scaling coordinates so any
 * point on the layout maps to the matching point on the button.
 */
package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;

final class ButtonTouchForwarder implements View.OnTouchListener {
	private SelectableButtonLayout layout;

	ButtonTouchForwarder(SelectableButtonLayout layout) {
		this.layout = layout;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		MotionEvent copyEvent = MotionEvent.obtain(event);
		float ratioX =  1.f * layout.button.getWidth() / layout.getWidth();
		float ratioY =  1.f * layout.button.getHeight() / layout.getHeight();
		// E.g. with the layout 200 px wide and the button 50 px wide, a touch at x=100 becomes
		// x=25.
		copyEvent.setLocation(event.getX() * ratioX, event.getY() * ratioY);
		layout.button.dispatchTouchEvent(copyEvent);
		copyEvent.recycle();
		// Returning true consumes the touch, so the layout's own touch handling doesn't run; the
		// button's click is forwarded back to the layout instead.
		return true;
	}
}
