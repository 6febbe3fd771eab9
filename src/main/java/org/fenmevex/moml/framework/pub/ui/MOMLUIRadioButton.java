/*
 * Shows a MOML radio element as an Android RadioButton that is created lazily and added to this
 * layout. A second TextView is never added to the layout; it mirrors the text and font size so it
 * can be measured for automatic sizing. setMOMLAttribute applies the attributes in a fixed order
 * and registers the element in its group with the context's radio manager. Selection is reported
 * to mRadioEventUIListener as the group id and mIndex. The default, pressed, checked and
 * pressed-checked images become a state-list drawable: in "button" style they are used unscaled as
 * the background, otherwise they are redrawn at the computed image size as the button drawable.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.MomlHelper;
import org.fenmevex.moml.core.framework.RadioClickListener;
import org.fenmevex.moml.core.framework.RadioEventListener;
import org.fenmevex.moml.core.framework.StateDrawables;
import org.fenmevex.moml.core.framework.TextAppearanceController;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIRadioButton extends MOMLUIElement
{
	public static ObjectApiInfo objApiInfo;
	//-------------------------------------------------------------------------
	public static ObjectApiInfo getObjectApiInfo() 
	{
		if (objApiInfo == null) {
			String minVer = "1.1.4", maxVer = "1.0.0", reason = "";
			objApiInfo = ObjectApiInfo.createObjectApiInfo("RADIO", minVer, maxVer, reason, MOMLUIRadioButton.class.getSuperclass()); 
			objApiInfo.registerProperty("fontShadow", "textShadow", "1.1.0", "1.1.0", "1.1.4");
			objApiInfo.registerProperty("textShadow",null,"1.1.4","1.1.4","");
			objApiInfo.registerProperty("fontSize", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("fontColor", "textColor", "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("textColor", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("pressedTextColor", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("fontFace", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("textAlign", null, "1.0.0", "1.0.0","");
			objApiInfo.registerProperty("fontStyle", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("selected", null, "1.1.1", "1.0.0", "");
			objApiInfo.registerProperty("groupId", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("imgSize", null, "1.1.2", "1.1.2", "");
		}
		return objApiInfo;
	}
	//-------------------------------------------------------------------------
	public int mIndex = 0;
	public RadioEventListener mRadioEventUIListener;
	/**
	 * The listener is created when the field is initialised, but it is attached only once
	 * getCtrlView first builds the RadioButton.
	 */
	private View.OnClickListener clickListener = new RadioClickListener(this);
	private TextView textView;
	private String groupId;
	private String imgSize;
	private TextAppearanceController textStyler;
	
	public MOMLUIRadioButton(MOMLContext momlContext, MOMLUIFrameLayout parent, ElementBuilder eb) {
		super(momlContext, parent, eb);
		// This view is used only for measurement, in computeImageSize for "fill" and in
		// getMOMLAutoSize, so every font size change is applied to both views.
		textView = new TextView(getWindowContext());
		textView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		textView.setFocusable(false);
		
		textStyler = new TextAppearanceController(this);		
	}
	
	@Override
	public RadioButton getCtrlView() {
		// The first call creates the view and adds it to this layout. Later calls return the same
		// instance.
		if (ctrlView == null) {
			ctrlView = new RadioButton(getWindowContext());
			ctrlView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			ctrlView.setFocusable(true);
			ctrlView.setOnClickListener(clickListener);
			addView(ctrlView);
		}
		return (RadioButton)ctrlView; 
	}
	
	@Override
	public View getImgView() {
		return getCtrlView();
	}
	 
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		// The deprecated fontColor is copied before textColor is read below, so older markup still
		// sets the colour.
		copyDeprecatedAttr("fontColor", "textColor");
		
		// imgSize is stored before setStyle, because setStyle can scale a placeholder drawable
		// through computeImageSize, which reads it.
		String imgSize = parseLayoutAttrScript("imgSize");
		setImgSize(imgSize);		
				
		String s = parseLayoutAttrScript("text");
		setText(s);
		
		s = parseLayoutAttrScript("style");
		setStyle(s);
		
		
		String textAlignV = parseLayoutAttrScript("textAlign");
		setTextAlign(textAlignV);
		
		s = parseLayoutAttrScript("fontSize");
		applyFontSize(s);

		s = parseLayoutAttrScript("fontFace");
		applyFontFace(s);
		
		s=parseLayoutAttrScript("textColor");
		applyTextColor(s);		
		
		s=parseLayoutAttrScript("pressedTextColor");
		applyPressedTextColor(s);
		
		s=parseLayoutAttrScript("groupId");		
		setGroupId(s);
		
		boolean ischeck = MOMLMisc.parseBoolean(parseLayoutAttrScript("selected"), false);
		setSelected(ischeck);

		// This runs last so the padding uses the final text size and image size.
		applyAutoPadding();
	}
	
	/**
	 * Fills in whichever axis is missing. For example, "right" becomes "right|vCenter", "top"
	 * becomes "top|left", "hCenter" becomes "hCenter|vCenter", and any value containing "center"
	 * is returned unchanged.
	 */
	@Override
	protected final String addTextAlignDefault(String textAlignV) {
		if (MOMLMisc.isOptionTrue(textAlignV, "center"))
			return textAlignV;

		//default
		String rst = textAlignV;
		if (!MOMLMisc.isOptionTrue(textAlignV,"hCenter")) {
			if (!MOMLMisc.isOptionTrue(rst,"left") && 
				 !MOMLMisc.isOptionTrue(rst,"right"))
				rst += "|left"; 
		}
		
		if (!MOMLMisc.isOptionTrue(rst,"vCenter")) {
			if (!MOMLMisc.isOptionTrue(rst,"top") && 
					 !MOMLMisc.isOptionTrue(rst,"bottom"))
				rst += "|vCenter";
		}
		return rst;
	}
	
	public void setTextAlign(String textAlignV) {
		// The attribute is recorded only when setViewAlign reports that it applied the value.
		if (setViewAlign(textAlignV, getCtrlView())) {
			setAttrValue("textAlign", textAlignV);
		}
	}
	
	
	@Override
	public void setSelected(boolean selected) {
		if (selected) {
			if (groupId != null && mRadioEventUIListener != null) {
				mRadioEventUIListener.onRadioSelected(groupId,mIndex);
			}
		}
	}
	
	public void setText(String text) {
		if (text == null) return;

		getCtrlView().setText(text);
		// The colour is forced to black here; applyTextColor runs later in setMOMLAttribute.
		getCtrlView().setTextColor(Color.BLACK);
		// The current size is multiplied by the smaller parent ratio. For example, 20px with
		// ratios 0.5 and 0.75 becomes 10px.
		float parentRatio = Math.min(getParentWidthRatio(), getParentHeightRatio()); 
		getCtrlView().setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				getCtrlView().getTextSize() * parentRatio);

		// to calculate wrap_content
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 		
				getCtrlView().getTextSize());
			
		setAttrValue("text", text);
	}

	private void applyTextColor(String value) {
		textStyler.setTextColor(value);
	}
	
	private void applyPressedTextColor(String value) {
		textStyler.setPressedTextColor(value);
	}
	
	private void applyFontFace(String font) {
		textStyler.setFontFamily(font);
	}
	
	private void applyFontSize(String fontSize) {
		if (fontSize == null) return;
		
		float rst;
		// A result of -1 leaves both views unchanged. Otherwise both views get the same pixel size
		// so that measurement stays consistent.
		rst = MomlHelper.parseSizeValue(fontSize, this);
		if (rst != -1) {
			getCtrlView().setTextSize(TypedValue.COMPLEX_UNIT_PX, rst);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rst);
		}
	}
	
	private void applyAutoPadding()
	{
		// This applies only when width or height is "auto", the style is not "button", a default
		// image is named and padding is "auto". The left padding is a quarter of the text size
		// plus the image width. For example, a 40px text with an auto image size gives 10 + 40 =
		// 50.
		if ((getLayoutValueStr(2).equals("auto") || getLayoutValueStr(3).equals("auto")) && 
				!MOMLMisc.isSameString(getAttrValue("style"), "button") && 
				MOMLMisc.isNotEmpty(getAttrValue("defaultImg")) && getAttrValue("padding").equals("auto")) {
			int[] imageSize = computeImageSize();
			int padding = (int)(getCtrlView().getTextSize() * 1/4);			
			getCtrlView().setPadding(padding + imageSize[0], 0, 0, 0);
		}
	}
	
	public void setGroupId(String idValue) {
		if (idValue == null) return;
		
		// The same id is later used by remove() to unregister from the radio manager. A null id is
		// ignored and leaves any earlier group in place.
		groupId = idValue;
		getMomlContext().getRadioManager().addRadioButton(idValue, this);
		setAttrValue("groupId", idValue);
	}
	
	public String getSelected()
	{
		// This reports the view's checked state as the strings "true" or "false", independent of
		// setSelected.
		boolean ischecked = getCtrlView().isChecked();
		if (ischecked) return "true";
		else return "false";
	}
	
	public void setChecked(boolean selected) {
		getCtrlView().setChecked(selected);
	}
	
	public void setImgSize(String imgSize) {
		if (imgSize == null) return;
		
		this.imgSize = imgSize;
		setAttrValue("imgSize", imgSize);
	}
	
	public void updateDefaultNullImg() {
		// When an image is named but not yet loaded, a transparent drawable scaled to the computed
		// image size stands in as the button drawable.
		if (defaultDw == null && MOMLMisc.isNotEmpty(getDefaultImg())) {
			Drawable dw = getWindowContext().getResources().getDrawable(
					android.R.color.transparent);
			Drawable scaled = scaleDrawable(dw);
			getCtrlView().setButtonDrawable(scaled);
		}
	}
	
	public void setStyle(String style) {
		setAttrValue("style",style);
		// "button" style hides the radio mark, and with automatic padding it removes all padding.
		if (style.equals("button")) {
			getCtrlView().setButtonDrawable(android.R.color.transparent);

			if (getAttrValue("padding").equals("auto")) {
				getCtrlView().setPadding(0, 0, 0, 0);
			}
		} else {
			// A pending default image that has not had its initial update gets only the
			// transparent placeholder and skips the next check.
			if (isUpdateNeedAttr("defaultImg") && getAttrValue("defaultImg") != null && isInitialUpdated == false) {
				updateDefaultNullImg();
				return;
			}
			
			// Without a default image, the platform's standard radio drawable is used.
			if (MOMLMisc.isNotEmpty(getAttrValue("defaultImg")) == false) {
				getCtrlView().setButtonDrawable(android.R.drawable.btn_radio);
			}
		}
	}
	
	private int[] computeImageSize()
	{
		int[] rst = new int[2];
		// A null size is treated as "auto" and stored back.
		if(imgSize == null) imgSize = "auto";
		String size = imgSize;
				
		if ("auto".equals(size)) {
			rst = computeTextImageSize();
		} else if ("fill".equals(size)) {
			// "fill" uses a square side taken from the measured text height when width or height
			// is auto, otherwise from the layout height.
			if (getLayoutValueStr(2).equals("auto") ||
					getLayoutValueStr(3).equals("auto")) {
				textView.measure(0, 0);
				int h = textView.getMeasuredHeight();
				rst[0] = h; rst[1] = h;
			} else {
				int h = getLayoutParams().height;
				rst[0] = h; rst[1] = h;
			}
		} else {
			// A "w,h" pair is scaled by the parent ratios. For example, "30,20" with ratios 2 and
			// 1.5 gives 60×30. A value with no comma falls back to the text size, and non-integer
			// parts throw NumberFormatException.
			String[] split = size.split(",");
			if (split.length > 1) {
				rst[0] = (int)(Integer.parseInt(split[0]) * getParentWidthRatio()); 
				rst[1] = (int)(Integer.parseInt(split[1]) * getParentHeightRatio());
			} else {
				rst = computeTextImageSize();
			}
		}
		return rst;
	}
	
	private int[] computeTextImageSize()
	{	
		int[] rst = new int[2];
		// if auto, it is same as text-height
		int h = (int)getCtrlView().getTextSize();
		rst[0] = h; rst[1] = h;
		return rst;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			// The drawables are rebuilt only when the bounds change, because their scaled size
			// depends on the layout.
			updateButtonDrawable();
		}
	}
	
	private Drawable scaleDrawable(Drawable drawable)
	{
		if (drawable == null) return drawable;
		
		int[] computeImageSize = computeImageSize();
		// The computed width and height must be positive, because Bitmap.createBitmap throws
		// IllegalArgumentException for zero or negative sizes.
		Bitmap bitmap = Bitmap.createBitmap(computeImageSize[0], computeImageSize[1], Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		drawable.setBounds(0, 0, computeImageSize[0], computeImageSize[1]);
		drawable.draw(c);
		BitmapDrawable rst = new BitmapDrawable(bitmap);
		rst.setTargetDensity(bitmap.getDensity());
		return rst;
	}
	
	@Override
	protected final String getDefaultAttrValue(String key) {
		if (key.equals("fontSize"))
			return "14";
		else if (key.equals("textColor"))
			return "#000000";
		else if(key.equals("pressedTextColor"))
			return "auto";
		else if (key.equals("text"))
			return "";
		else if (key.equals("style"))
			return "default";
		else if (key.equals("padding"))
			return "auto";
		else if (key.equals("imgSize"))
			return "auto";
		else if (key.equals("textAlign"))
			return "left|vCenter";
		else			
			return super.getDefaultAttrValue(key);
	}

	@Override
	public void updateImage(String key, Drawable image, String url) {

		// The drawables are rebuilt between the superclass pre and post steps, so they see the
		// newly stored image.
		super.preUpdateImage(key, image);
		updateButtonDrawable();
		super.postUpdateImage(key, url);
	}

	private void updateButtonDrawable()
	{		
		if (MOMLMisc.isSameString(getAttrValue("style"), "button")) {
			new StateDrawables();
			// In button style, a missing default image is replaced by a fully transparent
			// ColorDrawable, and the unscaled images become the background.
			StateListDrawable drawable = StateDrawables.buildFocusSelector(
					defaultDw==null ? new ColorDrawable(0) : defaultDw, 
					pressedDw, checkedDw, pressedCheckedDw);
			getCtrlView().setBackgroundDrawable(drawable);
		} else {
			// Each image is drawn into a bitmap rescaled to the current image size; the originals are kept.
			Drawable defaultScaled = scaleDrawable(defaultDw);
			Drawable pressedScaled = scaleDrawable(pressedDw);
			Drawable checkedScaled = scaleDrawable(checkedDw);
			Drawable pressedCheckedScaled = scaleDrawable(pressedCheckedDw);
			new StateDrawables();
			if (defaultDw == null) {
				// Scaling a null drawable returns null, so a missing default falls back to the
				// transparent placeholder instead of a state list.
				updateDefaultNullImg();
			} else {
				StateListDrawable drawable = StateDrawables.buildFocusSelector(
						defaultScaled, pressedScaled, checkedScaled, pressedCheckedScaled);
				getCtrlView().setButtonDrawable(drawable);
			}
		}
	}

	@Override
	public void remove() {
		// The element is unregistered from its group before the superclass removes it.
		getMomlContext().getRadioManager().removeRadioButton(groupId, this);
		super.remove();		
	}
	
	@Override
	public float getMOMLAutoSize(int i)
	{
		// For index 3, an image-style radio with a default image is sized from the hidden text
		// view. All other cases use the superclass.
		if (i == 3 && !MOMLMisc.isSameString(getAttrValue("style"), "button") && 
				MOMLMisc.isNotEmpty(getAttrValue("defaultImg"))) {			
			return getMOMLAutoSize(textView, i);
		} else {			
			return super.getMOMLAutoSize(i);
		}
	}
}
