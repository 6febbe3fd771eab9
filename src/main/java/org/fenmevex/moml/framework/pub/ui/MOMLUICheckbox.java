/*
 * Provides a checkbox element whose control is chosen on first use: a switch, an image-based
 * selectable button, or a standard checkbox, depending on style and whether defaultImg is set.
 * setMOMLAttribute resolves the style first so the right control is built, then applies images,
 * text, colors, font and selection, each only when that attribute is flagged for update. Text
 * color and font go through a text appearance wrapper. Images pass through the control and are
 * merged into a state-list drawable when its view is a CompoundButton.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.CompoundButton;

import org.fenmevex.moml.core.framework.CheckboxTextViewWrapper;
import org.fenmevex.moml.core.framework.Control;
import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.StateDrawables;
import org.fenmevex.moml.core.framework.TextAppearanceController;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUICheckbox extends MOMLUIElement {
	private Control toggle = null;
	private String style = null;
	private TextAppearanceController textStyle = new CheckboxTextViewWrapper(this, this);
	
	/**
	 * The control is created once and cached, so a later style or defaultImg change does not swap
	 * its kind. Any defaultImg picks the image button regardless of style; "iOS" without an image
	 * picks the switch; anything else picks the standard checkbox.
	 */
	public Control getToogle(){
		if(toggle == null){
			boolean isImage = MOMLMisc.isNotEmpty(getAttrValue("defaultImg"));
			if(style != null && style.equals("iOS") && isImage == false){
				toggle = new org.fenmevex.moml.core.framework.SwitchControl(this);
			}else if(isImage == true){
				toggle = new org.fenmevex.moml.core.framework.SelectableButtonHost(this);
			}else{
				toggle = new org.fenmevex.moml.core.framework.CheckBoxControl(this);
			}
		}
		return toggle;
	}
	
    public static ObjectApiInfo objApiInfo;
    
    public static ObjectApiInfo getObjectApiInfo(){
        if(objApiInfo == null){
            objApiInfo = ObjectApiInfo.createObjectApiInfo("CHECKBOX", "1.1.4", "1.0.0", "", MOMLUICheckbox.class.getSuperclass());
            
            objApiInfo.registerProperty("selected", null, "1.1.0", "1.1.0", "");
            objApiInfo.registerProperty("checkedImg", null, "1.0.0", "1.0.0", "");
            objApiInfo.registerProperty("pressedCheckedImg", null, "1.0.0", "1.0.0", "");
            objApiInfo.registerProperty("fontShadow", "textShadow", "1.1.0.hidden", "1.1.0", "1.1.4");
            objApiInfo.registerProperty("textShadow", null, "1.1.4.hidden", "1.1.4", "");
            objApiInfo.registerProperty("fontSize", null, "1.0.0.hidden", "1.0.0", "");
            objApiInfo.registerProperty("fontColor", "textColor", "1.0.0.hidden", "1.0.0", "1.1.4");
            objApiInfo.registerProperty("textColor", null, "1.1.4.hidden", "1.1.4", "");
            objApiInfo.registerProperty("pressedTextColor", null, "1.1.4.hidden", "1.1.4", "");
            objApiInfo.registerProperty("fontFace", null, "1.1.2.hidden", "1.1.2", "");
            objApiInfo.registerProperty("textAlign", null, "1.0.0.hidden", "1.0.0", "");
            objApiInfo.registerProperty("fontStyle", null, "1.0.0.hidden", "1.0.0", "");
            objApiInfo.registerProperty("text", null, "1.0.0.hidden", "1.0.0", "");
         }
        
        return objApiInfo;
    }
    
	public MOMLUICheckbox(MOMLContext context, MOMLUIFrameLayout superElement, ElementBuilder builder) {
		super(context, superElement, builder);
	}
	
	@Override
	protected void setMOMLAttribute() {
		// The style has to be resolved before the first getToogle() call, because the control kind
		// is fixed once it is created; its view is then built before the superclass applies shared
		// attributes.
		if(this.isUpdateNeedAttr("style")){
			String style = parseLayoutAttrScript("style");
			applyStyle(style);
		}
		this.getToogle().getView();
		super.setMOMLAttribute();
		copyDeprecatedAttr("fontColor", "textColor");
		
		// The four image attributes are parsed together whenever defaultImg needs an update, and
		// the control re-centers afterwards.
		if(this.isUpdateNeedAttr("defaultImg")){
			Control toogle = getToogle();
			parseLayoutAttrScript("defaultImg");
			parseLayoutAttrScript("pressedImg");
			parseLayoutAttrScript("checkedImg");
			parseLayoutAttrScript("pressedCheckedImg");
			toogle.layoutCenter();
		}
		if(this.isUpdateNeedAttr("text")){
			this.getToogle().setHint(parseLayoutAttrScript("text"));
		}
		if(this.isUpdateNeedAttr("textColor")){
			setTextColor(parseLayoutAttrScript("textColor"));
		}
		if(this.isUpdateNeedAttr("pressedTextColor")){
			setPressedTextColor(parseLayoutAttrScript("pressedTextColor"));
		}
		if(this.isUpdateNeedAttr("fontSize")){
			this.getToogle().setTextSize(parseLayoutAttrScript("fontSize"));
		}
		if(this.isUpdateNeedAttr("fontFace")){
			setFontFace(parseLayoutAttrScript("fontFace"));
		}
		if(this.isUpdateNeedAttr("selected")){
			// parseBooleanOrFalse turns any value other than true into false.
			setSelected(MOMLMisc.parseBooleanOrFalse(parseLayoutAttrScript("selected")));
		}
	}
	
	private void applyStyle(String style){
		if(MOMLMisc.isSameString(style, "iOS")){
			this.style = "iOS";
		}else{
			this.style = "android";
		}
		
		this.getToogle();	// for init toggle instance
	}
	
	@Override
	public float getMOMLAutoSize(int dimensionIndex){
		// The auto size comes from the control's own measured dimension.
		Control toggle = getToogle();
		if(toggle == null) {
			return super.getMOMLAutoSize(dimensionIndex);
		} else {
			return toggle.getDimension(dimensionIndex);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The control's transient state is cleared after every layout pass.
		toggle.clearState();
	}
	
	@Override
	protected final String getDefaultAttrValue(String keystr) {
		// Defaults: fontSize 14, padding "auto", selected "false"; each branch returns, so only
		// unknown keys reach the superclass.
		if(keystr.equals("fontSize")){
			return "14";
		} if(keystr.equals("padding")){
			return "auto";
		} if(keystr.equals("selected")){
			return "false";
		}else{
			return super.getDefaultAttrValue(keystr);
		}
	}
	
	/**
	 * Reads the control's live state rather than the stored attribute, so a user tap is reflected
	 * here.
	 */
	public String getSelected(){
		if(getToogle().isSelected()){
			return "true";
		}
		return "false";
	}
	
	@Override
	public void setSelected(boolean selected) {
		// The attribute and the control are updated together, so they stay in step when set from
		// script.
		this.setAttrValue("selected", selected ? "true" : "false");
		this.getToogle().setSelected(selected);
	}
	
	public void setTextColor(String colorText){
		textStyle.setTextColor(colorText);
	}
	
	public void setPressedTextColor(String colorText){
		textStyle.setPressedTextColor(colorText);
	}
	
	public void setFontFace(String face){
		textStyle.setFontFamily(face);
	}
	
	@Override
	public void updateImage(final String imageKey, Drawable image, final String absolutePath) {
		// The control may transform a non-null image before the superclass stores it. For a
		// CompoundButton, the inherited default, pressed, checked and pressed-checked drawables
		// then become one selector set as its button drawable.
		if(image != null){
			image = toggle.applyImage(imageKey, image);
		}
		super.preUpdateImage(imageKey, image);
        View v = toggle.getView();
        if(v != null && v instanceof CompoundButton){
        	StateDrawables buildDws = new StateDrawables();
        	StateListDrawable stateBox = buildDws.buildFocusSelector(defaultDw, pressedDw, checkedDw, this.pressedCheckedDw);
        	((CompoundButton)v).setButtonDrawable(stateBox);
        }
		super.postUpdateImage(imageKey, absolutePath);
	}
	
	@Override
	public void onRatioChanged(){
		// fontSize is re-applied so the text size follows the new ratio.
		super.onRatioChanged();
		this.getToogle().setTextSize(this.getAttrValue("fontSize"));
	}
}
//EOF
