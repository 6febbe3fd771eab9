/*
 * Button whose text sizing is handed to a FontFitViewProcessor attached to its MOMLUIButton;
 * measure, text and size changes are forwarded to that processor.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.widget.Button;

import java.lang.reflect.Method;

import org.fenmevex.moml.framework.pub.ui.FontFitViewProcessor;
import org.fenmevex.moml.framework.pub.ui.MOMLUIButton;

/**
 * Button객체. 
 * 핵심 부분은 FontFitViewProcessor에 위임
 * 
 *
 */
public class FontFitButton extends Button {
	private MOMLUIButton button;
	public FontFitButton(MOMLUIButton button, Context context) {
		super(context);
		this.button = button;
		
		// Zero minimums let the button measure smaller than the theme's default minimum size.
		setMinWidth(0);
		setMinHeight(0);
		setMinimumHeight(0);
		setMinimumWidth(0);
		
		// setAllCaps is looked up by reflection so the constructor still works where the method is
		// absent; getMethod then throws, and the exception is ignored.
		try {
			Method m = FontFitButton.class.getMethod("setAllCaps", boolean.class);
			if(m != null) 
				m.invoke(this, false);
		} catch (Exception e) {}
		button.setFontFit(new FontFitViewProcessor(button));
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super runs first, then the processor gets the same measure specs.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(button.getFontFit() != null) {
			button.getFontFit().measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	@Override
	public void onTextChanged(CharSequence text, int start, int before,
			int after) {
		// The super method is not called, so only the fit processor handles text changes.
		// TextView's constructor sets its text before button is assigned.
		if(button != null && button.getFontFit() != null) {
			button.getFontFit().onTextChanged(text, start, before, after);
		}
	}
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only the processor is told of size changes; the super method is not called.
		if(button.getFontFit() != null) {
			button.getFontFit().onSizeChanged(w, h, oldw, oldh);
		}
	}	
}
