/*
 * Toggle form of an item view. The constructor builds a ToggleLayout that fills the host control,
 * adds it to the host and attaches ToggleClickListener. The other methods forward text, selection,
 * measuring and image requests to that layout. The checked state here is the layout's own selected
 * flag; applyLayout and applyDefaultImage have empty bodies, and getView returns the inner button
 * rather than the layout.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class ToggleItem implements ItemView {
    MOMLControl host;
    ToggleLayout toggle;

    public ToggleItem(MOMLControl host) {
        this.host = host;
        buildToggle();
    }

    private void buildToggle() {
        Context windowContext = host.getWindowContext();
        // The byte argument only selects the public constructor; ToggleLayout ignores its value.
        toggle = new ToggleLayout(this, windowContext, (byte) 0);
        toggle.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        host.addView(toggle);
        toggle.setFocusable(false);
        toggle.setOnClickListener(new ToggleClickListener(this));
    }

    @Override
    public final void applyLayout() {
    }

    @Override
    public final boolean isChecked2() {
        return toggle.isSelected();
    }

    @Override
    public final void setChecked2(boolean checked) {
        toggle.setSelected(checked);
    }

    @Override
    public final TextView getTextView() {
        return toggle.getTextView();
    }

    @Override
    public final void setTextSizeAttr(String size) {
        toggle.setTextSizeAttr(size);
    }

    @Override
    public final void setTextValue(String text) {
        toggle.setTextValue(text);
    }

    @Override
    public final float measureSize(int type) {
        return toggle.measureItem(type);
    }

    @Override
    public final View getView() {
        return toggle.getButton();
    }

    @Override
    public final Drawable createBitmapDrawable(String imagePath, Drawable parentLayoutDrawable) {
        return toggle.cacheImage(imagePath, parentLayoutDrawable);
    }

    @Override
    public final void applyDefaultImage() {
    }
}
