/*
 * Wraps a FontFitLabel TextView inside the MOML element frame and maps the label's MOML attributes
 * onto it. setMOMLAttribute is the entry point: it copies deprecated attribute names, then applies
 * each attribute that needs updating through its setter, with text last. Most setters store the
 * value with setAttrValue, change the TextView, then pass the line count read before the change to
 * refreshLayoutIfLinesChanged, so an auto layout is redone only when wrapping changed, or every
 * time when bit 1 of the auto-size mode is set. applyMultiLineMode reads the stored multiLine,
 * text and fontSize attributes back, and onRatioChanged feeds fontSize and minFontSize into
 * fontFit when one is assigned.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import org.fenmevex.moml.core.framework.ElementBuilder;
import org.fenmevex.moml.core.framework.FontFitLabel;
import org.fenmevex.moml.core.framework.MomlHelper;
import org.fenmevex.moml.core.framework.MOMLUIElement;
import org.fenmevex.moml.core.framework.TextAppearanceController;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * <p>{@link MOMLUILabel} is a control that displays text.
 *
 */
public class MOMLUILabel extends MOMLUIElement {
	/**
	 * Set by setFontStyle and read only by setText, so an underline shows only if fontStyle is
	 * applied before the text; setMOMLAttribute keeps that order, but a later setFontStyle call
	 * has no visible effect until setText runs again.
	 */
	private boolean underlined;
	/**
	 * Stays null unless setFontFit assigns it; every use in this class checks for null first.
	 */
	private FontFitViewProcessor fontFit;
	/**
	 * Handles the text color, the pressed text color and the font family on this label's behalf.
	 */
	private TextAppearanceController textStyler = new TextAppearanceController(this);
	public static ObjectApiInfo objApiInfo;
	/**
	 * Static and filled on first use, so all labels share one default table.
	 */
	private static HashMap defaultAttrValues;

