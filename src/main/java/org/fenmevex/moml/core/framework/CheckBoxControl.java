/*
 * Check-box control that puts a CheckBoxView inside a parent MOMLUIElement and maps the generic
 * Control calls onto it. The view is created on first use by any accessor, sized to fill the
 * parent and given a click listener. Text size, hint text, centering, checked state, measured size
 * and button-image padding all work on that one view. Measured sizes are scaled by the parent's
 * width and height ratios.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.fenmevex.moml.framework.util.MOMLMisc;

public final class CheckBoxControl implements Control {
	/**
	 * Read by CheckBoxClickListener to fire events on the element that owns this control.
	 */
	MOMLUIElement parent;

	private CheckBoxView checkBox = null;
	private CompoundButton.OnCheckedChangeListener checkedListener = new NoOpCheckedListener();

	public CheckBoxControl(final MOMLUIElement parent) {
		this.parent = parent;
		new Handler();
	}

	/**
	 * Every accessor goes through here, so calls may come in any order; the first call builds the
	 * view, adds it to the parent and installs the click listener.
	 */
	private CheckBoxView getOrCreateCheckBox() {
		if (this.checkBox == null) {
			this.checkBox = new CheckBoxView(this.parent.getWindowContext());
			this.checkBox.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			this.parent.addView(this.checkBox);

			new StringBuilder("----- ").append(checkBox.getWidth()).append(" ").append(checkBox.getHeight());
			this.checkBox.setFocusable(true);
			this.checkBox.setOnClickListener(new CheckBoxClickListener(this));
		}

		return this.checkBox;
	}

	@Override
	public TextView getLabel() {
		return getOrCreateCheckBox();
	}

	@Override
	public void setTextSize(final String textSize) {
		if(textSize == null) { 
			return;
		}

		// The string is read as a size. A result of -1 leaves the text size unchanged. Otherwise it
		// is applied in pixels.
		float size = MomlHelper.parseSizeValue(textSize, this.parent);
		if(size != -1) {
			getOrCreateCheckBox().setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	public void setHint(final String text) {
		if(text == null) {
			return;
		}

		// The hint is shown as the check box's own label text, always in black.
		getOrCreateCheckBox().setText(text);
		getOrCreateCheckBox().setTextColor(Color.parseColor("#000000"));
	}

	@Override
	public void layoutCenter() {
		getOrCreateCheckBox().setFocusable(false);

		// Copies the current layout params so the size is kept and only the gravity changes to
		// center.
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(getOrCreateCheckBox().getLayoutParams());
		new StringBuilder("Width : ").append(layout.width).append("height : ").append(layout.height);
		layout.gravity = Gravity.CENTER; 
		getOrCreateCheckBox().setOnCheckedChangeListener(this.checkedListener);
		getOrCreateCheckBox().setLayoutParams(layout);
	}

	@Override
	public boolean isSelected() {
		return getOrCreateCheckBox().isChecked();
	}

	@Override
	public void setSelected(final boolean selected) {
		getOrCreateCheckBox().setChecked(selected);
	}

	/**
	 * Type 2 returns width and type 3 returns height; any other type returns 0. measure(0, 0) asks
	 * for the view's unconstrained natural size, which is then divided by the parent's ratio. For
	 * example, a measured width of 120 with a ratio of 1.5 gives 80.
	 */
	@Override
	public float getDimension(final int type) {
		float result = 0;
		CheckBoxView view = getOrCreateCheckBox();
		if(view != null) {
			// 2: width, 3: height
			if(type == 2) {
				view.measure(0, 0);

				result = view.getMeasuredWidth()*(1.0f/this.parent.getParentWidthRatio());
			} else if(type == 3) {
				view.measure(0, 0);
				result = view.getMeasuredHeight()*(1.0f/this.parent.getParentHeightRatio());
			}
		}
		return result;
	}

	private CompoundButton getCompoundView() {
		return getOrCreateCheckBox();
	}

	/**
	 * Renders the drawable into a square bitmap whose side is the parent's layout height; for
	 * example, a height of 48 gives a 48 by 48 image. The theme path is not used.
	 */
	@Override
	public Drawable applyImage(final String themePath, final Drawable drawable) {
		int width = parent.getLayoutParams().height;

		int height = width;

		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(b);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(c);

		return new BitmapDrawable(b);
	}

	@Override
	public void clearState() {
		// Only when a button image is set, defaultImg is non-empty and the padding attribute is
		// "auto", the left padding is set to the image width plus a quarter of the text size. For
		// example, 32 + 24 / 4 gives 38 pixels, so the label clears the image.
		String defaultImg = this.parent.getAttrValue("defaultImg");

		Drawable d = null;
		if((d = getOrCreateCheckBox().getButtonDrawable()) != null && MOMLMisc.isNotEmpty(defaultImg)){
			if(this.parent.getAttrValue("padding").equals("auto")) {
				getOrCreateCheckBox().setPadding((int)(d.getIntrinsicWidth() + (getOrCreateCheckBox().getTextSize()/4.0f)), 0, 0, 0);
			}
		}
	}

	@Override
	public View getView() {
		return getCompoundView();
	}
}
