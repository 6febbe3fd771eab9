/*
 * Check box that keeps the drawable last passed to setButtonDrawable so it can be read back. The
 * getter returns null until one has been set.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

final class CheckBoxView extends CheckBox {
	private Drawable buttonDrawable;

	public CheckBoxView(final Context context) {
		super(context, null);
	}

	@Override
	public void setButtonDrawable(final Drawable drawable) {
		super.setButtonDrawable(drawable);
		this.buttonDrawable = drawable;
	}

	public Drawable getButtonDrawable() {
		return buttonDrawable;
	}
}
