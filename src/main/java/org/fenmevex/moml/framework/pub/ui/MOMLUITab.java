/*
 * Builds one tab of a tab bar: an image view whose background is a state selector over default,
 * pressed, checked and pressed-checked drawables, with an optional centered text label added after
 * it. The bar creates each tab with its position index, and a click reports that index to the
 * TabClickListener. The bar answers by calling setSelected on each tab. Selection goes to the
 * image view, which makes the selector show the checked drawables, and is kept in a flag that
 * getSelected reads.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.MomlHelper;
import org.fenmevex.moml.core.framework.StateDrawables;
import org.fenmevex.moml.core.framework.TabClickListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLUITab extends MOMLUIElement {
	private TextView textLabel;
	private boolean selected = false;
	
	private ImageView imageView = null;
	/**
	 * Position of this tab in its bar, counted from 0; it is the value passed to the listener on
	 * click.
	 */
	private int index;
	
	public MOMLUITab(MOMLContext context, MOMLUIFrameLayout parent, ElementBuilder uiElement, TabClickListener clickListener, int index) {
		super(context, parent, uiElement);
		this.index = index;
		
		// Without an element builder no listener is attached here; the bar sets one after
		// construction anyway.
		if (uiElement != null) {
			setTabClickListener(clickListener);
		}
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		getAttrValue("defaultImg");
		getAttrValue("pressedImg");
		getAttrValue("checkedImg");
		getAttrValue("pressedCheckedImg");
		
		// The image is added before the label, so the label is drawn over it.
		initImage();

		initTextLabel(getAttrValue("text"));
		// Font size has to follow initTextLabel, because it is ignored when no label was created.
		applyFontSize(getAttrValue("fontSize"));
		setTextAlign(getAttrValue("textAlign"));
	}

	private void initImage() {
		imageView = new ImageView(getWindowContext());
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		this.addView(imageView);
	}
	
	public void setTabClickListener(final TabClickListener listener) {
		// a tap tells the listener (the bar) which tab it was
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onUIClick(index);
			}
		});
	}

	private void initTextLabel(String textValue) {
		if (textValue == null) {
			return;
		}
		
		textLabel = new TextView(getWindowContext());
		this.addView(textLabel);
		textLabel.setGravity(Gravity.CENTER);
		textLabel.setText(textValue);
	}		
	
	private void applyFontSize(String fontSizeStr) {
		if (fontSizeStr == null || textLabel == null) {
			return;
		}
		
		float fontSize = MomlHelper.parseSizeValue(fontSizeStr, this);
		// -1 means the size could not be parsed
		if (fontSize != -1.0F) {
			// The parsed value is applied as raw pixels, not as scaled sp.
			textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		}
	}	
	
	public void setText(String newString) {
		if(textLabel == null) {
			return;
		}
		
		if(newString == null)
			return;
		
		textLabel.setText(newString);
	}
	
	public void setTextAlign(String textAlign) {
		if (textAlign == null) {
			return;	
		}

		setViewAlign(textAlign, textLabel);
	}	
	
	@Override
	public void setSelected(boolean selectValue) {
		// Without an image view the tab view itself takes the selected state. Otherwise only the
		// image view does, and that is what switches its selector to the checked drawables.
		if (imageView == null) {
			super.setSelected(selectValue);
			selected = selectValue;
			return;
		}

		imageView.setSelected(selectValue);
		selected = selectValue;
	}

	public boolean getSelected() {
		return selected;
	}
	
	public ImageView getImg() {
		return imageView;
	}
	
	@Override
	protected final String getDefaultAttrValue(String attrName) {
		return null;
	}
	
	@Override
	public void updateImage(String targetImageSrc, Drawable targetImageDw, String availableState) {
		super.preUpdateImage(targetImageSrc, targetImageDw);

		new StateDrawables();
		// The selector is built from the four drawables held by the base element and set as the
		// image's background, so the pressed and selected states pick which one shows.
		StateListDrawable drawable = StateDrawables.buildCheckSelector(defaultDw, pressedDw, checkedDw, pressedCheckedDw);
		imageView.setBackgroundDrawable(drawable);

		super.postUpdateImage(targetImageSrc, availableState);
	}
	
	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
		super.onLayout(arg0, arg1, arg2, arg3, arg4);
	}

}