	/**
	 * Built once on the first call and cached in the static field. For fontShadow and fontColor,
	 * the second argument names textShadow and textColor, matching the copyDeprecatedAttr calls in
	 * setMOMLAttribute.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("LABEL", "1.1.4", "1.0.0", "", MOMLUILabel.class.getSuperclass());

			objApiInfo.registerProperty("textFormat", null, "1.1.2", "1.1.0", "1.1.0");
			objApiInfo.registerProperty("fontShadow", "textShadow", "1.1.0", "1.1.0", "1.1.4");
			objApiInfo.registerProperty("textShadow", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("fontSize", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("fontColor", "textColor", "1.0.0", "1.0.0", "1.1.4");
			objApiInfo.registerProperty("textColor", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("pressedTextColor", null, "1.1.4", "1.1.4", "");
			objApiInfo.registerProperty("fontFace", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("textAlign", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("fontStyle", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("text", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("multiLine", null, "1.1.0", "1.1.0", "");
			objApiInfo.registerProperty("minFontSize", null, "1.1.0", "1.1.0", "");
			objApiInfo.registerProperty("ellipsis", null, "1.1.0", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	// --- property

	public FontFitViewProcessor getFontFit() {
		return fontFit;
	}

	public void setFontFit(FontFitViewProcessor fontFit) {
		this.fontFit = fontFit;
	}
	
	// ---- MOMLUIElement extending
	
	@Override
	public TextView getCtrlView() {
		// Creates the FontFitLabel on first use and makes it fill the frame. The nested
		// getCtrlView call below returns at once because ctrlView is already assigned by then.
		if (ctrlView == null) {
			ctrlView = new FontFitLabel(this, getWindowContext());
			ctrlView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			getCtrlView().setIncludeFontPadding(false);
			addView(ctrlView);
		}
		return (TextView)ctrlView;
	}
	
	@Override
	public View getImgView() {
		// Background images are drawn on the text view itself, as updateImage shows.
		return getCtrlView();
	}
	
	// --- overrides

	public MOMLUILabel(MOMLContext momlContext, MOMLUIFrameLayout parentUiFrameLayout, ElementBuilder uiElement) {
		super(momlContext, parentUiFrameLayout, uiElement);
		// Forces the view to exist before any setter runs, so the setters can read and change it
		// without a null check.
		getCtrlView();
	}

	@Override
	protected String getDefaultAttrValue(String attrName) {
		// Label defaults take priority, and any attribute missing from this table falls through to
		// the parent's defaults; for example, "textAlign" yields "left|top".
		if(defaultAttrValues == null){
			defaultAttrValues = new HashMap();
			//------ moml attr default value 
			defaultAttrValues.put("fontSize", "14");
			defaultAttrValues.put("textFormat", "none");
			defaultAttrValues.put("textColor", "#000000");
			defaultAttrValues.put("pressedTextColor", "auto");
			defaultAttrValues.put("textShadow", "");
			defaultAttrValues.put("fontStyle", "");
			defaultAttrValues.put("fontFace", "");
			defaultAttrValues.put("text", "");
			defaultAttrValues.put("textAlign", "left|top");
			defaultAttrValues.put("multiLine", "auto");
			defaultAttrValues.put("minFontSize", "14px");
			defaultAttrValues.put("ellipsis", "end");
		}
		String value = (String) defaultAttrValues.get(attrName);
		if(value != null)
			return value;
		else
			return super.getDefaultAttrValue(attrName);
	}
	
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		// compatibility with deprecated attribute names
		copyDeprecatedAttr("fontColor", "textColor");
		copyDeprecatedAttr("fontShadow", "textShadow");

		if(isUpdateNeedAttr("defaultImg")){
			// A transparent background is applied only while the initial update has not yet
			// happened.
			if(MOMLMisc.isNotEmpty(getAttrValue("defaultImg")) && !isInitialUpdated){ // set transparent color
				getImgView().setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		if(isUpdateNeedAttr("fontSize"))
			setFontSize(parseLayoutAttrScript("fontSize"));
		if(isUpdateNeedAttr("textFormat"))
			setTextFormat(parseLayoutAttrScript("textFormat"));
		if(isUpdateNeedAttr("textColor"))
			setTextColor(parseLayoutAttrScript("textColor"));
		if(isUpdateNeedAttr("pressedTextColor"))
			setPressedTextColor(parseLayoutAttrScript("pressedTextColor"));
		if(isUpdateNeedAttr("textShadow"))
			setTextShadow(parseLayoutAttrScript("textShadow"));
		if(isUpdateNeedAttr("fontStyle"))
			setFontStyle(parseLayoutAttrScript("fontStyle"));
		if(isUpdateNeedAttr("fontFace"))
			setFontFace(parseLayoutAttrScript("fontFace"));
		if(isUpdateNeedAttr("minFontSize"))
			setMinFontSize(parseLayoutAttrScript("minFontSize"));
		if(isUpdateNeedAttr("textAlign"))
			setTextAlign(parseLayoutAttrScript("textAlign"));
		if(isUpdateNeedAttr("multiLine"))
			setMultiLine(parseLayoutAttrScript("multiLine"));
		if(isUpdateNeedAttr("ellipsis"))
			setEllipsis(parseLayoutAttrScript("ellipsis"));
		
		if(isUpdateNeedAttr("text"))	// Note: text is set last, because the layout may depend on all other styles
			setText(parseLayoutAttrScript("text"));
		
		// The touch listener is attached only when the call type lacks the layout-reuse bit.
		if((getFunctionCallType() & FUNCTION_CALLTYPE_LAYOUT_REUSE)==0)
			setTouchListener(getCtrlView());
	}
	
	@Override
	protected void onInitialUpdate() {
		super.onInitialUpdate();
		// setText skips multiline handling until isInitialUpdated is set, so this call applies the
		// mode to the text that is already set.
		applyMultiLineMode();
	}
	
	// -------------------------

	/**
	 * Set text format
	 * @param textFormat the text format
	 */
	public void setTextFormat(String textFormat) {
		// A password transformation is removed first so that switching away from a password format
		// shows plain text. The branches are then tested in order and the first matching token
		// wins; "none" clears the key listener only if one exists.
		setAttrValue("textFormat", textFormat);
		if(getCtrlView().getTransformationMethod() instanceof PasswordTransformationMethod)
			getCtrlView().setTransformationMethod(null);
		if(MOMLMisc.containsToken(textFormat, "number"))
			getCtrlView().setInputType(InputType.TYPE_CLASS_NUMBER);
		else if(MOMLMisc.containsToken(textFormat, "password") || MOMLMisc.containsToken(textFormat, "textPassword")){
			getCtrlView().setInputType((InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT));
			getCtrlView().setTransformationMethod(new PasswordTransformationMethod());
		}else if(MOMLMisc.containsToken(textFormat, "numberPassword")){
			getCtrlView().setInputType((InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER));
			getCtrlView().setTransformationMethod(new PasswordTransformationMethod());
		}else if(MOMLMisc.containsToken(textFormat, "phone"))
			getCtrlView().setInputType(InputType.TYPE_CLASS_PHONE);
		else if(MOMLMisc.containsToken(textFormat, "email"))
			getCtrlView().setInputType((InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT));
		else if(MOMLMisc.containsToken(textFormat, "url"))
			getCtrlView().setInputType((InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT));
		else if(MOMLMisc.containsToken(textFormat, "phone"))
			getCtrlView().setInputType(InputType.TYPE_CLASS_PHONE);
		else if(MOMLMisc.containsToken(textFormat, "phone"))
			getCtrlView().setInputType(InputType.TYPE_CLASS_PHONE);
		else if(MOMLMisc.containsToken(textFormat, "text"))
			getCtrlView().setInputType(InputType.TYPE_CLASS_TEXT);
		else if(MOMLMisc.containsToken(textFormat, "textCapCharacters"))
			getCtrlView().setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		else if(MOMLMisc.containsToken(textFormat, "textCapWords"))
			getCtrlView().setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		else if(MOMLMisc.containsToken(textFormat, "none") && getCtrlView().getKeyListener() != null){
			getCtrlView().setKeyListener(null);
		}
	}
	
