package org.fenmevex.moml.framework.pub.core;

import android.graphics.drawable.StateListDrawable;

/**
 * Receives the state-list drawable a MOMLDrawableThread built (on that worker thread).
 */
public interface DrawableListener {
	void onStateListDrawable(StateListDrawable drawable);
}
