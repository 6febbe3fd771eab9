/*
 * Check box that remembers the last drawable passed to setButtonDrawable, so that CheckBoxItem can
 * read its width through getStoredButtonDrawable when setting padding.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

final class CheckBoxWithDrawable extends CheckBox {
    // assigned during the super constructor as well, so no initializer here
    private Drawable drawable;

    public CheckBoxWithDrawable(Context context) {
        super(context, null);
    }

    @Override
    public final void setButtonDrawable(Drawable drawable) {
        super.setButtonDrawable(drawable);
        this.drawable = drawable;
    }

    public final Drawable getStoredButtonDrawable() {
        return drawable;
    }
}
