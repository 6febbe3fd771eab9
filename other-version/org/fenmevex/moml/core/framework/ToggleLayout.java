/*
 * Horizontal row of a button followed by a text label, working as a two-state toggle. The selected
 * flag picks which pair of cached images forms the button's state background: checkedImg with
 * pressedCheckedImg, or defaultImg with pressedImg. That background is rebuilt every time an image
 * is cached or the flag changes. Touches on the label are replayed on the button, and button
 * clicks become clicks on this layout, so the listener ToggleItem sets on the layout handles both.
 * Images are rendered into square bitmaps sized by the host control's layout height.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.fenmevex.moml.framework.pub.ui.ButtonDrawable;

final class ToggleLayout extends LinearLayout {
    Button button;
    /**
     * Maps image attribute names such as defaultImg to the drawables rendered by cacheImage; it is
     * a raw map, so values are cast to Drawable when read.
     */
    private HashMap imageCache;
    private ToggleItem owner;
    private TextView label;
    /**
     * Kept apart from View's own selected state; isSelected and setSelected are overridden to use
     * this flag.
     */
    boolean selected = false;

    private ToggleLayout(ToggleItem owner, Context context) {
        super(context, null);
        this.owner = owner;
        // Orientation 0 is horizontal, and gravity 16 centres the children vertically.
        setOrientation(0);
        setGravity(16);
        imageCache = new HashMap();
        button = new Button(context);
        button.setOnClickListener(new ButtonClickListener2(this));
        label = new TextView(context);
        label.setOnTouchListener(new TouchForwardListener(this));
        button.setLayoutParams(new LayoutParams(-2, -2));
        label.setLayoutParams(new LayoutParams(-2, -2));
        addView(button);
        addView(label);
    }

    /**
     * Public entry point; marker is ignored and only gives this constructor a signature distinct
     * from the private one.
     */
    public ToggleLayout(ToggleItem itemParam, Context context, byte marker) {
        this(itemParam, context);
    }

    public final TextView getTextView() {
        return label;
    }

    public final void setTextSizeAttr(String size) {
        if (size == null)
            return;

        float ptSize = LayoutFlags.parseSize(size, owner.host);

        // A result of -1 from parseSize means no usable size, which leaves the label unchanged.
        if (ptSize != -1.0f) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ptSize);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(label.getLayoutParams());
            // The gap between button and label is a quarter of the text size in pixels, so 24 px
            // text gives a 6 px left margin.
            int textSizeDiv4 = (int) (label.getTextSize() / 4.0f);
            params.leftMargin = textSizeDiv4;
            label.setLayoutParams(params);
        }
    }

    public final void setTextValue(String text) {
        if (text == null) {
            return;
        }

        label.setText(text);
        label.setTextColor(Color.parseColor("#000000"));
    }

    public final boolean isSelected() {
        return selected;
    }

    /**
     * Renders the given drawable into a square bitmap whose side is the host's layout height and
     * stores it under key, replacing any earlier drawable for that key. It then rebuilds the
     * background at once. The host height must be positive, because createBitmap rejects zero or
     * negative sizes.
     */
    public final Drawable cacheImage(String key, Drawable layout) {
        Drawable drawable = null;
        int parentLayoutHeight = owner.host.getLayoutParams().height;
        Bitmap bitmap = Bitmap.createBitmap(parentLayoutHeight, parentLayoutHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layout.setBounds(0, 0, parentLayoutHeight, parentLayoutHeight);
        layout.draw(canvas);
        drawable = new BitmapDrawable(bitmap);
        ((BitmapDrawable) drawable).setTargetDensity(bitmap.getDensity());
        // Matching the target density to the bitmap's keeps the drawable's intrinsic size equal to
        // the bitmap's pixel size.
        imageCache.put(key, drawable);
        updateBackground();

        return drawable;
    }

    private void updateBackground() {
        Drawable selectedDrawable;
        Drawable callbackDrawable;

        if (selected) {
            selectedDrawable = (Drawable) imageCache.get("checkedImg");
            callbackDrawable = (Drawable) imageCache.get("pressedCheckedImg");
        } else {
            selectedDrawable = (Drawable) imageCache.get("defaultImg");
            callbackDrawable = (Drawable) imageCache.get("pressedImg");
        }

        // When no pressed image is cached for the current state, a pressed look is made from the
        // normal bitmap by applying a LightingColorFilter to a copy and wrapping it in a
        // ButtonDrawable.
        if (selectedDrawable != null && callbackDrawable == null && (selectedDrawable instanceof BitmapDrawable)) {
            BitmapDrawable selectedBitmapDrawable = (BitmapDrawable) selectedDrawable;
            BitmapDrawable callbackBitmapDrawable = new BitmapDrawable(selectedBitmapDrawable.getBitmap());
            callbackBitmapDrawable.setColorFilter(new LightingColorFilter(-3355444, 1));
            callbackDrawable = new ButtonDrawable(callbackBitmapDrawable);
        }

        // Either drawable can still be null here when nothing has been cached under that key.
        StateListDrawable buttonStateDrawable = (new ButtonStateFactory()).createStateListDrawable(selectedDrawable, callbackDrawable);
        button.setBackgroundDrawable(buttonStateDrawable);
    }

    public final void setSelected(boolean value) {
        selected = value;
        updateBackground();
    }

    /**
     * Type 2 gives a quarter of the text size, plus the measured row width, plus the host's
     * update-layout value at index 3 (or the measured height when that value is 0). Type 3 gives
     * the measured height, and other types keep getMOMLAutoSize's result. Every result is divided
     * by the host's parent height ratio. For example, 24 px text, a 100×40 row and index 3 at 0
     * give 6 + 100 + 40 = 146, and 73 with a ratio of 2.
     */
    public final float measureItem(int type) {
        float first = owner.host.getMOMLAutoSize(this, type);
        int textSize = (int) label.getTextSize();

        if (type == 2) {
            int secondToLast = owner.host.getMomlUpdateLayoutValues()[3];
            measure(0, 0);
            int justMeasuredWidth = getMeasuredWidth();
            int justMeasuredHeight = getMeasuredHeight();
            first = textSize / 4 + justMeasuredWidth;

            if (secondToLast != 0) {
                first += secondToLast;
            } else {
                first += justMeasuredHeight;
            }
        } else if (type == 3) {
            measure(0, 0);
            first = getMeasuredHeight();
        }

        return first * (1.0f / owner.host.getParentHeightRatio());
    }

    public final Button getButton() {
        return button;
    }
}
