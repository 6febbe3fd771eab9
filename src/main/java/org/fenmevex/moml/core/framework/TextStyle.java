/*
 * Keeps the text colours and font of a MOMLUIElement and applies them when its view is a TextView,
 * recording each accepted value as an attribute on the element. Both colour setters rebuild the
 * whole colour state list, so every call applies both the normal and pressed colours.
 */
package org.fenmevex.moml.core.framework;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import org.fenmevex.moml.framework.util.MOMLMisc;

public class TextStyle
{
	private MOMLUIElement control = null;

	/**
	 * Both colours are kept even when the view is not a TextView, so a later setter applies them
	 * together.
	 */
	private int normalColor = android.graphics.Color.BLACK;
	// WHITE (-1) means no separate pressed color
	private int pressedColor = android.graphics.Color.WHITE;

	public TextStyle(MOMLUIElement control)
	{
		this.control = control;
	}

	public TextView getTextView()
	{
		android.view.View view = control.getCtrlView();
		return (view instanceof TextView)? (TextView)view : null;
	}

	private void applyTextColors()
	{
		android.widget.TextView view = getTextView();
		if(view == null){
			return;
		}

		// With no pressed colour a single catch-all entry is used. Otherwise the pressed,
		// unfocused entry comes first, because a state list uses the first entry that matches.
		ColorStateList ll = null;
		if(pressedColor == Color.WHITE){
			ll = new ColorStateList(
				new int[][] { new int[] {} },
				new int[] { normalColor });
		}
		else{
			ll = new ColorStateList(
				new int[][] {
					new int[] { android.R.attr.state_pressed, -android.R.attr.state_focused }/* pressed */,
					new int[] {},
				},
				new int[] {
					pressedColor,
					normalColor,
				});
		}

		view.setTextColor(ll);
	}

	public final void setTextColor(String val)
	{
		// Invalid values change neither the colour nor the attribute.
		if(ValueValidator.matchesKind(ValidationKind.COLOR, val) == false){
			return;
		}

		normalColor = Color.parseColor(val);
		applyTextColors();
		control.setAttrValue("textColor", val);
	}
	public final void setPressedTextColor(String val)
	{
		if(ValueValidator.matchesKind(ValidationKind.COLOR, val)){
			pressedColor = Color.parseColor(val);
			control.setAttrValue("pressedTextColor", val);
		}
		else{
			// An invalid value clears the pressed colour and records "auto".
			pressedColor = Color.WHITE;
			control.setAttrValue("pressedTextColor", "auto");
		}

		applyTextColors();
	}

	public final void setFont(String fontName)
	{
		android.widget.TextView textView = getTextView();
		if(textView == null){
			return;
		}

		// Names are split on '|' when one is present, else on ','. Entries ending in .ttf or .otf
		// are resolved relative to the element's path. The current style is kept, and the first
		// typeface that exists and differs from the current one is applied, so "A|b.ttf" tries A
		// before the resolved b.ttf.
		if(MOMLMisc.isNotEmpty(fontName)){
			int style = Typeface.NORMAL;
			Typeface oldFace = textView.getTypeface();
			if(oldFace != null){
				style = oldFace.getStyle();
			}

			String delims = ",";
			if(fontName.indexOf('|') >= 0){
				delims = "\\|";
			}
			String[] fontList = fontName.split(delims);
			if(fontList != null){
				Typeface typeface = null;
				for(int i = 0; i < fontList.length; i++){
					String font = fontList[i];
					String lower = font.toLowerCase();
					if(lower.endsWith(".ttf") || lower.endsWith(".otf")){
						String path = MOMLMisc.combinePath(control.uiElement.getRelativePath(), font);
						font = control.getMomlContext().getResFileManager().calculateResPath(path);
					}

					typeface = control.getMomlContext().getFontManager().getTypeface(font, style);
					if(typeface != null && typeface != oldFace){
						break;
					}
				}

				if(typeface != null && typeface != oldFace){
					textView.setTypeface(typeface);
				}
			}
		}
	}
}