	/**
	 * Set text shadow
	 * @param textShadow text shadow color -- value consists of 6 hexa decimal(RRGGBB) or 8(AARRGGBB). <br/>
	 * <li>Default value is "" and no shadow.</li>
	 */
	public void setTextShadow(String textShadow) {
		if(textShadow == null)
			return;
		setAttrValue("textShadow", textShadow);
		// Read before the shadow changes so refreshLayoutIfLinesChanged can detect a change in
		// wrapping.
		final int oldLineCount = getCtrlView().getLineCount();
		
		if(MOMLMisc.isNotEmpty(textShadow)){
			final int shadowColor = MOMLColor.parseColor(textShadow);
			// The shadow radius scales with text size: 40px text gives 2, and anything under 20px
			// is held at 1. The same value is used as both offsets, which moves the shadow down
			// and to the right.
			final float radius = Math.max(getCtrlView().getTextSize() / 20f, 1);
			getCtrlView().setShadowLayer(radius, radius, radius, shadowColor);
		}else{
			// An empty value removes the shadow completely.
			getCtrlView().setShadowLayer(0, 0, 0, 0);
		}
		refreshLayoutIfLinesChanged(oldLineCount);
	}
	
	/**
	 * Set font size
	 * @param fontSize string depending on unit : varies depending on unit<br/>
	 */
	public void setFontSize(String fontSize) {
		float fontSizeValue = MomlHelper.parseSizeValue(fontSize, this);
		
		final int oldLineCount = getCtrlView().getLineCount();
		
		// A parse result of -1 is treated as invalid, so the attribute is not stored and the view
		// keeps its current size.
		if(fontSizeValue != -1.0f){
			setAttrValue("fontSize", fontSize);
			// The parsed value is applied in pixels, and fontFit's maximum follows it so that
			// fitting never grows the text past the requested size.
			getCtrlView().setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeValue);
			if(getFontFit() != null)
				getFontFit().setMaxTextSize(fontSizeValue);
		}
		
