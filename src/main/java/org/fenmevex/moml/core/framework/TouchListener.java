package org.fenmevex.moml.core.framework;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds an element's touches to its GestureHandler (touch-in, double click, flicks).
 */
final class TouchListener implements View.OnTouchListener {
	private final GestureDetector detector;

	TouchListener(MOMLUIElement owner) {
		detector = new GestureDetector(owner.getWindowContext(), owner.gestureHandler);
	}

	/**
	 * Clickable views keep their own click and long-click handling, so the touch is left to them.
	 * Other views take it, or they would get no events after the down.
	 */
	public final boolean onTouch(View view, MotionEvent event) {
		detector.onTouchEvent(event);
		return !view.isClickable() && !view.isLongClickable();
	}
}
