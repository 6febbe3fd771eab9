/*
 * Check-box form of an item view: it wraps a check box inside a MOMLControl and answers the text,
 * checked-state, measuring and image requests made on it. Every method reaches the check box
 * through ensureCheckBox, so whichever call comes first builds it, makes it fill the control, adds
 * it and wires the click listener. Clicks run the control's onClick action through
 * CheckBoxClickListener, while checked-state changes go to a listener that does nothing. Measured
 * sizes are converted with the control's parent width and height ratios.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.fenmevex.moml.framework.util.MOMLMisc;

public final class CheckBoxItem implements ItemView {
    /**
     * Installed on the check box by applyLayout; it starts as a listener with an empty body, so
     * checked changes trigger nothing.
     */
    private CompoundButton.OnCheckedChangeListener changeListener;
    private CheckBoxWithDrawable checkBox;
    /**
     * Host control of the check box; it is package-visible because CheckBoxClickListener reads it
     * to run the onClick action.
     */
    MOMLControl owner;

    public CheckBoxItem(MOMLControl control) {
        checkBox = null;
        changeListener = new NoOpCheckedListener();
        owner = control;

        new Handler();
    }

    /**
     * Builds the check box on first use with MATCH_PARENT (-1, -1) in both directions. Later calls
     * return the same instance, so the view is added to the owner just once.
     */
    private CheckBoxWithDrawable ensureCheckBox() {
        if (checkBox == null) {
            checkBox = new CheckBoxWithDrawable(owner.getWindowContext());
            checkBox.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            owner.addView(checkBox);
            new StringBuilder("----- ").append(checkBox.getWidth()).append(" ").append(checkBox.getHeight());
            checkBox.setFocusable(false);
            checkBox.setOnClickListener(new CheckBoxClickListener(this));
        }
        return checkBox;
    }

    @Override
    public final TextView getTextView() {
        return ensureCheckBox();
    }

    @Override
    public final void setTextSizeAttr(String size) {
        if (size == null)
            return;

        float ptSize = LayoutFlags.parseSize(size, owner);

        // A result of -1 from parseSize means no usable size, so the current text size stays.
        if (ptSize != -1.0f)
            ensureCheckBox().setTextSize(TypedValue.COMPLEX_UNIT_PX, ptSize);
    }

    @Override
    public final void setTextValue(String text) {
        if (text == null) {
            return;
        }

        ensureCheckBox().setText(text);
        // Every time text is set, the colour is reset to opaque black.
        ensureCheckBox().setTextColor(Color.parseColor("#000000"));
    }

    @Override
    public final void applyLayout() {
        ensureCheckBox().setFocusable(false);

        // Copies the current params into a FrameLayout variant so that gravity 17 (centre both
        // ways) can be applied.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((ViewGroup.LayoutParams) ensureCheckBox().getLayoutParams());

        new StringBuilder("Width : ").append(params.width).append("height : ").append(params.height);
        params.gravity = 17;
        ensureCheckBox().setOnCheckedChangeListener(changeListener);
        ensureCheckBox().setLayoutParams(params);
    }

    @Override
    public final boolean isChecked2() {
        return ensureCheckBox().isChecked();
    }

    @Override
    public final void setChecked2(boolean checked) {
        ensureCheckBox().setChecked(checked);
    }

    @Override
    public final float measureSize(int type) {
        float result = 0.0f;

        CheckBox checkBox;

        if ((checkBox = ensureCheckBox()) != null) {
            // Type 2 gives the natural width and type 3 the natural height, each divided by the
            // owner's matching parent ratio; any other type gives 0. For example, a measured width
            // of 120 with a ratio of 1.5 gives 80.
            if (type == 2) {
                // measure(0, 0) passes UNSPECIFIED in both directions, so the box reports its own
                // preferred size.
                checkBox.measure(0, 0);
                result = checkBox.getMeasuredWidth() * (1.0f / owner.getParentWidthRatio());
            } else if (type == 3) {
                checkBox.measure(0, 0);
                result = checkBox.getMeasuredHeight() * (1.0f / owner.getParentHeightRatio());
            }
        }

        return result;
    }

    private CompoundButton getCompoundButton() {
        return ensureCheckBox();
    }

    @Override
    public final Drawable createBitmapDrawable(String imagePath, Drawable parentLayoutDrawable) {
        Drawable drawable = null;
        // The bitmap is a square whose side is the owner's layout height, so a height of 48 gives
        // 48×48. That height must be positive, because Bitmap.createBitmap rejects zero or
        // negative sizes.
        int parentLayoutHeight = owner.getLayoutParams().height;
        Bitmap bitmap = Bitmap.createBitmap(parentLayoutHeight, parentLayoutHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        parentLayoutDrawable.setBounds(0, 0, parentLayoutHeight, parentLayoutHeight);
        parentLayoutDrawable.draw(canvas);
        drawable = new BitmapDrawable(bitmap);

        return drawable;
    }

    @Override
    public final void applyDefaultImage() {
        String defaultImage = owner.getAttrValue("defaultImg");

        Drawable drawable;

        // The padding is adjusted only when a button drawable was set, a defaultImg attribute is
        // present and padding is "auto". The left padding then becomes the drawable's width plus a
        // quarter of the text size; for example, 40 + 32/4 = 48 pixels.
        if ((drawable = ensureCheckBox().getStoredButtonDrawable()) != null && MOMLMisc.isNotEmpty(defaultImage) && owner.getAttrValue("padding").equals("auto")) {
            ensureCheckBox().setPadding((int) (drawable.getIntrinsicWidth() + ensureCheckBox().getTextSize() / 4.0f), 0, 0, 0);
        }
    }

    @Override
    public final View getView() {
        return getCompoundButton();
    }
}