		refreshLayoutIfLinesChanged(oldLineCount);		
	}
	
	/**
	 * Set text color in common state
	 * @param textColor text  color<br/>
	 */
	public void setTextColor(String textColor){
		textStyler.setTextColor(textColor);		
	}
	
	/**
	 * Set pressed text color
	 * @param pressedTextColor pressed text  color<br/>
	 */
	public void setPressedTextColor(String pressedTextColor) {
		textStyler.setPressedTextColor(pressedTextColor);		
	}
	
	/**
	 * Set font-face
	 * @param fontFace font-face<br/>
	 */
	public void setFontFace(String fontFace) { 
		// A null font face is ignored and the family is left unchanged.
		if(fontFace == null)
			return;
		
		textStyler.setFontFamily(fontFace);
	}
		
	@Override
	protected String addTextAlignDefault(String textAlign) {
		// Any token containing "center" is returned as is. Otherwise the missing axes are filled
		// in, so "right" becomes "right|top" and "vCenter" becomes "vCenter|left".
		if(MOMLMisc.containsToken(textAlign, "center"))
			return textAlign;

		String resultAlign = textAlign;
		if(!MOMLMisc.containsToken(textAlign, "hCenter") && !MOMLMisc.containsToken(resultAlign, "left") && !MOMLMisc.containsToken(resultAlign, "right"))
			resultAlign += "|left";

		if(!MOMLMisc.containsToken(resultAlign, "vCenter") && !MOMLMisc.containsToken(resultAlign, "top") && !MOMLMisc.containsToken(resultAlign, "bottom"))
			resultAlign += "|top";
		
		return resultAlign;
	}
	
	/**
	 * Set Text align
	 * @param textAlign Component's position in the view pane's coordinate system.<br/>
     *         format : [hCenter|left|right]|[vCenter|top|bottom]<br/>
     *         Default is left|top.
	 */
	public void setTextAlign(String textAlign) {
		// The attribute is stored only when setViewAlign reports that it accepted the value.
		if(setViewAlign(textAlign, getCtrlView()))
			setAttrValue("textAlign", textAlign);
	}
	
	/**
	 * Set Font style
	 * @param fontStyle  bold | italic | underline, a combination with "|"
	 */
	public void setFontStyle(String fontStyle){
		if(fontStyle == null)
			return;
		
		setAttrValue("fontStyle", fontStyle);
		
		// Reset on every call, so a fontStyle without "underline" switches underlining off for the
		// next setText.
		underlined = false;
		String[] styles = fontStyle.split("\\|");
		
		int r = 0;
		int i;
		for(i=0;i<styles.length;i++)
		{
			// Tokens must match exactly and are case-sensitive; unknown tokens are ignored. For
			// example, "bold|italic" combines to BOLD|ITALIC, and an empty string gives NORMAL.
			if(styles[i].equals("bold"))
				r |= Typeface.BOLD;
			else if(styles[i].equals("italic"))
				r |= Typeface.ITALIC;
			else if(styles[i].equals("underline"))
				underlined = true;

		}
		
		// A null typeface lets the view pick a default family for style r. setMOMLAttribute
		// applies fontFace after fontStyle, so a chosen face is set after this.
		getCtrlView().setTypeface(null, r);
	}
	
    // On API 15/16, non-password text in a non-editable view gets a trailing zero-width character appended
    public final boolean needsTrailingSpaceWorkaround()
    {
        // True only on API 15 or 16, when the input type lacks the password-variation bit and the
        // view is not an EditText.
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN)
                && (getCtrlView().getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0
                && !(getCtrlView() instanceof EditText);
    }

	/**
	 * Set Text
	 * @param text Text of UIObject
	 */
	public void setText(String text) {
		if(text == null)
			return;
		
		setAttrValue("text", text);

		String newText = text;
		final int oldLineCount = getCtrlView().getLineCount();
		
		// Adds U+FEFF only for non-empty text. The stored "text" attribute keeps the caller's
		// string without the extra character.
		if(text.length() > 0 && needsTrailingSpaceWorkaround())
			newText = text + "\uFEFF";
		
		if (underlined) {
			SpannableString content = new SpannableString(newText);
			// The underline spans the whole displayed string, including any appended character.
			content.setSpan(new UnderlineSpan(), 0, newText.length(), 0);
			getCtrlView().setText(content);
		} else {
			getCtrlView().setText(newText);
		}
		
		// Only re-apply multiline mode and layout once the initial update is done
		if(isInitialUpdated){
			applyMultiLineMode();
			refreshLayoutIfLinesChanged(oldLineCount);
		}
	}
	
	/**
	 * reset multiline string, or not.
	 * @param mlv multiline mode: "true", "false" or "auto"
	 */
	public void setMultiLine(String mlv){
		final int oldLineCount = getCtrlView().getLineCount();
		// The value is stored in normalized form because applyMultiLineMode reads it back and
		// compares it with "true" and "false".
		setAttrValue("multiLine", MOMLMisc.normalizeBooleanValue(mlv));
		
		applyMultiLineMode();
		refreshLayoutIfLinesChanged(oldLineCount);
	}

	/**
	 * When autoSize is true to fit the textsize to label's size. <br/>
     * This sets the minimum size of the text in this label. 
	 * @param minFontSize minimum font size
	 */
	public void setMinFontSize(String minFontSize) {
		
		final int oldLineCount = getCtrlView().getLineCount();
		
		setAttrValue("minFontSize", minFontSize);
		
		// Ensures the view exists. Without fontFit, the minimum is only stored, and it is used
		// later in onRatioChanged. The cast truncates, so 14.7 becomes 14.
		getCtrlView();
		if(getFontFit() != null){
			float size = MomlHelper.parseSizeValue(minFontSize, this);
			getFontFit().setMinTextSize((int)size);		
		}
		
		refreshLayoutIfLinesChanged(oldLineCount);
	}
	
	// -------- sub routines
	private void applyMultiLineMode() {
		final String mlv = getAttrValue("multiLine");
		boolean hasLine;
		// Any value other than "true" or "false" is handled as auto.
		if(mlv.equals("true"))
			hasLine = true;
		else if(mlv.equals("false"))
			hasLine = false;
		else {		// auto
			String text = getAttrValue("text");
			if (text != null && text.indexOf('\n') >= 0) {		// has line feed
				hasLine = true;
			} else {
				// If the view is taller than three times the font size, use multiline mode
				int h = MOMLMisc.parseIntValue(getAttrValue("fontSize"));
				// With fontSize "14", the threshold is 42, so a height of 50 gives multiline mode
				// and a height of 40 gives a single line.
				if (momlRect[3] > h * 3)
					hasLine = true;
				else
					hasLine = false;
			}
		}
		
		// Read before the line settings change, so the multi-line flag logic below works from the
		// current input type.
		final int inputType = getCtrlView().getInputType(), 
				inputTypeClass = inputType & InputType.TYPE_MASK_CLASS;
		
		if (!hasLine) {
			getCtrlView().setLines(1);
		} else {
			getCtrlView().setMaxLines(Integer.MAX_VALUE);
		}
				
		final int gravity = getCtrlView().getGravity();
		// Horizontal scrolling is enabled only for single-line text that is neither centered nor
		// right-aligned horizontally. Left-aligned single-line text scrolls, while right-aligned
		// text does not.
		boolean canScrollH = (!hasLine && (gravity&Gravity.HORIZONTAL_GRAVITY_MASK)!=Gravity.CENTER_HORIZONTAL && (gravity&Gravity.HORIZONTAL_GRAVITY_MASK)!=Gravity.RIGHT);
		getCtrlView().setHorizontallyScrolling(canScrollH);
		
		// Only the text input class gets the multi-line flag added or removed; number, phone and
		// other classes keep their input type.
		if (inputTypeClass == InputType.TYPE_CLASS_TEXT) {
			if (hasLine && (inputType&InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0)
				getCtrlView().setInputType(inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			else if (!hasLine && (inputType&InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0)
				getCtrlView().setInputType(inputType & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}
	}
	
	/**
	 * Set if the View has a single text line.
	 * @param singleLine single line flag
	 */
	@Deprecated
	public void setSingleLine(String singleLine) {
		if(singleLine == null)
			return;

		final int oldLineCount = getCtrlView().getLineCount();
		
		// Reports the deprecation through the context on every call, then still applies the value.
		getMomlContext().setError("deprecated", null, "\""+uiElement.getName()+".singleLine"+"\" is deprecated, use \"multiLine\".");
		
		try {
			getCtrlView().setSingleLine(Boolean.parseBoolean(singleLine));
		} catch (Exception e) {
			e.getMessage();
		}
		
		refreshLayoutIfLinesChanged(oldLineCount);
	}
	
	/**
	 * Set Ellipsize of the UIObject's text, when the text displays a single line.
	 * @param ellipsize Ellipsize for text. It is available the 'none', 'end', 'middle', 'start', 'marquee'.
	 */
	public void setEllipsis(String ellipsize) {
		if(ellipsize == null)
			return;
		
		final int oldLineCount = getCtrlView().getLineCount();
		
		// An unrecognized value leaves the current ellipsize setting unchanged.
		if (ellipsize.equals("end"))
			getCtrlView().setEllipsize(TextUtils.TruncateAt.END);
		else if (ellipsize.equals("marquee"))
			getCtrlView().setEllipsize(TextUtils.TruncateAt.MARQUEE);
		else if (ellipsize.equals("middle"))
			getCtrlView().setEllipsize(TextUtils.TruncateAt.MIDDLE);
		else if (ellipsize.equals("start"))
			getCtrlView().setEllipsize(TextUtils.TruncateAt.START);
		else if (ellipsize.equals("none"))
			getCtrlView().setEllipsize(null);
		
		refreshLayoutIfLinesChanged(oldLineCount);
	}
	
	/**
	 * Tries each listed face in order, keeping the current typeface's style. Names ending in .ttf
	 * or .otf are resolved against the element's relative path and then the resource path. The
	 * first typeface found that differs from the current one is applied and ends the search; if
	 * none qualifies, the view is left unchanged.
	 */
	public static void setFontFace1(MOMLUIElement uiMomlCtrl, TextView ctrlView, String fontFaceValue) {

		if(MOMLMisc.isNotEmpty(fontFaceValue)){
			int fontStyle = Typeface.NORMAL;
			Typeface oldFace = ctrlView.getTypeface();
			if(oldFace != null) fontStyle = oldFace.getStyle();

			String[] fontFaces = MOMLMisc.splitValues(fontFaceValue);
			for(int index=0; index < fontFaces.length; index++){
				String fontStr = fontFaces[index];
				// build full path font name
				if(fontStr.toLowerCase(Locale.US).endsWith(".ttf") ||
						fontStr.toLowerCase(Locale.US).endsWith(".otf")){
					fontStr = MOMLMisc.combinePath(uiMomlCtrl.uiElement.getRelativePath(), fontStr);
					fontStr = uiMomlCtrl.getMomlContext().getResFileManager().calculateResPath(fontStr);
				}
				Typeface tf = uiMomlCtrl.getMomlContext().getFontManager().getTypeface(fontStr, fontStyle);
				if(tf != null) {
					if (tf != oldFace){
						ctrlView.setTypeface(tf);
						return;
					}
				}
			}
		}
	}
	
	private boolean isAutoLayout() {
		// A plain substring test, so any layout value containing "auto" counts.
		return layoutValue.contains("auto");
	}
	
	private void refreshLayoutIfLinesChanged(final int oldLineCount) {
		// When bit 1 of the auto-size mode is set, the layout is invalidated regardless of line
		// counts.
		if ((getAutoSizeMode() & 1) == 1) {
			invalidateMomlLayout();
			return;
		}
		
		// A count of 0 means the text had no lines yet, for example before the first layout, so
		// nothing is refreshed. Otherwise, an auto layout is redone and images are reloaded only
		// when the line count changed.
		if (oldLineCount > 0) {
			if (isAutoLayout() && oldLineCount != getCtrlView().getLineCount()) {
				getCtrlView().getLineCount();
				
				invalidateMomlLayout();
				requestImageLoading();
			}
		}
	}
	
	@Override
	public void updateImage(String resPath, Drawable drawable, String imgRratio) {
		super.preUpdateImage(resPath, drawable);
		// The default drawable is set as the text view's background between the parent's pre- and
		// post-update steps.
		getImgView().setBackgroundDrawable(defaultDw);
		super.postUpdateImage(resPath, imgRratio);
	}
	
	@Override
	public void onRatioChanged() {
		super.onRatioChanged();
		if (getFontFit() != null) {
			// Sizes are re-parsed after a ratio change. The maximum is updated only for a positive
			// size, while the minimum is always applied.
			float size = MomlHelper.parseSizeValue(getAttrValue("fontSize"), this);
			if (size > 0)
				getFontFit().setMaxTextSize(size);
			
			getFontFit().setMinTextSize(MomlHelper.parseSizeValue(getAttrValue("minFontSize"), this));
			
			// When fontFit reports that no resize is needed, the text size is reset to fontSize if
			// it is off by 1px or more; for example, 18.4px is reset to 20px, but 19.5px is kept.
			if (!getFontFit().checkResizeTextIsNeeded(getAutoSizeMode())) {
				if (Math.abs(getCtrlView().getTextSize() - size) >= 1)
					getCtrlView().setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		}
	}

}
