/*
 * Horizontal row of a Button and a TextView label, used as a selectable check-style control.
 * ButtonTouchForwarder rescales touches on the row onto the button, and ButtonClickForwarder sends
 * the button's click back to the row's performClick, which runs the click listener the host sets.
 * Selection state lives in the selected field and picks which pair of per-state images from the
 * images map becomes the button's press-selector background.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.fenmevex.moml.framework.pub.ui.ButtonDrawable;

final class SelectableButtonLayout extends LinearLayout {
	private SelectableButtonHost owner;
	/**
	 * SelectableButtonClickListener reads this directly; change it through setSelected so the
	 * background follows.
	 */
	boolean selected = false;
	
	/**
	 * Keyed by the stateType passed to putImage; updateBackground reads defaultImg, pressedImg,
	 * checkedImg and pressedCheckedImg.
	 */
	private HashMap images;

	private TextView label;
	Button button;
	
	SelectableButtonLayout(SelectableButtonHost owner, Context context) {
		super(context, null);
		this.owner = owner;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);		
		
		images = new HashMap();
		button = new Button(context);
		button.setOnClickListener(new ButtonClickForwarder(this));
		label = new TextView(context);
		
		// With this listener, touches on the row reach the button instead of the row's own touch
		// handling.
		setOnTouchListener(new ButtonTouchForwarder(this));
		
		button.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		
		label.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		
		addView(button);
		addView(label);
	}
	TextView getLabel() { return label; }

	public void setTextSize(String text) {
		if(text == null) return;
		float s = MomlHelper.parseSizeValue(text, owner.host);
		// A parse result of -1 leaves the size and margin unchanged.
		if(s != -1) {
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, s);
			LayoutParams lp = new LayoutParams(label.getLayoutParams());
			// The gap between button and label is a quarter of the text size in pixels; e.g. 24 px
			// text gives a 6 px left margin.
			lp.leftMargin = (int)(label.getTextSize() / 4);
			label.setLayoutParams(lp);
		}
	}
	public void setText(String text) {
		if(text == null) return;
		
		label.setText(text);
		// Every text set also forces a black text color.
		label.setTextColor(Color.parseColor("#000000"));
	}
	
	public boolean isSelected() {
		return selected;
	}

	Drawable putImage(String stateType, Drawable d) {
		// The drawable is rasterized into a square bitmap whose side is the host's layout height,
		// then stored, and the background is rebuilt.
		int size = owner.host.getLayoutParams().height;
		Bitmap b = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, size, size);
		d.draw(c);
		
		BitmapDrawable drawable = new BitmapDrawable(b);
		drawable.setTargetDensity(b.getDensity());
		
		images.put(stateType, drawable);
		updateBackground();		
		
		return drawable;
	}
	private void updateBackground() {
		Drawable displayImage; 
		Drawable pressImage;
		
		if(selected) {
			displayImage = (Drawable)images.get("checkedImg");
			pressImage = (Drawable)images.get("pressedCheckedImg");
		} else {
			displayImage = (Drawable)images.get("defaultImg");
			pressImage = (Drawable)images.get("pressedImg");
		}

		// Without a pressed image, a pressed look is derived from the display bitmap by a color
		// filter that scales each channel by 0xcc/0xff, about 80%, darkening it.
		if(displayImage != null && pressImage == null && displayImage instanceof BitmapDrawable) {
			BitmapDrawable d = (BitmapDrawable)displayImage;
			BitmapDrawable newD = new BitmapDrawable(d.getBitmap());
			newD.setTargetDensity(d.getBitmap().getDensity());
			newD.setColorFilter(new LightingColorFilter(0xffcccccc, 0x001));
			pressImage = new ButtonDrawable(newD);
		}

		StateDrawables s = new StateDrawables();
		StateListDrawable stateDrawable = s.buildPressSelector(displayImage, pressImage);
		button.setBackgroundDrawable(stateDrawable);
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
		// Rebuild the background so the image pair matches the new state.
		updateBackground();
	}
	
	float getAutoSize(int property) {
		float size = owner.host.getMOMLAutoSize(this, property);
		int margin = (int)(label.getTextSize());

		// Property 2 is handled as width and 3 as height; other values keep the host's auto size.
		if(property == 2) {
			// width: measured content plus the configured or measured button width
			int[] lp = owner.host.getMomlUpdateLayoutValues();
			// measure(0, 0) uses unspecified specs, giving the natural content size.
			measure(0, 0);
			// margin is an int, so margin / 4 truncates; e.g. 18 px text adds 4.
			float width = getMeasuredWidth() + margin / 4;
			if (lp[3] != 0){
				size = width + lp[3];
			} else {
				// With no configured button width, the measured height stands in for it, as for a
				// square button.
				size = width + getMeasuredHeight();
			}
		} else if(property == 3) {
			measure(0, 0);
			size = getMeasuredHeight();
		}

		// The result is divided by the parent height ratio; e.g. a ratio of 2 halves a 120 px
		// width to 60.
		float ratio = 1.0f / owner.host.getParentHeightRatio();

		return size * ratio;
	}
	
	Button getButton() {
		return button;
	}
}
