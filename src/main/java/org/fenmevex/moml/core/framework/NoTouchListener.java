/*
 * Touch listener that marks every touch event as consumed, so the view's own onTouchEvent is not
 * called for them.
 */
package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;

public final class NoTouchListener implements View.OnTouchListener {
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
