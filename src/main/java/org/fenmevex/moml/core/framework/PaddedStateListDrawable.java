/*
 * A state list drawable that reports the padding Rect given at construction, whatever its states
 * hold, and always says padding is present; later changes to that Rect show through.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;

final class PaddedStateListDrawable extends StateListDrawable {
	
	private final Rect paddingRect;
	
	PaddedStateListDrawable(Rect padding) {
		paddingRect = padding;
	}
	
	@Override
	public final boolean getPadding(Rect padding) {
		padding.set(paddingRect);
		return true;
	}
	
}
