/*
 * Builds an Android EditText for an editable text element and applies its script attributes:
 * placeholder and its color, input language, return-key type and handler, enabled state, maximum
 * length and initial focus. Every setter goes through getCtrlView, which creates the field on
 * first use and attaches its touch, text-change and focus listeners. Turning focus on shows the
 * soft keyboard and registers the field with the UI frame manager as the focused edit text,
 * together with a keyboard offset. The static helpers reapply that registration and read or clear
 * the keyboard-shown flag.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.EditTextEditorActionListener;
import org.fenmevex.moml.core.framework.EditTextFocusListener;
import org.fenmevex.moml.core.framework.EditTextTouchListener;
import org.fenmevex.moml.core.framework.EditTextWatcher;
import org.fenmevex.moml.core.framework.UIFrameManager;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIEditText extends MOMLUILabel {
	
	/**
	 * Built on first use and shared by all instances; placeHolder and placeholder are both
	 * registered against the same placeholder accessor.
	 */
	public static ObjectApiInfo objApiInfo;
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("EDIT", "1.1.6", "1.0.0", "", MOMLUIEditText.class.getSuperclass());
			
			objApiInfo.registerMethod("setHint", null, 1, 	"1.0.0", "1.0.0", "1.1.1");
			
			objApiInfo.registerProperty("placeHolder", "placeholder", "1.1.1", "1.1.1", "1.1.2");
			objApiInfo.registerProperty("placeholder", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("placeholderColor", null, "1.1.6", "1.1.6", "");
			objApiInfo.registerProperty("onReturnKey", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("returnKeyType", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("focused", "MomlFocused", "1.1.4", "1.1.4", "");
		}
		return objApiInfo;
	}    
	
	/**
	 * Fallbacks for the attributes this element adds; any other name, such as placeholderColor or
	 * maxLength, goes to the label's defaults.
	 */
	protected final String getDefaultAttrValue(String optionName) {
		if (optionName.equals("placeholder")) {
			return "";

		}else if (optionName.equals("language")) {
			return "";

		} else if (optionName.equals("enable")) {
			return "true";

		} else if (optionName.equals("textFormat")) {
			return "text";

		} else if (optionName.equals("returnKeyType")) {
			return "unspecified";

		} else if (optionName.equals("onReturnKey")) {
			return "";

		} else if (optionName.equals("returnKeyText")) {
			return "";

		} else if (optionName.equals("focused")) {
			return "false";			
		} else {
			return super.getDefaultAttrValue(optionName);
		}
	}
	
	private boolean keyboardShown;
	
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		// Runs before the reads below so values under the older names inputOption and placeHolder
		// are in place when returnKeyType and placeholder are read.
		copyDeprecatedAttr("inputOption", "returnKeyType");
		copyDeprecatedAttr("placeHolder", "placeholder");
		
		setPlaceholder(parseLayoutAttrScript("placeholder"));
		setPlaceholderColor(parseLayoutAttrScript("placeholderColor"));
		setLanguage(getAttrScriptResult("language"));

		setReturnKeyType(parseLayoutAttrScript("returnKeyType"));
		setOnReturnKey(parseLayoutAttrScript("onReturnKey"));
		setEnable(getAttrScriptResult("enable"));
		setMaxLength(getAttrScriptResult("maxLength"));
		// Applied last, after setEnable: a disabled field is not focusable, so requestFocus fails
		// and no keyboard is shown.
		setMomlFocused(MOMLMisc.parseBoolean(parseLayoutAttrScript("focused"), false));
	}

	public MOMLUIEditText(MOMLContext momlContext, MOMLUIFrameLayout parent, ElementBuilder builder) {
		super(momlContext, parent, builder);
	}
	
	private void applyMultiLineMode() {
		UIFrameManager m = getMomlContext().getUIManager();
		// Acts only when another field, or none, is registered as focused. The keyboardMargin is
		// scaled by the parent height ratio and truncated, so 40 with a ratio of 1.5 gives 60. A
		// zero margin skips scaling.
		if (m.getFocusedEditText() != ctrlView){
			m.setFocusedEditText((EditText)ctrlView);
			float offset = MOMLMisc.parseLenientFloat(getAttrValue("keyboardMargin"));
			if(offset != 0){ offset *= getParentHeightRatio(); }
			m.setInputOffset	((int)offset);
		}
	}
	
	public EditText getCtrlView(){
		// Created once on first access and added as the only control child. Later getCtrlView
		// calls inside this block return the new field.
		if (ctrlView == null){
			ctrlView = new EditText(getWindowContext());
			getCtrlView().setFilters(new InputFilter[]{});
			ctrlView.setScrollContainer(false);
			ctrlView.setOnTouchListener(new EditTextTouchListener(this));
			getCtrlView().addTextChangedListener(new EditTextWatcher(this));
			getCtrlView().setOnFocusChangeListener(new EditTextFocusListener(this));
			addView(ctrlView);			
		}
		return (EditText)ctrlView;
	}

	public void setReturnKeyType(String str) {
		setAttrValue("returnKeyType", str);
		
		EditText et = getCtrlView();
		// str must be non-null. An unrecognised value leaves the IME options as they were. Both
		// default and unspecified map to IME_ACTION_UNSPECIFIED.
		if (str.equals("done")) {
			et.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else if (str.equals("go")) {
			et.setImeOptions(EditorInfo.IME_ACTION_GO);
		} else if (str.equals("next")) {
			et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		} else if (str.equals("none")) {
			et.setImeOptions(EditorInfo.IME_ACTION_NONE);
		} else if (str.equals("search")) {
			et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		} else if (str.equals("send")) {
			et.setImeOptions(EditorInfo.IME_ACTION_SEND);
		} else if (str.equals("unspecified")) {
			et.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
		} else if (str.equals("default")) {//device default
			et.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
		}
		
		if ((et.isFocused())&&(et.isEnabled())) {
			//update displayed type and return text. disable and enable force
			et.setEnabled(false);
			et.setEnabled(true);
		}
	}
	
	public void setOnReturnKey(String str) {
		setAttrValue("onReturnKey", str);
		
		// An empty handler attaches no editor-action listener.
		if (MOMLMisc.isNotEmpty(str)) {
			getCtrlView().setOnEditorActionListener(new EditTextEditorActionListener(this));
		}
	}
	
	public void setMomlFocused(boolean val) {
		if (val) {
			// The keyboard is shown only when focus is granted. keyboardShown then stays true
			// until resetKeyboardShown clears it.
			if(getCtrlView().requestFocus()){
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
				applyMultiLineMode();
				imm.showSoftInput(getCtrlView(), InputMethodManager.SHOW_IMPLICIT);
				keyboardShown = true;
			}
		} else {
			// Turning focus off only clears focus; the keyboard flag is left as it is.
			if(getCtrlView().isFocused())
				getCtrlView().clearFocus();
		}
	} 
	
	public boolean getMomlFocused() {
		return getCtrlView().isFocused();
	} 
	
	private void setMaxLength(String str) {
		setAttrValue("maxLength", str);
		
		if (MOMLMisc.isNotEmpty(str)) {
			// The length filter replaces any earlier filters, so "10" caps input at 10 characters.
			// An empty value removes the cap.
			int maxlength = MOMLMisc.parseLenientInt(str);
			getCtrlView().setFilters(new InputFilter[]{new InputFilter .LengthFilter(maxlength)});
		} else {
			getCtrlView().setFilters(new InputFilter[]{});
		}
	}
	
	private void setEnable(String str) {
		setAttrValue("enable", str);
		
		// Any value other than exactly "false" enables the field, so "FALSE" or "no" still enable
		// it.
		boolean enable = !(str.equals("false"));
		getCtrlView().setClickable(enable);
		getCtrlView().setEnabled(enable);
		getCtrlView().setFocusable(enable);
		getCtrlView().setFocusableInTouchMode(enable);
	}
	
	public void setPlaceholder(String str) {
		setAttrValue("placeholder", str);
		
		getCtrlView().setHint(str);
	}
	
	public void setPlaceholderColor(String str) {
		if(MOMLColor.isColor(str)){
			setAttrValue("placeholderColor", str);
			getCtrlView().setHintTextColor(MOMLColor.parseColor(str));
		}
	}
	
	public void setLanguage(String str) {
		if (MOMLMisc.isNotEmpty(str)) {
			setAttrValue("language", str);
			
			if (str.equals("english")) {
				// english with the text format also switches the input type to visible-password
				// text. Any other language name passes through verbatim, and an empty one yields
				// "defaultInputmode=;".
				if(getAttrValue("textFormat").equals("text"))
					getCtrlView().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				getCtrlView().setPrivateImeOptions("defaultInputmode=english;");
			} else if (str.equals("korean")) {
				getCtrlView().setPrivateImeOptions("defaultInputmode=korean;");
			} else {
				getCtrlView().setPrivateImeOptions("defaultInputmode="+str+";");
			}
		} else {
			getCtrlView().setPrivateImeOptions("defaultInputmode=;");
		}
	}
	
	public void setHint(String hint) {
		// Unlike setPlaceholder, this ignores null and records no attribute.
		if (hint == null) {
			return;
		}
		
		getCtrlView().setHint(hint);
	}

	/** True when the field takes several lines (the multi-line input flag set by the label's multiLine mode). */
	public boolean isMultiLine() {
		return (getCtrlView().getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
	}

	public static void showKeyboardOf(MOMLUIEditText element){
		// Registers the field and keyboard offset with the frame manager only; it does not call
		// showSoftInput or set keyboardShown.
		element.applyMultiLineMode();
	}
	public static boolean isKeyboardShown(MOMLUIEditText element){
		return element.keyboardShown;
	}
	
	public static void resetKeyboardShown(MOMLUIEditText element){
		element.keyboardShown = false ;
	}

}
